/*
 * Maps the RouteRow table: looking up a VDS here gives the country and brand under which its path
 * data is kept, in both the plain columns and the en_ columns.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * Row of route.db: a VDS and the country and brand whose activepath.db holds it.
 */
@Table(name = "RouteRow")
public class RouteRow {

    @Column(name = "vds")
    private String vds;

    @Column(name = "country")
    private String country;

    @Column(name = "brand")
    private String brand;

    /**
     * A second form of the country in its own column, and nothing here converts between the two
     * forms.
     */
    @Column(name = "en_country")
    private String enCountry;

    @Column(name = "en_brand")
    private String enBrand;

    public String getVds() {
        return vds;
    }

    public void setVds(String vds) {
        this.vds = vds;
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

    public String getEnCountry() {
        return enCountry;
    }

    public void setEnCountry(String enCountry) {
        this.enCountry = enCountry;
    }

    public String getEnBrand() {
        return enBrand;
    }

    public void setEnBrand(String enBrand) {
        this.enBrand = enBrand;
    }

}
