/*
 * Carries one vehicle's upload fields: nodeName, hphm, rylx, obdstart, obddata and obdinfo, all
 * strings set one by one. A field whose setter never runs stays an empty string rather than null,
 * since each starts empty.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * OBD result of one vehicle sent to the inspection-line server.
 */
public class AnCheUploadOBDInforBean {
    private String nodeName = "";
    private String hphm = "";
    private String rylx = "";
    private String obdstart = "";
    private String obddata = "";
    private String obdinfo = "";

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public void setRylx(String rylx) {
        this.rylx = rylx;
    }

    public void setObdstart(String obdstart) {
        this.obdstart = obdstart;
    }

    public void setObddata(String obddata) {
        this.obddata = obddata;
    }

    public void setObdinfo(String obdinfo) {
        this.obdinfo = obdinfo;
    }
}
