package com.jallalor.mds.sdk.flow.ctrl;

import java.util.List;

public class RowInfo implements java.io.Serializable {
    private String rowId;
    private List<ColumnInfo> columnInfoList;

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setColumnInfoList(List<ColumnInfo> columnInfoList) {
        this.columnInfoList = columnInfoList;
    }

    private int height;
    private int align;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAlign(int align) {
        this.align = align;
    }
}
