/*
 * Holds four string values that are set and read through plain getters and setters. Unlike the
 * data stream bean, these fields have no initial value, so each getter returns null until its
 * setter has been called.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

public class AnCheStartCheckBean {

    private String cmd;
    private String hphm;
    private String kssj;
    private String rylx;

    public String getCmd() {
        return cmd;
    }

    public String getHphm() {
        return hphm;
    }

    public String getKssj() {
        return kssj;
    }

    public String getRylx() {
        return rylx;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public void setRylx(String rylx) {
        this.rylx = rylx;
    }
}
