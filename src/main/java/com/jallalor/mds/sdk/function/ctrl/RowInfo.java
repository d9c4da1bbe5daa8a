/*
 * One row of a layout: its id, alignment, height and the ordered list of ColumnInfo entries that
 * make up its columns. Rows, columns and controls together form a three-level tree.
 */
package com.jallalor.mds.sdk.function.ctrl;

import java.util.List;

public class RowInfo implements java.io.Serializable {
    private String rowId;
    private List<ColumnInfo> columnInfoList;
    private int align;

    public List<ColumnInfo> getColumnInfoList() {
        return columnInfoList;
    }

    public String getRowId() {
        return rowId;
    }

    public int getAlign() {
        return align;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this row.
     */
    public void setColumnInfoList(List<ColumnInfo> columnInfoList) {
        this.columnInfoList = columnInfoList;
    }

    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAlign(int align) {
        this.align = align;
    }
}
