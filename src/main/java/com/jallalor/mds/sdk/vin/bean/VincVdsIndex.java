/*
 * Maps the vdsIndex table, with vds as the id column (autoGen = false) and one system_code column,
 * and makes each row Parcelable. writeToParcel writes vds and then system_code, and the Parcel
 * constructor reads them in the same order. A new field has to be added at the same position in
 * both.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * 车型匹配
 */
@Table(name = "vdsIndex")
public class VincVdsIndex implements Parcelable {
    @Column(name = COLUMN_VDS, autoGen = false, isId = true)
    private String vds;

    @Column(name = COLUMN_SYSTEM_CODE)
    private String system_code;

    public String getSystem_code() {
        return system_code;
    }

    public String getVds() {
        return vds;
    }

    public void setSystem_code(String system_code) {
        this.system_code = system_code;
    }

    public void setVds(String vds) {
        this.vds = vds;
    }

    public VincVdsIndex() {
    }

    public static final String COLUMN_VDS = "vds";

    public static final String COLUMN_SYSTEM_CODE = "system_code";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vds);
        dest.writeString(this.system_code);
    }

    protected VincVdsIndex(Parcel in) {
        this.vds = in.readString();
        this.system_code = in.readString();
    }

    /**
     * Rebuilding goes through this CREATOR, which calls the protected Parcel constructor; newArray
     * returns an array of nulls.
     */
    public static final Creator<VincVdsIndex> CREATOR = new Creator<VincVdsIndex>() {
        @Override
        public VincVdsIndex createFromParcel(Parcel source) {
            return new VincVdsIndex(source);
        }

        @Override
        public VincVdsIndex[] newArray(int size) {
            return new VincVdsIndex[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because neither field holds a file descriptor.
        return 0;
    }
}
