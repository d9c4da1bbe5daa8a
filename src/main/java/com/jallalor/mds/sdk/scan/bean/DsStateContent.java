/*
 * Scan state content pairing a VIN with a vehicle number, both plain strings with get and set.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Content of a scan state message (JSON): VIN and vehicle number.
 */
public class DsStateContent {

    private String vin;

    private String vehicleNum;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

}
