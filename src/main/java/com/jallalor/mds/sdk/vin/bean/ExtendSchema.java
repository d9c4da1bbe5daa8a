/*
 * Maps the extend_schema table, where each row links a VDS and its country, brand, vehicle name
 * and vehicle number to a schema hash key.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * Row of the extend library's schema table: a vehicle of a VDS and the hash key of its paths.
 */
@Table(name = "extend_schema")
public class ExtendSchema {

    @Column(name = "vds")
    private String vds;

    @Column(name = "country")
    private String country;

    @Column(name = "brand")
    private String brand;

    @Column(name = "vehicle_name")
    private String vehicleName;

    @Column(name = "vehicle_num")
    private String vehicleNum;

    /**
     * The field name hashKey differs from its column name, so queries on the table must use
     * schema_hash_key.
     */
    @Column(name = "schema_hash_key")
    private String hashKey;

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

    /**
     * Has a getter but no setter here, so its value comes from the table rather than from callers.
     */
    public String getVehicleName() {
        return vehicleName;
    }

    /**
     * Stored as text, unlike the long model numbers of GroupIndex and DiagnosePathInfo.
     */
    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getHashKey() {
        return hashKey;
    }

}
