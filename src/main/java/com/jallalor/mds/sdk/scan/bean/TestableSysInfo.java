/*
 * Plain data holder describing a vehicle by brand, country, model number and VIN, together with
 * the list of systems that can be tested on it. It has no logic beyond getters and setters, and
 * the systems list is stored and returned as the same reference.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.List;

public class TestableSysInfo {
    private String brand;
    private String country;
    private String modelNum;
    private List<TestableSystem> systems;
    private String vin;

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getModelNum() {
        return modelNum;
    }

    public List<TestableSystem> getSystems() {
        return systems;
    }

    public String getVin() {
        return vin;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setSystems(List<TestableSystem> systems) {
        this.systems = systems;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
