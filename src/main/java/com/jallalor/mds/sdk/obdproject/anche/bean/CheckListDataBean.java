/*
 * Read-only record of one waiting vehicle with eight string fields: jylsh, cphm, hpzl, ryzl, ccrq,
 * clsbdh, cpxh and fdjxh. Each defaults to an empty string, so a getter returns empty rather than
 * null when nothing assigned the field.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * One vehicle waiting for inspection, as the inspection-line server lists it.
 */
public class CheckListDataBean {
    private String jylsh = "";
    private String cphm = "";
    private String hpzl = "";
    private String ryzl = "";
    private String ccrq = "";
    private String clsbdh = "";
    private String cpxh = "";
    private String fdjxh = "";

    public String getJylsh() {
        return jylsh;
    }

    public String getCphm() {
        return cphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public String getRyzl() {
        return ryzl;
    }

    public String getCcrq() {
        return ccrq;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public String getCpxh() {
        return cpxh;
    }

    public String getFdjxh() {
        return fdjxh;
    }
}
