package com.jallalor.mds.sdk.scan.bean;

/**
 * A GPS fix (JSON): latitude and longitude.
 */
public class DsGPSInfo {

    private String lat;

    private String lon;

    public DsGPSInfo() {
    }

    public DsGPSInfo(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

}
