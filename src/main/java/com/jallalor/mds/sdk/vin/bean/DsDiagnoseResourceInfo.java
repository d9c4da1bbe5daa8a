package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * @explain :静态版本资源信息实体类(同时作为表模型)
 */
@Table(name = "resource_info")
public class DsDiagnoseResourceInfo implements Parcelable{

    /**
     * Primary key with autoGen false, so the row id is whatever tag the caller has set and is not
     * assigned by the database layer.
     */
    @Column(autoGen = false,name = "tag",isId = true)
    private String tag ; //索引英文标识

    @Column(name = "country")
    private String country ;  //车型地区

    @Column(name = "brand")
    private String brand ;  //品牌标识

    @Column(name = "version")
    private String version ;  //版本号

    @Column(name = "unzipPath")
    private String unzipPath ;  //解压后路径

    @Column(name = "url")
    private String url ;  //资源下载地址

    /**
     * These strings repeat the column names in the annotations above for use in queries; if one
     * side changes alone, queries that use the constant name a column that does not exist.
     */
    public static final String COLUMN_TAG = "tag" ;
    public static final String COLUMN_COUNTRY = "country" ;
    public static final String COLUMN_BRAND = "brand" ;
    public static final String COLUMN_VERSION = "version" ;
    public static final String COLUMN_UNZIP_PATH = "unzipPath" ;
    public static final String COLUMN_URL = "url" ;

    public String getBrand() {
        return brand ;
    }

    public String getCountry() {
        return country ;
    }

    public String getTag() {
        return tag ;
    }

    public String getUnzipPath() {
        return unzipPath ;
    }

    public String getUrl() {
        return url ;
    }

    public String getVersion() {
        return version ;
    }

    public void setBrand(String brand) {
        this.brand = brand ;
    }

    public void setCountry(String country) {
        this.country = country ;
    }

    public void setTag(String tag) {
        this.tag = tag ;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath ;
    }

    public void setUrl(String url) {
        this.url = url ;
    }

    public void setVersion(String version) {
        this.version = version ;
    }

    @Override
    public int describeContents() {
        return 0 ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout: the Parcel constructor reads tag, country, brand,
        // version, unzipPath and url in this exact sequence, so changing the order on one side
        // only moves each value into the wrong field.
        dest.writeString( this.tag ) ;
        dest.writeString( this.country ) ;
        dest.writeString( this.brand ) ;
        dest.writeString( this.version ) ;
        dest.writeString( this.unzipPath ) ;
        dest.writeString( this.url ) ;
    }

    /**
     * Creates an empty record whose fields stay null until the setters fill them.
     */
    public DsDiagnoseResourceInfo() {
    }

    protected DsDiagnoseResourceInfo(Parcel in) {
        this.tag = in.readString() ;
        this.country = in.readString() ;
        this.brand = in.readString() ;
        this.version = in.readString() ;
        this.unzipPath = in.readString() ;
        this.url = in.readString() ;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR, and newArray supplies
     * the typed array used when a list or array of them is unparceled.
     */
    public static final Parcelable.Creator<DsDiagnoseResourceInfo> CREATOR = new Parcelable.Creator<DsDiagnoseResourceInfo>() {
        @Override
        public DsDiagnoseResourceInfo createFromParcel(Parcel source) {
            return new DsDiagnoseResourceInfo( source ) ;
        }

        @Override
        public DsDiagnoseResourceInfo[] newArray(int size) {
            return new DsDiagnoseResourceInfo[size] ;
        }
    } ;
}
