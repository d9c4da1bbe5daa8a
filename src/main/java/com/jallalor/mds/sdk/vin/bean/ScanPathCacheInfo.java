/*
 * Represents one cached row of the "scanPathCache" table for a VIN: vehicle number, brand,
 * country, engine capacity and type, mask code, reserve value, scope, series, system name, VCI
 * path and attachment, each mapped to a column through its public COLUMN_ constant. Several column
 * strings are snake case, such as "vehicle_number" and "eng_capacity", while the fields are camel
 * case, so the constants give the names the table uses. Unlike the Parcelable beans beside it,
 * this class has no Parcel support, and toString prints every field.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "scanPathCache")
public class ScanPathCacheInfo {

    public static final String COLUMN_VIN = "vin";

    /**
     * vin is the only column in this class declared with autoGen = false.
     */
    @Column(name = COLUMN_VIN, autoGen = false)
    private String vin;//VIN号

    public static final String COLUMN_VEHICLE_NUMBER = "vehicle_number";

    /**
     * vehicleNumber is a primitive long, so it reads as 0 until set rather than null.
     */
    @Column(name = COLUMN_VEHICLE_NUMBER)
    private long vehicleNumber;//车编号

    public static final String COLUMN_ATTACHMENT = "attachment";

    @Column(name = COLUMN_ATTACHMENT)
    private String attachment;

    public static final String COLUMN_BRAND = "brand";

    @Column(name = COLUMN_BRAND)
    private String brand;

    public static final String COLUMN_COUNTRY = "country";

    @Column(name = COLUMN_COUNTRY)
    private String country;

    public static final String COLUMN_ENG_CAPACITY = "eng_capacity";

    /**
     * Engine capacity is held as a String, so no numeric format is imposed on it here.
     */
    @Column(name = COLUMN_ENG_CAPACITY)
    private String engCapacity;

    public static final String COLUMN_ENG_TYPE = "eng_type";

    @Column(name = COLUMN_ENG_TYPE)
    private String engType;

    public static final String COLUMN_MASK_CODE = "mask_code";

    @Column(name = COLUMN_MASK_CODE)
    private String maskCode;

    public static final String COLUMN_RESERVE_VALUE = "reserve_value";

    @Column(name = COLUMN_RESERVE_VALUE)
    private String reserveValue;

    public static final String COLUMN_SCOPE = "scope";

    @Column(name = COLUMN_SCOPE)
    private String scope;

    public static final String COLUMN_SERIES = "series";

    @Column(name = COLUMN_SERIES)
    private String series;

    public static final String COLUMN_SYSTEM_NAME = "system_name";

    @Column(name = COLUMN_SYSTEM_NAME)
    private String systemName;

    public static final String COLUMN_VCI_PATH = "vci_path";

    @Column(name = COLUMN_VCI_PATH)
    private String vciPath;

    public String getAttachment() {
        return attachment;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getEngCapacity() {
        return engCapacity;
    }

    public String getEngType() {
        return engType;
    }

    public String getMaskCode() {
        return maskCode;
    }

    public String getReserveValue() {
        return reserveValue;
    }

    public String getScope() {
        return scope;
    }

    public String getSeries() {
        return series;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getVciPath() {
        return vciPath;
    }

    public long getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVin() {
        return vin;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEngCapacity(String engCapacity) {
        this.engCapacity = engCapacity;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setMaskCode(String maskCode) {
        this.maskCode = maskCode;
    }

    public void setReserveValue(String reserveValue) {
        this.reserveValue = reserveValue;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setVciPath(String vciPath) {
        this.vciPath = vciPath;
    }

    public void setVehicleNumber(long vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        // Strings are quoted and print as 'null' when unset, while vehicleNumber prints as a bare
        // number. Every field is listed, vin first, so a new field shows up here only if added by
        // hand.
        return "ScanPathCacheInfo{" +
                "vin='" + vin + '\'' +
                ", attachment='" + attachment + '\'' +
                ", brand='" + brand + '\'' +
                ", country='" + country + '\'' +
                ", engCapacity='" + engCapacity + '\'' +
                ", engType='" + engType + '\'' +
                ", maskCode='" + maskCode + '\'' +
                ", reserveValue='" + reserveValue + '\'' +
                ", scope='" + scope + '\'' +
                ", series='" + series + '\'' +
                ", systemName='" + systemName + '\'' +
                ", vciPath='" + vciPath + '\'' +
                ", vehicleNumber=" + vehicleNumber +
                '}';
    }
}
