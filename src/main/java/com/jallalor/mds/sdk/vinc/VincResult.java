/*
 * Carries one VIN with its caption and can be sent between Android components as a Parcelable.
 */
package com.jallalor.mds.sdk.vinc;

import android.os.Parcel;
import android.os.Parcelable;

public class VincResult implements Parcelable {
    private String caption;

    public VincResult() {
    }

    private String vin;

    public String getCaption() {
        return caption;
    }

    public String getVin() {
        return vin;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }


    @Override
    public String toString() {
        return "VincResult{" +
                ", vin='" + vin + '\'' +
                ", caption='" + caption + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // vin is written before caption, and the Parcel constructor reads them back in this same
        // order, so the two must change together.
        dest.writeString(this.vin);
        dest.writeString(this.caption);
    }

    protected VincResult(Parcel in) {
        this.vin = in.readString();
        this.caption = in.readString();
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel through the protected
     * constructor, or make arrays of them.
     */
    public static final Creator<VincResult> CREATOR = new Creator<VincResult>() {
        @Override
        public VincResult createFromParcel(Parcel source) {
            return new VincResult(source);
        }

        @Override
        public VincResult[] newArray(int size) {
            return new VincResult[size];
        }
    };
}
