/*
 * A Parcelable of the user's OBD scan choice, protocol and vehicle strings, read and written in
 * that order.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user chose for an OBD scan: protocol and vehicle.
 */
public class UserSelectionObdInfo implements Parcelable {

    /**
     * Has no getter or setter, so it is only filled from a parcel.
     */
    private String protocol;

    private String vehicle;

    public UserSelectionObdInfo() {
    }

    /**
     * Reads protocol then vehicle, the order writeToParcel writes them.
     */
    protected UserSelectionObdInfo(Parcel in) {
        protocol = in.readString();
        vehicle = in.readString();
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(protocol);
        dest.writeString(vehicle);
    }

    /**
     * Android rebuilds instances and arrays through this CREATOR.
     */
    public static final Creator<UserSelectionObdInfo> CREATOR = new Creator<UserSelectionObdInfo>() {
        @Override
        public UserSelectionObdInfo createFromParcel(Parcel source) {
            return new UserSelectionObdInfo(source);
        }

        @Override
        public UserSelectionObdInfo[] newArray(int size) {
            return new UserSelectionObdInfo[size];
        }
    };
}
