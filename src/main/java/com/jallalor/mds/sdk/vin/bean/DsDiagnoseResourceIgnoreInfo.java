/*
 * A row of the resource_ignore_info table, one per tag. It holds the country, brand, name, version
 * and url of the skipped update, plus a long update time.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * A diagnosis resource update that the user chose to skip.
 */
@Table(name = "resource_ignore_info")
public class DsDiagnoseResourceIgnoreInfo {

    /**
     * The primary key is supplied by the caller and not generated, so saving again with the same
     * tag targets the same row instead of adding one.
     */
    @Column(name = "tag", isId = true, autoGen = false)
    private String tag;

    @Column(name = "country")
    private String country;

    @Column(name = "brand")
    private String brand;

    @Column(name = "name")
    private String name;

    @Column(name = "version")
    private String version;

    @Column(name = "url")
    private String url;

    /**
     * A long column that stays 0 until it is set.
     */
    @Column(name = "update_time")
    private long updateTime;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
