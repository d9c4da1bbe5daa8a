/*
 * Holds one freeze-frame reading of a check as a row of the freeze-frame table. Its layout matches
 * the data-stream row (name, value, unit, pid), all strings written through setters.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One freeze-frame value of a check.
 */
@Table(name = DBIsuzuJ3OdbDataManager.TABLE_FREEZE_FRAME)
public class IsuzuJ3FreezeFrameData {
    @Column(name = "name")
    private String name;
    /**
     * Named currentValue, unlike curValue in the data-stream row, so code copying between the two
     * must map the names by hand.
     */
    @Column(name = "currentValue")
    private String currentValue;
    @Column(name = "unit")
    private String unit;
    @Column(name = "pid")
    private String pid;

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
