package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * JSON body of the success-record query.
 */
public class QuerySuccessStoriesParametersBean {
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

    public String getJylsh() {
        return jylsh;
    }

    public void setJylsh(String jylsh) {
        this.jylsh = jylsh;
    }

    public String getCphm() {
        return cphm;
    }

    public void setCphm(String cphm) {
        this.cphm = cphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }

    public String getRyzl() {
        return ryzl;
    }

    public void setRyzl(String ryzl) {
        this.ryzl = ryzl;
    }

    public String getCcrq() {
        return ccrq;
    }

    public void setCcrq(String ccrq) {
        this.ccrq = ccrq;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public String getCpxh() {
        return cpxh;
    }

    public void setCpxh(String cpxh) {
        this.cpxh = cpxh;
    }

    public String getFdjxh() {
        return fdjxh;
    }

    public void setFdjxh(String fdjxh) {
        this.fdjxh = fdjxh;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
