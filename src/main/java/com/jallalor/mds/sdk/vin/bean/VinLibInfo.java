/*
 * Describes one VIN library package and lets it cross Android component boundaries as a
 * Parcelable. A Parcel keeps no field names, so writeToParcel and the protected Parcel constructor
 * must handle the fields in the same order: six strings, then two longs. CREATOR is the hook
 * Android uses to rebuild single instances and arrays from a Parcel.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VIN library package that the server offers.
 */
public class VinLibInfo implements Parcelable {

    private String country;

    private String brand;

    private String name;

    private String version;

    private String url;

    private String md5;

    private long size;

    private long updateTime;

    /**
     * Empty constructor for building an instance field by field through the setters.
     */
    public VinLibInfo() {
    }

    protected VinLibInfo(Parcel in) {
        // The read order must mirror writeToParcel exactly; a new field has to be added at the
        // same position in both methods, or every later value is read into the wrong field.
        country = in.readString();
        brand = in.readString();
        name = in.readString();
        version = in.readString();
        url = in.readString();
        md5 = in.readString();
        size = in.readLong();
        updateTime = in.readLong();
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

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written and read back as null, so unset fields survive the round trip.
        dest.writeString(country);
        dest.writeString(brand);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeLong(size);
        dest.writeLong(updateTime);
    }

    /**
     * Android looks up this public static field by name to recreate the object; newArray only
     * allocates an array whose slots are null.
     */
    public static final Creator<VinLibInfo> CREATOR = new Creator<VinLibInfo>() {
        @Override
        public VinLibInfo createFromParcel(Parcel source) {
            return new VinLibInfo(source);
        }

        @Override
        public VinLibInfo[] newArray(int size) {
            return new VinLibInfo[size];
        }
    };
}
