/*
 * Describes a downloadable file in the "RouteVersion" table, keyed by its file name and storing a
 * version; country, brand, update time, size, url and md5 have no @Column annotation and exist
 * only on the object and in its Parcel form. getNameDir derives a name with the last extension
 * removed from that file name. Parcel order is name, version, country, brand, updateTime, size,
 * url, md5, and the Parcel constructor reads them back in that order.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "RouteVersion")
public class RouteVersionInfo implements Parcelable {

    private String country;//国家名称(英文)

    private String brand;//品牌名称(英文)

    private long updateTime;//上一次刷新时间

    private long size;//文件大小

    private String url;//下载地址

    private String md5;

    public static final String COLUMN_NAME = "name";
    /**
     * name is the isId field, so the file name is also the row key.
     */
    @Column(name = COLUMN_NAME, autoGen = false, isId = true)
    private String name;//文件名称

    public static final String SEPARATOR = "_";

    public static final String COLUMN_VERSION = "version";
    @Column(name = COLUMN_VERSION)
    private String version;

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns name with its last extension removed, or an empty string when name is null or empty.
     * The split on a literal dot picks the case: "route_v2.zip" splits into two parts, so the text
     * before the last dot, "route_v2", is returned, and "a.b.zip" gives "a.b". A name with no dot
     * is returned whole, and so is "data." because split drops the trailing empty part; ".zip"
     * yields an empty string.
     */
    public String getNameDir() {
        String fileDirName = "";
        if (!TextUtils.isEmpty(name)) {
            if (name.split("\\.").length <= 1) {
                fileDirName = name;
            } else {
                fileDirName = name.substring(0, name.lastIndexOf("."));
            }
        }
        return fileDirName;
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

    public void setName(String name) {
        this.name = name;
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

    public RouteVersionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the field declarations; the constructor below follows the write
        // order, not the declaration order.
        dest.writeString(this.name);
        dest.writeString(this.version);
        dest.writeString(this.country);
        dest.writeString(this.brand);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.size);
        dest.writeString(this.url);
        dest.writeString(this.md5);
    }

    protected RouteVersionInfo(Parcel in) {
        this.name = in.readString();
        this.version = in.readString();
        this.country = in.readString();
        this.brand = in.readString();
        this.updateTime = in.readLong();
        this.size = in.readLong();
        this.url = in.readString();
        this.md5 = in.readString();
    }

    public static final Creator<RouteVersionInfo> CREATOR = new Creator<RouteVersionInfo>() {
        @Override
        public RouteVersionInfo createFromParcel(Parcel source) {
            return new RouteVersionInfo(source);
        }

        @Override
        public RouteVersionInfo[] newArray(int size) {
            return new RouteVersionInfo[size];
        }
    };
}
