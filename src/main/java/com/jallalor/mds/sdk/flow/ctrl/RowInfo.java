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
}
