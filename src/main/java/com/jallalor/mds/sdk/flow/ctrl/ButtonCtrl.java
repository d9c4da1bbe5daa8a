package com.jallalor.mds.sdk.flow.ctrl;

public class ButtonCtrl extends BaseCtrl {
    private String forceClose;

    public void setForceClose(String forceClose) {
        this.forceClose = forceClose;
    }

}
