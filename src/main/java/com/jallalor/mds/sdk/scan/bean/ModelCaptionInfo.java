/*
 * Describes a vehicle model matched during a scan: model number and name, country, brand, vds,
 * scope, vin and a not-found flag. Only modelNum and modelName carry column annotations for the
 * "caption" table; the other fields are plain bean fields. It is Parcelable, with all eight fields
 * written and read in the same order. getScanResultModelNum returns a digits-only form of the
 * model number.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "caption")
public class ModelCaptionInfo implements Parcelable{

    public static final String COLUMN_MODEL_NUM = "modelNum";

    @Column(name = COLUMN_MODEL_NUM)
    private String modelNum;

    @Column(name = "modelName")
    private String modelName;

    private String country;

    private String brand;

    private String vds;

    private String scope;

    /**
     * Set through setNotFound; in the parcel it takes a single byte, 1 for true and 0 for false.
     */
    private boolean isNotFound;

    private String vin;

    public ModelCaptionInfo() {
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNum() {
        return modelNum;
    }

    // Non-numeric or missing model numbers are reported as "0"
    public String getScanResultModelNum() {
        // matches needs the whole string to be digits, with at least one digit, so "1024" returns
        // "1024", while "A12", "12 " and "" all return "0".
        if (modelNum != null && modelNum.matches("[0-9]+")) {
            return modelNum;
        } else {
            return "0";
        }
    }

    public String getScope() {
        return scope;
    }

    public String getVds() {
        return vds;
    }

    public String getVin() {
        return vin;
    }

    public boolean isNotFound() {
        return isNotFound;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setNotFound(boolean notFound) {
        isNotFound = notFound;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setVds(String vds) {
        this.vds = vds;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.modelNum);
        dest.writeString(this.modelName);
        dest.writeString(this.country);
        dest.writeString(this.brand);
        dest.writeString(this.vds);
        dest.writeString(this.scope);
        // The flag is stored as one byte; the constructor turns any non-zero byte back into true.
        dest.writeByte(this.isNotFound ? (byte) 1 : (byte) 0);
        dest.writeString(this.vin);
    }

    /**
     * Reads mirror writeToParcel exactly: modelNum, modelName, country, brand, vds, scope, flag
     * byte, vin.
     */
    protected ModelCaptionInfo(Parcel in) {
        this.modelNum = in.readString();
        this.modelName = in.readString();
        this.country = in.readString();
        this.brand = in.readString();
        this.vds = in.readString();
        this.scope = in.readString();
        this.isNotFound = in.readByte() != 0;
        this.vin = in.readString();
    }

    public static final Creator<ModelCaptionInfo> CREATOR = new Creator<ModelCaptionInfo>() {
        @Override
        public ModelCaptionInfo createFromParcel(Parcel source) {
            return new ModelCaptionInfo(source);
        }

        @Override
        public ModelCaptionInfo[] newArray(int size) {
            return new ModelCaptionInfo[size];
        }
    };
}
