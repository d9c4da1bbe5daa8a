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

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getSpeedValue() {
        return speedValue;
    }

    public void setSpeedValue(String speedValue) {
        this.speedValue = speedValue;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public boolean isShowSpeed() {
        return showSpeed;
    }

    public void setShowSpeed(boolean showSpeed) {
        this.showSpeed = showSpeed;
    }

    public String getSpeedConditionAverage() {
        return speedConditionAverage;
    }

    public void setSpeedConditionAverage(String speedConditionAverage) {
        this.speedConditionAverage = speedConditionAverage;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

}
