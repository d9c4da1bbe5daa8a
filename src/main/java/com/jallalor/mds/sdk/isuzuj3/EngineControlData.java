/*
 * Pair of a value and a string id. The constructor is the only place that sets value, while
 * setStrId lets the id be replaced later.
 */
package com.jallalor.mds.sdk.isuzuj3;

/**
 * An id of an on-board test: its value and its text (a string-table id until looked up).
 */
public class EngineControlData {
    private String value;
    private String strId;

    public EngineControlData(String value, String strId) {
        this.value = value;
        this.strId = strId;
    }

    public String getValue() {
        return value;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }
}
