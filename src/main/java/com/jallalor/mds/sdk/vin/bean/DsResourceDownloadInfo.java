/*
 * One row per brand in the DsResourceDownloadInfo table, recording the installed version of that
 * brand's resource and its country.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * Installed version of a downloaded resource (route.db).
 */
@Table(name = "DsResourceDownloadInfo")
public class DsResourceDownloadInfo {

    /**
     * The primary key is supplied by the caller and not generated, so it must be set before the
     * row is saved.
     */
    @Column(name = "brand", isId = true, autoGen = false)
    private String brand;

    @Column(name = "country")
    private String country;

    @Column(name = "version")
    private String version;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
