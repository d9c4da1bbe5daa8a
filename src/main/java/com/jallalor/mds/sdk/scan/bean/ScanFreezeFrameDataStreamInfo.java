/*
 * A Parcelable holding one system's freeze frame data streams with its sid and caption. It writes
 * two strings and then a typed list of DataStreamInfo, and reads them back in the same order. The
 * nested list needs DataStreamInfo to be Parcelable with a CREATOR.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

/**
 * The freeze frame data streams of one system (sid and caption).
 */
public class ScanFreezeFrameDataStreamInfo implements Parcelable {

    private String sid;

    private String strCaption;

    private List<DataStreamInfo> dataStreamList;

    public ScanFreezeFrameDataStreamInfo() {
    }

    /**
     * Reads sid, caption and the list in write order. createTypedArrayList uses
     * DataStreamInfo.CREATOR for each element and returns null when a null list was written.
     */
    protected ScanFreezeFrameDataStreamInfo(Parcel in) {
        sid = in.readString();
        strCaption = in.readString();
        dataStreamList = in.createTypedArrayList(DataStreamInfo.CREATOR);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public List<DataStreamInfo> getDataStreamList() {
        return dataStreamList;
    }

    public void setDataStreamList(List<DataStreamInfo> dataStreamList) {
        this.dataStreamList = dataStreamList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeString(strCaption);
        // writeTypedList writes each element through its own writeToParcel and records a null list
        // as such, so a null dataStreamList comes back null.
        dest.writeTypedList(dataStreamList);
    }

    /**
     * Android uses this CREATOR to rebuild the object and arrays of it from a parcel.
     */
    public static final Creator<ScanFreezeFrameDataStreamInfo> CREATOR = new Creator<ScanFreezeFrameDataStreamInfo>() {
        @Override
        public ScanFreezeFrameDataStreamInfo createFromParcel(Parcel source) {
            return new ScanFreezeFrameDataStreamInfo(source);
        }

        @Override
        public ScanFreezeFrameDataStreamInfo[] newArray(int size) {
            return new ScanFreezeFrameDataStreamInfo[size];
        }
    };
}
