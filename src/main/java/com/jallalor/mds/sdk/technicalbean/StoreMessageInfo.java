/*
 * Location parts (province, city, region, address) plus a message text, all with plain getters and
 * setters and no checks. Fields that are never set read null, and any value, empty text included,
 * is accepted.
 */
package com.jallalor.mds.sdk.technicalbean;

public class StoreMessageInfo {
    private String province;
    private String city;
    private String region;
    private String address;
    private String message;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
