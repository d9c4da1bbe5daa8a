/*
 * Holds one row of the "menu" table: a vds key, Chinese and English country and brand names, an
 * image name, a mask sample and an attachment, each mapped to a column through its COLUMN_
 * constant. Two further fields, isAgain and iconPath, have no @Column annotation. The object is
 * built with the no-argument constructor and setters, or rebuilt by CREATOR from an Android
 * Parcel, which reads fields in the same order writeToParcel wrote them.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "menu")
public class RouteMenuTable implements Parcelable {
    /**
     * vds is the only field here with isId = true, and autoGen is false for it.
     */
    public static final String COLUMN_VDS = "vds";
    @Column(name = COLUMN_VDS, autoGen = false, isId = true)
    private String vds;

    public static final String COLUMN_CN_COUNTRY = "cnCountry";
    @Column(name = COLUMN_CN_COUNTRY)
    private String cnCountry;

    public static final String COLUMN_EN_COUNTRY = "enCountry";
    @Column(name = COLUMN_EN_COUNTRY)
    private String enCountry;

    public static final String COLUMN_CN_BRAND = "cnBrand";
    @Column(name = COLUMN_CN_BRAND)
    private String cnBrand;

    public static final String COLUMN_EN_BRAND = "enBrand";
    @Column(name = COLUMN_EN_BRAND)
    private String enBrand;

    public static final String COLUMN_IMG_NAME = "imgName";
    @Column(name = COLUMN_IMG_NAME)
    private String imgName;

    /**
     * Unlike the other columns here, the stored name "mask_sample" differs from the field name
     * maskSample.
     */
    public static final String COLUMN_MASK_SAMPLE = "mask_sample";
    @Column(name = COLUMN_MASK_SAMPLE)
    private String maskSample;

    public static final String COLUMN_ATTACHMENT = "attachment";
    @Column(name = COLUMN_ATTACHMENT)
    private String attachment;

    private boolean isAgain;

    private String iconPath;

    public String getAttachment() {
        return attachment;
    }

    public String getCnBrand() {
        return cnBrand;
    }

    public String getCnCountry() {
        return cnCountry;
    }

    public String getEnBrand() {
        return enBrand;
    }

    public String getEnCountry() {
        return enCountry;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getImgName() {
        return imgName;
    }

    public String getMaskSample() {
        return maskSample;
    }

    public String getVds() {
        return vds;
    }

    public boolean isAgain() {
        return isAgain;
    }

    public void setAgain(boolean again) {
        isAgain = again;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCnBrand(String cnBrand) {
        this.cnBrand = cnBrand;
    }

    public void setCnCountry(String cnCountry) {
        this.cnCountry = cnCountry;
    }

    public void setEnBrand(String enBrand) {
        this.enBrand = enBrand;
    }

    public void setEnCountry(String enCountry) {
        this.enCountry = enCountry;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setMaskSample(String maskSample) {
        this.maskSample = maskSample;
    }

    public void setVds(String vds) {
        this.vds = vds;
    }

    public RouteMenuTable() {
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with the Parcel constructor below: adding, removing or
        // reordering a field on only one side shifts every later read onto the wrong value.
        dest.writeString(this.vds);
        dest.writeString(this.cnCountry);
        dest.writeString(this.enCountry);
        dest.writeString(this.cnBrand);
        dest.writeString(this.enBrand);
        dest.writeString(this.imgName);
        dest.writeString(this.maskSample);
        dest.writeString(this.attachment);
        // The boolean travels as one byte, 1 for true and 0 for false; the constructor turns any
        // nonzero byte back into true.
        dest.writeByte(this.isAgain ? (byte) 1 : (byte) 0);
        dest.writeString(this.iconPath);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them; a null string written with
     * writeString comes back as null from readString.
     */
    protected RouteMenuTable(Parcel in) {
        this.vds = in.readString();
        this.cnCountry = in.readString();
        this.enCountry = in.readString();
        this.cnBrand = in.readString();
        this.enBrand = in.readString();
        this.imgName = in.readString();
        this.maskSample = in.readString();
        this.attachment = in.readString();
        this.isAgain = in.readByte() != 0;
        this.iconPath = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays
     * for parcelled lists.
     */
    public static final Parcelable.Creator<RouteMenuTable> CREATOR = new Parcelable.Creator<RouteMenuTable>() {
        @Override
        public RouteMenuTable createFromParcel(Parcel source) {
            return new RouteMenuTable(source);
        }

        @Override
        public RouteMenuTable[] newArray(int size) {
            return new RouteMenuTable[size];
        }
    };
}
