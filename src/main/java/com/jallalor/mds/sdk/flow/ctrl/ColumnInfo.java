package com.jallalor.mds.sdk.flow.ctrl;

import java.util.List;

public class ColumnInfo implements java.io.Serializable {
    private List<BaseCtrl> customCtrl;

    public void setCustomCtrl(List<BaseCtrl> customCtrl) {
        this.customCtrl = customCtrl;
    }
}
