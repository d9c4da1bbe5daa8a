/*
 * A GPS position kept as latitude and longitude strings; the no-argument constructor leaves both
 * null.
 */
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

    public String getLon() {
        return lon;
    }

}
