/*
 * One column of a row layout: a list of controls plus the column's width, height and alignment. It
 * is Serializable like the controls it holds.
 */
package com.jallalor.mds.sdk.function.ctrl;

import java.util.List;

public class ColumnInfo implements java.io.Serializable {
    private List<DataStreamCallback> vectorCtrl;

    public List<DataStreamCallback> getVectorCtrl() {
        return vectorCtrl;
    }

    /**
     * Stores the list in vectorCtrl, the same field getVectorCtrl returns, and keeps the caller's
     * list itself.
     */
    public void setCustomCtrl(List<DataStreamCallback> customCtrl) {
        this.vectorCtrl = customCtrl;
    }

    private int width;
    private int height;
    private int align;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAlign(int align) {
        this.align = align;
    }
}
