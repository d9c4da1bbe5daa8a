/*
 * Plain bean holding w, a long named vehicle, a vin and a serial number, with getters and setters
 * and no checks on any value.
 */
package com.jallalor.mds.sdk.scan.bean;

public class PayParam {

    private int w;
    private long vehicle;
    private String vin;
    private String sn;

    public String getSn() {
        return sn;
    }

    public long getVehicle() {
        return vehicle;
    }

    public String getVin() {
        return vin;
    }

    public int getW() {
        return w;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVehicle(long vehicle) {
        this.vehicle = vehicle;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setW(int w) {
        this.w = w;
    }
}
