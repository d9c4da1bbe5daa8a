/*
 * A Parcelable data stream value of a scan report, with group, id and value strings. The parcel
 * constructor reads them in the same order writeToParcel writes them.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A data stream value of a scan report: group, id and value.
 */
public class ScanDataStreamInfo implements Parcelable {

    private String groupId;

    private String id;

    private String value;

    public ScanDataStreamInfo() {
    }

    /**
     * Reads in the order groupId, id, value, matching writeToParcel; both must change together.
     */
    protected ScanDataStreamInfo(Parcel in) {
        groupId = in.readString();
        id = in.readString();
        value = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(id);
        dest.writeString(value);
    }

    /**
     * Android rebuilds instances and arrays through this CREATOR, so the field name and modifiers
     * must stay as they are.
     */
    public static final Creator<ScanDataStreamInfo> CREATOR = new Creator<ScanDataStreamInfo>() {
        @Override
        public ScanDataStreamInfo createFromParcel(Parcel source) {
            return new ScanDataStreamInfo(source);
        }

        @Override
        public ScanDataStreamInfo[] newArray(int size) {
            return new ScanDataStreamInfo[size];
        }
    };
}
