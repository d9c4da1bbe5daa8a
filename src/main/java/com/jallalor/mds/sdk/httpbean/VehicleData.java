/*
 * Vehicle-model record mapped to the vehicleData table through @Column annotations, copied with
 * clone, and passed between Android components as a Parcelable. The annotated fields from
 * vehicleid to vehicleBrandEn are named columns, while iconName, isNotUnzip, enBrand, cnCountry,
 * enCountry and md5 carry no @Column. writeToParcel and the Parcel constructor move all 25 fields
 * in one fixed order, and CREATOR uses that constructor to rebuild instances. Every field is a
 * primitive or a String, so a copy made by clone shares no mutable state with its source.
 */
package com.jallalor.mds.sdk.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

import java.io.Serializable;

//车型实体类

@Table(name = "vehicleData")
public class VehicleData implements Serializable, Cloneable, Parcelable {
    /**
     * Row key: isId marks vehicleid as the table's id column.
     */
    @Column(autoGen = false, isId = true, name = "vehicleId")
    private int vehicleid; //  车型ID
    @Column(name = "maxVer")
    private String maxver; //  最新版本
    /**
     * Uses long rather than int, so sizes beyond Integer.MAX_VALUE bytes (about 2 GiB) still fit.
     */
    @Column(name = "fileSize")
    private long filesize; //  最新版本的文件大小
    /**
     * The Java field desc is stored under the column name describe.
     */
    @Column(name = "describe")
    private String desc;
    @Column(name = "sortLetter")
    private String sortLetter;
    /**
     * Field initializers run before a constructor body, so the Parcel constructor later replaces
     * this 1 with the value it reads.
     */
    @Column(name = "lifecycle")
    private int lifecycle = 1; //  生命周期

    @Column(name = "smartOrManual")
    private int smartormanual;  // 智能车型还是手动车型
    @Column(name = "vehicleNumber")
    private String vehiclenum;  //车型型号
    @Column(name = "hardwareAppVersion")
    private String hardwareAppVersion;
    @Column(name = "cn")
    private String cn;    //车型中文名称
    @Column(name = "en")
    private String en;
    @Column(name = "clientPath")
    private String clientpath;  //车型在本地磁盘的路径
    @Column(name = "vehicleBrand")
    private String vehicleBrand; //车型品牌
    @Column(name = "isUpdate")
    private int isupdate;

    @Column(name = "countNewLoad")
    private int countNewLoad;
    @Column(name = "countUpLoad")
    private int countUpLoad;
    @Column(name = "cipherCode")
    private String ciphercode;
    @Column(name = "versionPath")
    private String versionpath;
    @Column(name = "vehicleBrandEn")
    private String vehicleBrandEn;  //车型品牌之英文


    private String iconName;
    private boolean isNotUnzip;
    private String enBrand;
    private String cnCountry;
    private String enCountry;

    private String md5;

    /**
     * Leaves every field at its Java default except lifecycle, which stays 1.
     */
    public VehicleData() {
    }

