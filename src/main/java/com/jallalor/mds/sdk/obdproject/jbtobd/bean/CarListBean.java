/*
 * Read-only row of a car list: plateNum, vehicleType, cylsh, vin and fuelType, each an empty
 * string when not supplied.
 */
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

    public String getVehicleType() {
        return vehicleType;
    }

    public String getCylsh() {
        return cylsh;
    }

    public String getVin() {
        return vin;
    }

    public String getFuelType() {
        return fuelType;
    }
}
