/*
 * Gathers one test's monitor, test and unit ids as EngineControlData, and its current, minimum,
 * maximum and result values as strings. Every field starts as null and is filled through setters,
 * so a reader must allow for any of them being missing.
 */
package com.jallalor.mds.sdk.isuzuj3;

/**
 * One on-board monitor test (mode 06) as parsed from the protocol data.
 */
public class EngineControlInfo {
    private EngineControlData monitorId;
    private EngineControlData testId;
    private EngineControlData unitId;
    /**
     * The values are strings, so comparing current against min and max needs a numeric parse
     * first; a plain string comparison ranks "10" before "9".
     */
    private String current;
    private String min;
    private String max;
    private String result;

    public EngineControlData getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(EngineControlData monitorId) {
        this.monitorId = monitorId;
    }

    public EngineControlData getTestId() {
        return testId;
    }

    public void setTestId(EngineControlData testId) {
        this.testId = testId;
    }

    public EngineControlData getUnitId() {
        return unitId;
    }

    public void setUnitId(EngineControlData unitId) {
        this.unitId = unitId;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
