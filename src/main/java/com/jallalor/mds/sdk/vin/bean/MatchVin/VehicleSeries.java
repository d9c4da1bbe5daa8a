/*
 * Pairs a series name for display with the model number and group number that choosing it selects.
 * It is Parcelable so a list of choices can be passed between components. The Parcel constructor
 * and writeToParcel keep the order string, long, string.
 */
package com.jallalor.mds.sdk.vin.bean.MatchVin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle series offered for choice, with the model and group number it leads to.
 */
public class VehicleSeries implements Parcelable {

    private String seriesName;

    private long modelNum;

    /**
     * Text, like the group numbers of GroupIndex and ActivatePathList's paths.
     */
    private String groupNum;

    public VehicleSeries() {
    }

    /**
     * Mirrors writeToParcel exactly. Inserting a field on one side only would shift modelNum and
     * groupNum.
     */
    protected VehicleSeries(Parcel in) {
        seriesName = in.readString();
        modelNum = in.readLong();
        groupNum = in.readString();
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public long getModelNum() {
        return modelNum;
    }

    public void setModelNum(long modelNum) {
        this.modelNum = modelNum;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seriesName);
        dest.writeLong(modelNum);
        dest.writeString(groupNum);
    }

    public static final Creator<VehicleSeries> CREATOR = new Creator<VehicleSeries>() {
        @Override
        public VehicleSeries createFromParcel(Parcel source) {
            return new VehicleSeries(source);
        }

        @Override
        public VehicleSeries[] newArray(int size) {
            return new VehicleSeries[size];
        }
    };
}
