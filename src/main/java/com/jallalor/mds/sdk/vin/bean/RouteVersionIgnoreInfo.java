/*
 * Describes one row of the "RouteVersionIgnore" table keyed by brand, with country, version,
 * update time and md5 as columns. The url and size fields have no @Column annotation, yet they
 * travel in an Android Parcel with the columns, in the fixed order country, brand, version,
 * updateTime, url, size, md5.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "RouteVersionIgnore")
public class RouteVersionIgnoreInfo implements Parcelable {

    public static final String COLUMN_COUNTRY = "country";
    @Column(name = COLUMN_COUNTRY)
    private String country;//国家名称(英文)

    public static final String COLUMN_BRAND = "brand";
    /**
     * Brand, not country, is the isId field, so rows are told apart by brand alone.
     */
    @Column(name = COLUMN_BRAND, autoGen = false, isId = true)
    private String brand;//品牌名称(英文)

    public static final String COLUMN_VERSION = "version";
    @Column(name = COLUMN_VERSION)
    private String version;

    public static final String COLUMN_UPDATE_TIME = "updateTime";
    /**
     * updateTime and size are primitive longs and stay 0 until set.
     */
    @Column(name = COLUMN_UPDATE_TIME)
    private long updateTime;//上一次刷新时间

    private String url;//下载地址

    private long size;//文件大小

    public static final String COLUMN_MD5 = "md5";
    @Column(name = COLUMN_MD5)
    private String md5;

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two longs sit between the strings here; the constructor must call readLong at exactly
        // these positions or every later field is misread.
        dest.writeString(this.country);
        dest.writeString(this.brand);
        dest.writeString(this.version);
        dest.writeLong(this.updateTime);
        dest.writeString(this.url);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
    }

    public RouteVersionIgnoreInfo() {
    }

    /**
     * Mirrors writeToParcel field by field; changing one side without the other corrupts the
     * rebuilt object.
     */
    protected RouteVersionIgnoreInfo(Parcel in) {
        this.country = in.readString();
        this.brand = in.readString();
        this.version = in.readString();
        this.updateTime = in.readLong();
        this.url = in.readString();
        this.size = in.readLong();
        this.md5 = in.readString();
    }

    /**
     * Rebuilds an instance from a Parcel and allocates typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<RouteVersionIgnoreInfo> CREATOR = new Parcelable.Creator<RouteVersionIgnoreInfo>() {
        @Override
        public RouteVersionIgnoreInfo createFromParcel(Parcel source) {
            return new RouteVersionIgnoreInfo(source);
        }

        @Override
        public RouteVersionIgnoreInfo[] newArray(int size) {
            return new RouteVersionIgnoreInfo[size];
        }
    };
}
