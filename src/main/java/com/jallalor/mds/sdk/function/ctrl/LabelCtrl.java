/*
 * Label control holding a text value, horizontal and vertical scrollbar settings kept as strings,
 * and an integer alignment. Only align can be read back through a getter.
 */
package com.jallalor.mds.sdk.function.ctrl;

public class LabelCtrl extends DataStreamCallback {
    private String value;
    private String hscrollbar;
    private String vscrollbar;
    private int align;

    public int getAlign() {
        return align;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHscrollbar(String hscrollbar) {
        this.hscrollbar = hscrollbar;
    }

    public void setVscrollbar(String vscrollbar) {
        this.vscrollbar = vscrollbar;
    }

    public void setAlign(int align) {
        this.align = align;
    }
}
