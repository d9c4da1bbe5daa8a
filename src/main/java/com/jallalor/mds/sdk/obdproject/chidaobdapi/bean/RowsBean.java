/*
 * Plain data holder for one record's ten string fields, with getters and setters and no other
 * logic; ChiDaOBDCheckPresenter reads it through OBDParametersList.getRowsBean to fill its upload
 * parameters.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.bean;

public class RowsBean {
    /**
     * Every field starts as an empty string, so a fresh instance returns "" rather than null; the
     * check presenter treats an empty pzhm or rylx as missing and falls back to other sources.
     */
    private String JCBH = "";
    private String pzhm = "";
    private String pzlx = "";
    private String clsbdh = "";
    private String jylb = "";
    private String cllx = "";
    private String rylx = "";
    private String jyxm = "";
    private String OBDSucExp = "";
    private String xczy = "";

    public String getCllx() {
        return cllx;
    }

    public String getClsbdh() {
        return clsbdh;
    }

    public String getJCBH() {
        return JCBH;
    }

    public String getJylb() {
        return jylb;
    }

    public String getJyxm() {
        return jyxm;
    }

    public String getOBDSucExp() {
        return OBDSucExp;
    }

    public String getPzhm() {
        return pzhm;
    }

    public String getPzlx() {
        return pzlx;
    }

    public String getRylx() {
        return rylx;
    }

    public String getXczy() {
        return xczy;
    }

    public void setCllx(String cllx) {
        this.cllx = cllx;
    }

    public void setClsbdh(String clsbdh) {
        this.clsbdh = clsbdh;
    }

    public void setJCBH(String JCBH) {
        this.JCBH = JCBH;
    }

    public void setJylb(String jylb) {
        this.jylb = jylb;
    }

    public void setJyxm(String jyxm) {
        this.jyxm = jyxm;
    }

    /**
     * Setters store the reference as given, so passing null here makes the matching getter return
     * null.
     */
    public void setOBDSucExp(String OBDSucExp) {
        this.OBDSucExp = OBDSucExp;
    }

    public void setPzhm(String pzhm) {
        this.pzhm = pzhm;
    }

    public void setPzlx(String pzlx) {
        this.pzlx = pzlx;
    }

    public void setRylx(String rylx) {
        this.rylx = rylx;
    }

    public void setXczy(String xczy) {
        this.xczy = xczy;
    }
}
