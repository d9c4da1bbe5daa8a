/*
 * Carries one record of values as plain strings. Every field starts as an empty string, so an
 * unset value reads back as "" rather than null. Values are stored and returned exactly as given,
 * with no parsing, unit handling or range checks, so any conversion to numbers is left to the code
 * that reads them. Each field has one getter and one setter, and no other code in the class
 * touches the fields.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

public class AnCheDataStreamBean {
    /**
     * The empty-string initial values hold only until a setter runs. A setter called with null
     * replaces the default, and the getter then returns null.
     */
    private String cmd = "";				//命令名
    private String hphm = "";               //号牌号码
    private String rylx = "";               //燃油类型(汽油、柴油)
    private String jcmjdkd = "";            //节气门位置开度
    private String jsfhz = "";              //计算负荷值
    /**
     * This field and the next carry the same comment but are separate values with separate
     * accessors, so setting one leaves the other unchanged.
     */
    private String qycgqxhv = "";		    //前氧传感器信号
    private String qycgqxha = "";           //前氧传感器信号
    private String glkqxs = "";             //过量空气系数
    /**
     * The fields from here on have no comment of their own. Like those above, they keep whatever
     * string the caller sets, with no format check.
     */
    private String speed = "";
    private String zhuansu = "";
    private String jql = "";
    private String jqyl = "";
    private String ymkd = "";
    private String gl = "";
    private String zyyl = "";
    private String yhl = "";
    private String nox = "";
    private String nspsl = "";
    private String pqwd = "";
    private String klsbqyc = "";
    private String egrkd = "";
    private String rypsyl = "";
    private String fdjlqywd = "";
    private String jywd = "";

    /**
     * Getters return the stored reference unchanged, giving "" for any field that was never set.
     */
    public String getCmd() {
        return cmd;
    }

    public String getEgrkd() {
        return egrkd;
    }

    public String getFdjlqywd() {
        return fdjlqywd;
    }

    public String getGl() {
        return gl;
    }

    public String getGlkqxs() {
        return glkqxs;
    }

    public String getHphm() {
        return hphm;
    }

    public String getJcmjdkd() {
        return jcmjdkd;
    }

    public String getJql() {
        return jql;
    }

    public String getJqyl() {
        return jqyl;
    }

    public String getJsfhz() {
        return jsfhz;
    }

    public String getJywd() {
        return jywd;
    }

    public String getKlsbqyc() {
        return klsbqyc;
    }

    public String getNox() {
        return nox;
    }

    public String getNspsl() {
        return nspsl;
    }

    public String getPqwd() {
        return pqwd;
    }

    public String getQycgqxha() {
        return qycgqxha;
    }

    public String getQycgqxhv() {
        return qycgqxhv;
    }

    public String getRylx() {
        return rylx;
    }

    public String getRypsyl() {
        return rypsyl;
    }

    public String getSpeed() {
        return speed;
    }

    public String getYhl() {
        return yhl;
    }

    public String getYmkd() {
        return ymkd;
    }

    public String getZhuansu() {
        return zhuansu;
    }

    public String getZyyl() {
        return zyyl;
    }

    /**
     * Setters assign without validation, so an empty, blank or null argument is stored as is and
     * overwrites any earlier value.
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setEgrkd(String egrkd) {
        this.egrkd = egrkd;
    }

    public void setFdjlqywd(String fdjlqywd) {
        this.fdjlqywd = fdjlqywd;
    }

    public void setGl(String gl) {
        this.gl = gl;
    }

    public void setGlkqxs(String glkqxs) {
        this.glkqxs = glkqxs;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public void setJcmjdkd(String jcmjdkd) {
        this.jcmjdkd = jcmjdkd;
    }

    public void setJql(String jql) {
        this.jql = jql;
    }

    public void setJqyl(String jqyl) {
        this.jqyl = jqyl;
    }

    public void setJsfhz(String jsfhz) {
        this.jsfhz = jsfhz;
    }

    public void setJywd(String jywd) {
        this.jywd = jywd;
    }

    public void setKlsbqyc(String klsbqyc) {
        this.klsbqyc = klsbqyc;
    }

    public void setNox(String nox) {
        this.nox = nox;
    }

    public void setNspsl(String nspsl) {
        this.nspsl = nspsl;
    }

    public void setPqwd(String pqwd) {
        this.pqwd = pqwd;
    }

    public void setQycgqxha(String qycgqxha) {
        this.qycgqxha = qycgqxha;
    }

    public void setQycgqxhv(String qycgqxhv) {
        this.qycgqxhv = qycgqxhv;
    }

    public void setRylx(String rylx) {
        this.rylx = rylx;
    }

    public void setRypsyl(String rypsyl) {
        this.rypsyl = rypsyl;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setYhl(String yhl) {
        this.yhl = yhl;
    }

    public void setYmkd(String ymkd) {
        this.ymkd = ymkd;
    }

    public void setZhuansu(String zhuansu) {
        this.zhuansu = zhuansu;
    }

    public void setZyyl(String zyyl) {
        this.zyyl = zyyl;
    }
}
