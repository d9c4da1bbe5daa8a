/*
 * Mutable holder for one check's ready-state results, replaced as a whole by
 * OBDParametersList.readyStateClear. The three strings start as empty strings rather than null, so
 * a report built before any setter runs still gets empty text for them, and every boolean starts
 * false.
 */
package com.jallalor.mds.sdk.obdproject;

/**
 * Ready-state findings of the current OBD check: which monitors are not complete (jxwwcxm),
 * all ready-state items (jxztxm), and whether more than two are incomplete (iuprCountThanTwo).
 */
public class ReadyStateParameters {
    /**
     * Per-monitor flags, each set on its own; a fresh instance has all of them false.
     */
    private boolean readyStateCatalyticDevice;
    private boolean readyStateOSensors;
    private boolean readyStateOSHeater;
    private boolean readyStateGasolineEGR;
    private boolean readyStateDOC;
    private boolean readyStateSCR;
    private boolean readyStateDPF;
    private boolean readyStateEGR;
    private boolean readyStatePOC;
    /**
     * Copied into the report's jxztxm field by AnCheReportData.
     */
    private String jxztxm = "";
    /**
     * Copied into the report's jxwwcxm field.
     */
    private String jxwwcxm = "";
    /**
     * Independent of the strings: setting it does not change jxztxm, jxwwcxm or imReadyState.
     */
    private boolean haveReadyState;
    /**
     * Copied into the report's jxzt field, so the field name differs between this class and the
     * report.
     */
    private String imReadyState = "";
    /**
     * AnCheReportData does not copy this into the report bean; callers read it through
     * isIuprCountThanTwo.
     */
    private boolean iuprCountThanTwo;

    public void setReadyStateCatalyticDevice(boolean readyStateCatalyticDevice) {
        this.readyStateCatalyticDevice = readyStateCatalyticDevice;
    }

    public void setReadyStateOSensors(boolean readyStateOSensors) {
        this.readyStateOSensors = readyStateOSensors;
    }

    public void setReadyStateOSHeater(boolean readyStateOSHeater) {
        this.readyStateOSHeater = readyStateOSHeater;
    }

    public void setReadyStateGasolineEGR(boolean readyStateGasolineEGR) {
        this.readyStateGasolineEGR = readyStateGasolineEGR;
    }

    public void setReadyStateDOC(boolean readyStateDOC) {
        this.readyStateDOC = readyStateDOC;
    }

    public void setReadyStateSCR(boolean readyStateSCR) {
        this.readyStateSCR = readyStateSCR;
    }

    public void setReadyStateDPF(boolean readyStateDPF) {
        this.readyStateDPF = readyStateDPF;
    }

    public void setReadyStateEGR(boolean readyStateEGR) {
        this.readyStateEGR = readyStateEGR;
    }

    public void setReadyStatePOC(boolean readyStatePOC) {
        this.readyStatePOC = readyStatePOC;
    }

    public String getJxztxm() {
        return jxztxm;
    }

    public void setJxztxm(String jxztxm) {
        this.jxztxm = jxztxm;
    }

    public String getJxwwcxm() {
        return jxwwcxm;
    }

    public void setJxwwcxm(String jxwwcxm) {
        this.jxwwcxm = jxwwcxm;
    }

    public void setHaveReadyState(boolean haveReadyState) {
        this.haveReadyState = haveReadyState;
    }

    public String getImReadyState() {
        return imReadyState;
    }

    public void setImReadyState(String imReadyState) {
        this.imReadyState = imReadyState;
    }

    public boolean isIuprCountThanTwo() {
        return iuprCountThanTwo;
    }

    public void setIuprCountThanTwo(boolean iuprCountThanTwo) {
        this.iuprCountThanTwo = iuprCountThanTwo;
    }
}
