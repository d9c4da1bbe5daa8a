/*
 * Serializable name/value pair of strings for one measured item; both fields start null and are
 * stored exactly as given, with no parsing.
 */
package com.jallalor.mds.sdk.model;

public class MeasuredInfo implements java.io.Serializable {
    private String measuredName;
    private String measuredValue;

    public void setMeasuredName(String measuredName) {
        this.measuredName = measuredName;
    }

    public void setMeasuredValue(String measuredValue) {
        this.measuredValue = measuredValue;
    }

    public String getMeasuredName() {
        return measuredName;
    }

    public String getMeasuredValue() {
        return measuredValue;
    }
}
