package com.jallalor.mds.sdk.flow.ctrl;

import java.util.List;

public class ColumnInfo implements java.io.Serializable {
    private List<BaseCtrl> customCtrl;

    public void setCustomCtrl(List<BaseCtrl> customCtrl) {
        this.customCtrl = customCtrl;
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
