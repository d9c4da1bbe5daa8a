/*
 * Holds one data-stream reading of a check as a row of the data-stream table: its name, current
 * value, unit and pid, all as strings set through setters. The value column here is curValue,
 * while the freeze-frame row names the same kind of value currentValue.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One data-stream value of a check.
 */
@Table(name = DBIsuzuJ3OdbDataManager.TABLE_DATA_STREAM)
public class IsuzuJ3DataStreamData {
    @Column(name = "name")
    private String name;
    @Column(name = "curValue")
    private String curValue;
    @Column(name = "unit")
    private String unit;
    @Column(name = "pid")
    private String pid;

    public void setName(String name) {
        this.name = name;
    }

    public void setCurValue(String curValue) {
        this.curValue = curValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
