/*
 * Holds the CVN, CALID and MODULEID strings of one ECU entry as a plain bean. Each field starts as
 * an empty string, so the getters return "" rather than null until a setter is called.
 */
package com.jallalor.mds.sdk.obdproject.webservice.bean;

public class ECU {

    private String CVN = "";
    private String CALID = "";
    private String MODULEID = "";

    public String getCALID() {
        return CALID;
    }

    public String getCVN() {
        return CVN;
    }

    public String getMODULEID() {
        return MODULEID;
    }

    public void setCALID(String CALID) {
        this.CALID = CALID;
    }

    public void setCVN(String CVN) {
        this.CVN = CVN;
    }

    public void setMODULEID(String MODULEID) {
        this.MODULEID = MODULEID;
    }
}