    @Override
    public Object clone() {
        Object obj = null;
        // Because the class implements Cloneable, super.clone() returns a field-by-field copy; the
        // catch branch prints the trace and returns null, so a caller sees null only if that
        // exception is thrown.
        try {
            obj = super.clone();
            return obj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCipherCode() {
        return ciphercode;
    }

    public String getClientPath() {
        return clientpath;
    }


    public String getCn() {
        return cn;
    }

    public String getCnCountry() {
        return cnCountry;
    }

    public int getCountNewLoad() {
        return countNewLoad;
    }

    public int getCountUpLoad() {
        return countUpLoad;
    }

    public String getDesc() {
        return desc;
    }

    public String getEn() {
        return en;
    }

    public String getEnBrand() {
        return enBrand;
    }

    public String getEnCountry() {
        return enCountry;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getHardwareAppVersion() {
        return hardwareAppVersion;
    }

    public String getIconName() {
        return iconName;
    }

    public int getIsUpdate() {
        return isupdate;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public String getMaxver() {
        return maxver;
    }

    public String getMd5() {
        return md5;
    }

    public int getSmartormanual() {
        return smartormanual;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getVehicleBrandEn() {
        return vehicleBrandEn;
    }

    public int getVehicleid() {
        return vehicleid;
    }

    public String getVehiclenum() {
        return vehiclenum;
    }

    public String getVersionPath() {
        return versionpath;
    }

    public boolean isNotUnzip() {
        return isNotUnzip;
    }

    public void setCipherCode(String ciphercode) {
        this.ciphercode = ciphercode;
    }

    public void setClientPath(String clientpath) {
        this.clientpath = clientpath;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setCnCountry(String cnCountry) {
        this.cnCountry = cnCountry;
    }

    public void setCountNewLoad(int countNewLoad) {
        this.countNewLoad = countNewLoad;
    }

    public void setCountUpLoad(int countUpLoad) {
        this.countUpLoad = countUpLoad;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setEnBrand(String enBrand) {
        this.enBrand = enBrand;
    }

    public void setEnCountry(String enCountry) {
        this.enCountry = enCountry;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setHardwareAppVersion(String hardwareAppVersion) {
        this.hardwareAppVersion = hardwareAppVersion;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setIsUpdate(int update) {
        this.isupdate = update;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setMaxver(String maxver) {
        this.maxver = maxver;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNotUnzip(boolean notUnzip) {
        isNotUnzip = notUnzip;
    }

    public void setSmartormanual(int smartormanual) {
        this.smartormanual = smartormanual;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleBrandEn(String vehicleBrandEn) {
        this.vehicleBrandEn = vehicleBrandEn;
    }

    public void setVehicleid(int vehicleid) {
        this.vehicleid = vehicleid;
    }

    public void setVehiclenum(String vehiclenum) {
        this.vehiclenum = vehiclenum;
    }

    public void setVersionPath(String versionpath) {
        this.versionpath = versionpath;
    }

    /**
     * Prints the annotated fields plus iconName; enBrand, cnCountry, enCountry, md5 and isNotUnzip
     * are not printed.
     */
    @Override
    public String toString() {
        return "VehicleData{" +
                "vehicleid=" + vehicleid +
                ", maxver='" + maxver + '\'' +
                ", filesize=" + filesize +
                ", desc='" + desc + '\'' +
                ", sortLetter='" + sortLetter + '\'' +
                ", lifecycle=" + lifecycle +
                ", smartormanual=" + smartormanual +
                ", vehiclenum='" + vehiclenum + '\'' +
                ", hardwareAppVersion='" + hardwareAppVersion + '\'' +
                ", cn='" + cn + '\'' +
                ", en='" + en + '\'' +
                ", clientpath='" + clientpath + '\'' +
                ", vehicleBrand='" + vehicleBrand + '\'' +
                ", isupdate=" + isupdate +
                ", countNewLoad=" + countNewLoad +
                ", countUpLoad=" + countUpLoad +
                ", ciphercode='" + ciphercode + '\'' +
                ", versionpath='" + versionpath + '\'' +
                ", vehicleBrandEn='" + vehicleBrandEn + '\'' +
                ", iconName='" + iconName + '\'' +
                '}';
    }




    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel is an untyped stream, so VehicleData(Parcel) must read with the same types in this
     * exact order. A field added on one side only shifts every later value; for example, an extra
     * writeInt before maxver would make readString start on that int's bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vehicleid);
        dest.writeString(this.maxver);
        // filesize is written as a long and read back with readLong, so all 64 bits survive.
        dest.writeLong(this.filesize);
        dest.writeString(this.desc);
        dest.writeString(this.sortLetter);
        dest.writeInt(this.lifecycle);
        dest.writeInt(this.smartormanual);
        dest.writeString(this.vehiclenum);
        dest.writeString(this.hardwareAppVersion);
        dest.writeString(this.cn);
        dest.writeString(this.en);
        dest.writeString(this.clientpath);
        dest.writeString(this.vehicleBrand);
        dest.writeInt(this.isupdate);
        dest.writeInt(this.countNewLoad);
        dest.writeInt(this.countUpLoad);
        dest.writeString(this.ciphercode);
        dest.writeString(this.versionpath);
        dest.writeString(this.vehicleBrandEn);
        dest.writeString(this.enBrand);
        dest.writeString(this.cnCountry);
        dest.writeString(this.enCountry);
        dest.writeString(this.iconName);
        dest.writeString(this.md5);
        // The boolean goes last as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isNotUnzip ? (byte)1:(byte)0);
    }

    /**
     * Rebuilds an instance by reading the fields back in the order writeToParcel wrote them; a
     * null String written by writeString comes back as null from readString.
     */
    protected VehicleData(Parcel in) {
        this.vehicleid = in.readInt();
        this.maxver = in.readString();
        this.filesize = in.readLong();
        this.desc = in.readString();
        this.sortLetter = in.readString();
        this.lifecycle = in.readInt();
        this.smartormanual = in.readInt();
        this.vehiclenum = in.readString();
        this.hardwareAppVersion = in.readString();
        this.cn = in.readString();
        this.en = in.readString();
        this.clientpath = in.readString();
        this.vehicleBrand = in.readString();
        this.isupdate = in.readInt();
        this.countNewLoad = in.readInt();
        this.countUpLoad = in.readInt();
        this.ciphercode = in.readString();
        this.versionpath = in.readString();
        this.vehicleBrandEn = in.readString();
        this.enBrand = in.readString();
        this.cnCountry = in.readString();
        this.enCountry = in.readString();
        this.iconName = in.readString();
        this.md5 = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written at the end of
        // writeToParcel.
        this.isNotUnzip = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to unmarshal VehicleData from a
     * Parcel; createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<VehicleData> CREATOR = new Creator<VehicleData>() {
        @Override
        public VehicleData createFromParcel(Parcel source) {
            return new VehicleData(source);
        }

        @Override
        public VehicleData[] newArray(int size) {
            return new VehicleData[size];
        }
    };
}
