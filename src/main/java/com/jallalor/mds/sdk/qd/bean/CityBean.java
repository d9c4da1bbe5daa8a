/*
 * Read-only city entry whose fields only reflection such as Gson can fill, since it has no
 * setters.
 */
package com.jallalor.mds.sdk.qd.bean;

public class CityBean {
    private String cityName;
    private String firstLetter;
    private String pinYin;

    public String getCityName() {
        return cityName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getPinYin() {
        return pinYin;
    }
}
