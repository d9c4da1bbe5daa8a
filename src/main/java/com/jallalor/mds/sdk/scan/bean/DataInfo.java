/*
 * A Parcelable record of id, caption and value, so it can be passed in Intents and Bundles. The
 * parcel constructor and writeToParcel must handle the three strings in the same order.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item read from a system (version line, freeze frame DTC): its id, caption and value.
 */
public class DataInfo implements Parcelable {

    private String id;

    private String caption;

    private String value;

    public DataInfo() {
    }

    /**
     * Reads id, caption and value in exactly the order writeToParcel writes them; changing one
     * order without the other swaps fields.
     */
    protected DataInfo(Parcel in) {
        id = in.readString();
        caption = in.readString();
        value = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the record holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(caption);
        dest.writeString(value);
    }

    /**
     * Android uses CREATOR to rebuild objects and arrays from a parcel; it must stay public static
     * final with this name.
     */
    public static final Creator<DataInfo> CREATOR = new Creator<DataInfo>() {
        @Override
        public DataInfo createFromParcel(Parcel source) {
            return new DataInfo(source);
        }

        @Override
        public DataInfo[] newArray(int size) {
            return new DataInfo[size];
        }
    };
}
