/*
 * Mapped to the DiagnosePathInfo table by its Column annotations and passed between components as
 * a Parcelable. Brand is the primary key, so the table holds at most one package record per brand,
 * described by country, name, version, url, md5, size, update time and model number. The Parcel
 * constructor and writeToParcel walk the nine fields in one fixed order.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * A diagnose-path package of one brand that the server offers; route.db keeps the installed version per brand.
 */
@Table(name = "DiagnosePathInfo")
public class DiagnosePathInfo implements Parcelable {

    /**
     * The primary key is supplied by the caller and not generated, so it must be set before
     * saving, and a second record for the same brand targets the existing row.
     */
    @Column(name = "brand", isId = true, autoGen = false)
    private String brand;

    @Column(name = "country")
    private String country;

    @Column(name = "name")
    private String name;

    @Column(name = "version")
    private String version;

    @Column(name = "url")
    private String url;

    @Column(name = "md5")
    private String md5;

    @Column(name = "size")
    private long size;

    @Column(name = "updateTime")
    private long updateTime;

    /**
     * A long, the same type as the model numbers in GroupIndex and VehicleSeries.
     */
    @Column(name = "modelNum")
    private long modelNum;

    public DiagnosePathInfo() {
    }

    /**
     * Reads six strings and then three longs, matching writeToParcel. Reordering either side
     * corrupts every field after the change.
     */
    protected DiagnosePathInfo(Parcel in) {
        brand = in.readString();
        country = in.readString();
        name = in.readString();
        version = in.readString();
        url = in.readString();
        md5 = in.readString();
        size = in.readLong();
        updateTime = in.readLong();
        modelNum = in.readLong();
    }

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

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getModelNum() {
        return modelNum;
    }

    public void setModelNum(long modelNum) {
        this.modelNum = modelNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeString(country);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(url);
        dest.writeString(md5);
        // The three longs close the parcel and are read back by readLong in the same order: size,
        // updateTime, modelNum.
        dest.writeLong(size);
        dest.writeLong(updateTime);
        dest.writeLong(modelNum);
    }

    public static final Creator<DiagnosePathInfo> CREATOR = new Creator<DiagnosePathInfo>() {
        @Override
        public DiagnosePathInfo createFromParcel(Parcel source) {
            return new DiagnosePathInfo(source);
        }

        @Override
        public DiagnosePathInfo[] newArray(int size) {
            return new DiagnosePathInfo[size];
        }
    };
}
