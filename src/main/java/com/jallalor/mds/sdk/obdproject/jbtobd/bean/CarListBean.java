package com.jallalor.mds.sdk.obdproject.jbtobd.bean;

/**
 * One vehicle of the order car list.
 */
public class CarListBean {
    private String plateNum = "";
    private String vehicleType = "";
    private String cylsh = "";
    private String vin = "";
    private String fuelType = "";

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCylsh() {
        return cylsh;
    }

    public void setCylsh(String cylsh) {
        this.cylsh = cylsh;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }
}
