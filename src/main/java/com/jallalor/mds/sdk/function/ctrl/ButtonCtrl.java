/*
 * Control that adds one string, forceClose, to the shared control fields; it is stored and
 * returned as given.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class ButtonCtrl extends DataStreamCallback {
    private String forceClose;

    public String getForceClose() {
        return forceClose;
    }

    public void setForceClose(String forceClose) {
        this.forceClose = forceClose;
    }

}
