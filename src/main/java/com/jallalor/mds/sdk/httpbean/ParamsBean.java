/*
 * Location parameters, kept as strings for latitude, longitude and city plus a success flag, with
 * setters only; WebLocationBean holds one of these.
 */
package com.jallalor.mds.sdk.httpbean;

public class ParamsBean {
    private String latitude;
    private String longitude;
    private String city;
    private boolean success;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
