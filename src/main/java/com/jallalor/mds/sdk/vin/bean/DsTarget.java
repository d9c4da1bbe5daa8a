/*
 * Every field has a setter, so callers can build one to send as well as read one from a response,
 * and any field left unset stays null.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Target of a resource download or confirm (JSON): country, brand or file name, and version.
 */
public class DsTarget {

    private String country;

    private String brand;

    private String name;

    private String version;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
