/*
 * Pairs a caption and a sid with a list of ECUInfo entries, and carries them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must both keep the order
 * caption, list, sid.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.model.ECUInfo;

import java.util.List;

public class AnCheEcuInfo implements Parcelable {

    private String caption;
    private List<ECUInfo> ecuInfoList;
    private String sid;

    public AnCheEcuInfo() {
    }

    public String getCaption() {
        return caption;
    }

    public List<ECUInfo> getECUInfoList() {
        return ecuInfoList;
    }

    public String getSid() {
        return sid;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEcuInfoList(List<ECUInfo> ecuInfoList) {
        this.ecuInfoList = ecuInfoList;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.caption);
        // A null list is written as -1 and comes back as null.
        dest.writeTypedList(this.ecuInfoList);
        dest.writeString(this.sid);
    }

    /**
     * Reads in the order written. Swapping any two reads would put sid text into caption or
     * misread the list.
     */
    protected AnCheEcuInfo(Parcel in) {
        this.caption = in.readString();
        this.ecuInfoList = in.createTypedArrayList(ECUInfo.CREATOR);
        this.sid = in.readString();
    }

    public static final Parcelable.Creator<AnCheEcuInfo> CREATOR = new Parcelable.Creator<AnCheEcuInfo>() {
        @Override
        public AnCheEcuInfo createFromParcel(Parcel source) {
            return new AnCheEcuInfo(source);
        }

        @Override
        public AnCheEcuInfo[] newArray(int size) {
            return new AnCheEcuInfo[size];
        }
    };
}
