/*
 * Maps the caption table as three strings, series as the id plus model_num and system_code, and
 * makes each row Parcelable. CaptionTable maps the same table name with model_num as a long and
 * without system_code, so the two classes read the table with different fields and types. The
 * Parcel order is series, model_num, system_code in both writeToParcel and the Parcel constructor.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * 车型匹配
 */
@Table(name = "caption")
public class VincVehicleModelTable implements Parcelable {
    /**
     * Series is the id here with autoGen = false, while CaptionTable, which maps the same table
     * name, marks no id at all.
     */
    @Column(name = COLUMN_SERIES, autoGen = false, isId = true)
    private String series;

    /**
     * Held as a String here, even though CaptionTable holds model_num as a long, so values read
     * through this class are never parsed into numbers.
     */
    @Column(name = COLUMN_MODEL_NUM)
    private String model_num;

    @Column(name = COLUMN_SYSTEM_CODE)
    private String system_code;

    public String getModel_num() {
        return model_num;
    }

    public String getSeries() {
        return series;
    }

    public String getSystem_code() {
        return system_code;
    }

    public void setModel_num(String model_num) {
        this.model_num = model_num;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSystem_code(String system_code) {
        this.system_code = system_code;
    }

    public VincVehicleModelTable() {
    }

    public static final String COLUMN_SERIES = "series";

    public static final String COLUMN_MODEL_NUM = "model_num";

    public static final String COLUMN_SYSTEM_CODE = "system_code";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.series);
        dest.writeString(this.model_num);
        dest.writeString(this.system_code);
    }

    protected VincVehicleModelTable(Parcel in) {
        this.series = in.readString();
        this.model_num = in.readString();
        this.system_code = in.readString();
    }

    /**
     * The CREATOR builds each instance through the protected Parcel constructor, which reads the
     * three strings in the order writeToParcel wrote them.
     */
    public static final Creator<VincVehicleModelTable> CREATOR = new Creator<VincVehicleModelTable>() {
        @Override
        public VincVehicleModelTable createFromParcel(Parcel source) {
            return new VincVehicleModelTable(source);
        }

        @Override
        public VincVehicleModelTable[] newArray(int size) {
            return new VincVehicleModelTable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
