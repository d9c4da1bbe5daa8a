/*
 * Maps one row of the vehicle table, keyed by vin, to a model number, a country and a brand. The
 * vin column is the id and is declared with autoGen = false. Apart from getters, setters and
 * toString, the class has no logic.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "vehicle")
public class ExtendVinInfo {

    @Column(autoGen = false, isId = true, name = COLUMN_VIN)
    private String vin;

    /**
     * The field is named modelNum but is stored under the vehicle_number column, so code that
     * names the column must use COLUMN_VEHICLE_NUMBER, not a modelNum-style name.
     */
    @Column(name = COLUMN_VEHICLE_NUMBER)
    private long modelNum;

    @Column(name = COLUMN_COUNTRY)
    private String country;

    @Column(name = COLUMN_BRAND)
    private String brand;


    public static final String COLUMN_VIN = "vin";

    public static final String COLUMN_VEHICLE_NUMBER = "vehicle_number";

    public static final String COLUMN_COUNTRY = "country";

    public static final String COLUMN_BRAND = "brand";


    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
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

    public void setModelNum(long modelNum) {
        this.modelNum = modelNum;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        return "ExtendVinInfo{" +
                "vin='" + vin + '\'' +
                ", modelNum=" + modelNum +
                ", country='" + country + '\'' +
                ", brand='" + brand + '\'' +
                '}';
    }
}
