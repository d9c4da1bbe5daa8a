/*
 * Describes one stored vehicle row for the project's database utility. The @Table annotation names
 * the table, and each @Column annotation names the column that a field maps to. Every field is a
 * string that starts as "", and each has a plain getter and setter with no validation.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "carListTable")
public class VehicleData {
    @Column(name = "plateNum")
    private String plateNum = "";//车牌号
    @Column(name = "vehicleType")
    private String vehicleType = "";//号牌种类
    @Column(name = "cylsh")
    private String cylsh = "";//车源流水号
    @Column(name = "carType")
    private String carType = "";//车系

    @Column(name = "fuelType")
    private String fuelType = "";//燃油类型
    @Column(name = "VIN")
    private String VIN = "";//车辆识别代号
    @Column(name = "made")
    private String made = "";//汽车出厂日期
    @Column(name = "engType")
    private String engType = "";//发动机型号
    @Column(name = "madeDate")
    private String madeDate = "";//产品型号
    /**
     * The protocol field is read and written through getProtocolType and setProtocolType, so its
     * accessor names differ from both the field name and the column name.
     */
    @Column(name = "protocol")
    private String protocol = "";//协议类型
    /**
     * testTimes is kept as a string like the others, so any counting based on it needs the caller
     * to parse it first.
     */
    @Column(name = "testTimes")
    private String testTimes = "";//检测次数

    public String getCarType() {
        return carType;
    }

    public String getCylsh() {
        return cylsh;
    }

    public String getEngType() {
        return engType;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getMade() {
        return made;
    }

    public String getMadeDate() {
        return madeDate;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getProtocolType() {
        return protocol;
    }

    public String getTestTimes() {
        return testTimes;
    }

    public String getVIN() {
        return VIN;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCylsh(String cylsh) {
        this.cylsh = cylsh;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setMade(String made) {
        this.made = made;
    }

    public void setMadeDate(String madeDate) {
        this.madeDate = madeDate;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    /**
     * Stores the argument in protocol, since the class has no field named protocolType.
     */
    public void setProtocolType(String protocolType) {
        this.protocol = protocolType;
    }

    public void setTestTimes(String testTimes) {
        this.testTimes = testTimes;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }
}
