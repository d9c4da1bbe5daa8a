/*
 * Request body for the success-record query: the eight vehicle fields plus nodeName and
 * devicetype, all write-only strings defaulting to empty.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * JSON body of the success-record query.
 */
public class QuerySuccessStoriesParametersBean {
    /**
     * These eight fields match CheckListDataBean's getters one to one, so a listed vehicle can be
     * copied straight into these setters.
     */
    private String jylsh = "";
    private String cphm = "";
    private String hpzl = "";
    private String ryzl = "";
    private String ccrq = "";
    private String clsbdh = "";
    private String cpxh = "";
    private String fdjxh = "";
    private String nodeName = "";
    private String devicetype = "";

    public void setJylsh(String jylsh) {
        this.jylsh = jylsh;
    }

    public void setCphm(String cphm) {
        this.cphm = cphm;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }

    public void setRyzl(String ryzl) {
        this.ryzl = ryzl;
    }

    public void setCcrq(String ccrq) {
        this.ccrq = ccrq;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public void setCpxh(String cpxh) {
        this.cpxh = cpxh;
    }

    public void setFdjxh(String fdjxh) {
        this.fdjxh = fdjxh;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
