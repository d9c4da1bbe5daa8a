/*
 * Holds one vehicle record as a plain bean: every field is a String except the int id, and each
 * getter and setter reads or writes exactly one field with no checks or conversion. The @Table and
 * @Column annotations tie the class and most of its fields to a table and column names for the
 * project's dbutils layer, and id is flagged as the identity column. Two separately stored
 * identifiers exist side by side, VIN and Vin, each with its own accessor pair. Nothing is
 * validated, so null and empty strings pass through unchanged.
 */
package com.jallalor.mds.sdk.obdproject.webservice.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "carListTable")
public class CarListReturn {

    /**
     * Each column name here repeats its field name, but the two are independent strings, so
     * renaming a field does not change its column unless the annotation's name is changed too.
     */
    @Column(name = "JCLSH")
    private String JCLSH;
    @Column(name = "VIN")
    private String VIN;                 //车辆唯一标识
    @Column(name = "HPZL")
    private String HPZL;               //号牌种类
    @Column(name = "HPZLBH")
    private String HPZLBH;
    @Column(name = "HPHM")
    private String HPHM;                //号牌号码
    @Column(name = "RLZL")
    private String RLZL;                //燃料种类
    @Column(name = "CLLX")
    private String CLLX;                //车辆类型
    private String CLLB;
    @Column(name = "IsCheckOBD")
    private String IsCheckOBD;
    @Column(name = "VehicleModel")
    private String VehicleModel;
    private String ProtocolType;
    private String Vin;
    @Column(name = "ISNEW")
    private String ISNEW;               //是否新车
    private String LCLSH;               //流程编号
    @Column(name = "JCCS")
    private String JCCS;                //检测次数
    @Column(name = "ISOBD")
    private String ISOBD;
    private String JCFF;                //检测方法
    @Column(name = "REGTIME")
    private String REGTIME;             //注册时间
    @Column(name = "TESTMETHOD")
    private String TESTMETHOD;          //检测方式
    @Column(name = "RawCarInfos")
    private String RawCarInfos;         //车辆信息
    @Column(name = "JCLB")
    private String JCLB;                // 检测类别
    /**
     * isId = true marks id as the identity column. Because it is a primitive int, it reads 0 until
     * set and is never null.
     */
    @Column(isId = true, name = "id")
    private int id;
    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public String getHPZL() {
        return HPZL;
    }

    public void setHPZL(String HPZL) {
        this.HPZL = HPZL;
    }

    public String getHPZLBH() {
        return HPZLBH;
    }

    public void setHPZLBH(String HPZLBH) {
        this.HPZLBH = HPZLBH;
    }

    public String getHPHM() {
        return HPHM;
    }

    public void setHPHM(String HPHM) {
        this.HPHM = HPHM;
    }

    public String getRLZL() {
        return RLZL;
    }

    public void setRLZL(String RLZL) {
        this.RLZL = RLZL;
    }

    public String getCLLX() {
        return CLLX;
    }

    public void setCLLX(String CLLX) {
        this.CLLX = CLLX;
    }

    public String getCLLB() {
        return CLLB;
    }

    public void setCLLB(String CLLB) {
        this.CLLB = CLLB;
    }

    public String getIsCheckOBD() {
        return IsCheckOBD;
    }

    public void setIsCheckOBD(String IsCheckOBD) {
        this.IsCheckOBD = IsCheckOBD;
    }

    public String getVehicleModel() {
        return VehicleModel;
    }

    public void setVehicleModel(String VehicleModel) {
        this.VehicleModel = VehicleModel;
    }

    public String getProtocolType() {
        return ProtocolType;
    }

    public void setProtocolType(String ProtocolType) {
        this.ProtocolType = ProtocolType;
    }

    /**
     * Returns the separate Vin field, not VIN, so callers that mix getVin and getVIN can see
     * different values.
     */
    public String getVin() {
        return Vin;
    }

    public void setVin(String Vin) {
        this.Vin = Vin;
    }

    public String getISNEW() {
        return ISNEW;
    }

    public void setISNEW(String ISNEW) {
        this.ISNEW = ISNEW;
    }

    public String getLCLSH() {
        return LCLSH;
    }

    public void setLCLSH(String LCLSH) {
        this.LCLSH = LCLSH;
    }

    public String getJCCS() {
        return JCCS;
    }

    public void setJCCS(String JCCS) {
        this.JCCS = JCCS;
    }

    public String getISOBD() {
        return ISOBD;
    }

    public void setISOBD(String ISOBD) {
        this.ISOBD = ISOBD;
    }

    public String getJCFF() {
        return JCFF;
    }

    public void setJCFF(String JCFF) {
        this.JCFF = JCFF;
    }

    public String getREGTIME() {
        return REGTIME;
    }

    public void setREGTIME(String REGTIME) {
        this.REGTIME = REGTIME;
    }

    public String getTESTMETHOD() {
        return TESTMETHOD;
    }

    public void setTESTMETHOD(String TESTMETHOD) {
        this.TESTMETHOD = TESTMETHOD;
    }

    public String getRawCarInfos() {
        return RawCarInfos;
    }

    public void setRawCarInfos(String RawCarInfos) {
        this.RawCarInfos = RawCarInfos;
    }

    public String getJCLSH() {
        return JCLSH;
    }

    public void setJCLSH(String JCLSH) {
        this.JCLSH = JCLSH;
    }

    public String getJCLB() {
        return JCLB;
    }

    public void setJCLB(String JCLB) {
        this.JCLB = JCLB;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
