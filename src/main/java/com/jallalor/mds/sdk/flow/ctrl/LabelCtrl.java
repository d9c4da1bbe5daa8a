package com.jallalor.mds.sdk.flow.ctrl;

public class LabelCtrl extends BaseCtrl {
    private String value;
    private String hscrollbar;
    private String vscrollbar;

    public void setValue(String value) {
        this.value = value;
    }

    public void setHscrollbar(String hscrollbar) {
        this.hscrollbar = hscrollbar;
    }

    public void setVscrollbar(String vscrollbar) {
        this.vscrollbar = vscrollbar;
    }

    private int align;

    public void setAlign(int align) {
        this.align = align;
    }
}
