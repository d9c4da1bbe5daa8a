package com.jallalor.mds.sdk.flow.ctrl;

public class TextCtrl extends BaseCtrl {
    private String defaultValue;
    private int maxLength;

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

}
