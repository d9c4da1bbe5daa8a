/*
 * Write-only holder for one fault-code row: no, code, message, odometer, obdgzmkzdy and gzz. Each
 * is filled through its own setter, starts as an empty string, and the class offers no getters.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * One fault code read during the OBD check.
 */
public class AnCheFaultCode {
    private String no = "";
    private String code = "";
    private String message = "";
    private String odometer = "";
    private String obdgzmkzdy = "";
    private String gzz = "";

    public void setNo(String no) {
        this.no = no;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public void setObdgzmkzdy(String obdgzmkzdy) {
        this.obdgzmkzdy = obdgzmkzdy;
    }

    public void setGzz(String gzz) {
        this.gzz = gzz;
    }
}
