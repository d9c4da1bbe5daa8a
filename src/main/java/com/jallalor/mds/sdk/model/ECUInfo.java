/*
 * Describes one ECU information item as strings: an ID, the information text, a caption, a group
 * ID and a display number. The object can be passed between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must keep the five strings in the same order.
 */
package com.jallalor.mds.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ECUInfo implements Parcelable {
    private String strId;
    private String strInformation;
    private String strCaption;
    private String groupId;
    private String showNum;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getStrId() {
        return strId;
    }

    public String getStrInformation() {
        return strInformation;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public void setStrInformation(String strInformation) {
        this.strInformation = strInformation;
    }

    public void setStrCaption(String strCaption) {
        this.strCaption = strCaption;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getStrCaption() {
        return strCaption;
    }

    public void setShowNum(String showNum) {
        this.showNum = showNum;
    }

    /**
     * Kept alongside the parcel constructor so instances can be created empty and filled by
     * setters.
     */
    public ECUInfo() {
    }

    /**
     * Reads strId, strInformation, strCaption, groupId and showNum in the order writeToParcel
     * writes them; reordering only one side swaps values between fields.
     */
    protected ECUInfo(Parcel in) {
        this.strId = in.readString();
        this.strInformation = in.readString();
        this.strCaption = in.readString();
        this.groupId = in.readString();
        this.showNum = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.strId);
        dest.writeString(this.strInformation);
        dest.writeString(this.strCaption);
        dest.writeString(this.groupId);
        dest.writeString(this.showNum);
    }

    /**
     * Required by Parcelable to recreate single objects and arrays from a parcel.
     */
    public static final Creator<ECUInfo> CREATOR = new Creator<ECUInfo>() {
        @Override
        public ECUInfo createFromParcel(Parcel source) {
            return new ECUInfo(source);
        }

        @Override
        public ECUInfo[] newArray(int size) {
            return new ECUInfo[size];
        }
    };
}
