/*
 * Maps the vin2brand table, where each row pairs a vin with a country_brand column held as raw
 * text in countryBrandJson. Only vin and countryBrandJson carry @Column. modelNum, country, brand
 * and ignoreCount have no annotation and are set only through their setters.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "vin2brand")
public class BrandRoute {
    @Column(name = COLUMN_VIN)
    private String vin;

    @Column(name = COLUMN_COUNTRY_BRAND)
    private String countryBrandJson;

    /**
     * Unlike modelNum in ExtendVinInfo and CaptionTable, this field has no column annotation; as a
     * primitive long it reads 0 until set.
     */
    private long modelNum;//车型

    private String country;//国家

    private String brand;//品牌

    /**
     * Defaults to 0, and nothing in this class changes it except the setter.
     */
    private int ignoreCount;

    public static final String COLUMN_VIN = "vin";

    public static final String COLUMN_COUNTRY_BRAND = "country_brand";


    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryBrandJson() {
        return countryBrandJson;
    }

    public int getIgnoreCount() {
        return ignoreCount;
    }

    public long getModelNum() {
        return modelNum;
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

    public void setCountryBrandJson(String countryBrandJson) {
        this.countryBrandJson = countryBrandJson;
    }

    public void setIgnoreCount(int ignoreCount) {
        this.ignoreCount = ignoreCount;
    }

    public void setModelNum(long modelNum) {
        this.modelNum = modelNum;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        // modelNum and ignoreCount print without quotes, while the string fields are wrapped in
        // single quotes.
        return "BrandRoute{" +
                "vin='" + vin + '\'' +
                ", countryBrandJson='" + countryBrandJson + '\'' +
                ", modelNum=" + modelNum +
                ", country='" + country + '\'' +
                ", brand='" + brand + '\'' +
                ", ignoreCount=" + ignoreCount +
                '}';
    }
}
