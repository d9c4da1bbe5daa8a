/*
 * Holds one on-board monitor test result of a check as a row of the on-board-test table. Each
 * level (monitor, unit, test) is stored as an id with its description, followed by the measured
 * value and its lower and upper limits. All nine values are strings written through setters, and
 * no comparison of the value against the limits is made here.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One on-board monitor test result of a check.
 */
@Table(name = DBIsuzuJ3OdbDataManager.TABLE_ON_BOARD_TEST)
public class OnBroadTestData {
    @Column(name = "monitorId")
    private String monitorId;
    @Column(name = "monitorDesc")
    private String monitorDesc;
    @Column(name = "unitId")
    private String unitId;
    @Column(name = "unitDesc")
    private String unitDesc;
    @Column(name = "testId")
    private String testId;
    @Column(name = "testDesc")
    private String testDesc;
    /**
     * Value and limits are kept as text, so an empty or non-numeric limit is stored as given.
     */
    @Column(name = "currentValue")
    private String currentValue;
    @Column(name = "minValue")
    private String minValue;
    @Column(name = "maxValue")
    private String maxValue;

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public void setMonitorDesc(String monitorDesc) {
        this.monitorDesc = monitorDesc;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitDesc(String unitDesc) {
        this.unitDesc = unitDesc;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTestDesc(String testDesc) {
        this.testDesc = testDesc;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }
}
