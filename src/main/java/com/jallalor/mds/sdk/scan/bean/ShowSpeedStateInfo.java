/*
 * One speed condition step of a secure test as the list shows it. Only state has a setter; the
 * name, speed, unit, average, show flag and scan result are read-only, so they stay null or false
 * unless filled by field access.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * A speed condition step of a secure test, as the list shows it, with its scan result.
 */
public class ShowSpeedStateInfo {

    private int state;

    private String stateName;

    private String speedValue;

    private String speedUnit;

    private boolean showSpeed;

    private String speedConditionAverage;

    private ScanResult scanResult;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public String getSpeedValue() {
        return speedValue;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public boolean isShowSpeed() {
        return showSpeed;
    }

    public String getSpeedConditionAverage() {
        return speedConditionAverage;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

}
