/*
 * One piece of a split download, held in ApkUpdateInfo's part array and parceled along with it
 * through CREATOR. The index gives the part's position, and url, size and verifyValue describe
 * that part alone.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of a split APK download.
 */
public class ClientPartInfo implements Parcelable {

    private int index;

    private String url;

    private long size;

    private String verifyValue;

    public ClientPartInfo() {
    }

    /**
     * Reads an int, a string, a long and a string in the order writeToParcel writes them. A
     * mismatch shifts every field after it.
     */
    protected ClientPartInfo(Parcel in) {
        index = in.readInt();
        url = in.readString();
        size = in.readLong();
        verifyValue = in.readString();
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVerifyValue() {
        return verifyValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeString(verifyValue);
    }

    /**
     * Used by ApkUpdateInfo's createTypedArray to rebuild each part of the array.
     */
    public static final Creator<ClientPartInfo> CREATOR = new Creator<ClientPartInfo>() {
        @Override
        public ClientPartInfo createFromParcel(Parcel source) {
            return new ClientPartInfo(source);
        }

        @Override
        public ClientPartInfo[] newArray(int size) {
            return new ClientPartInfo[size];
        }
    };
}
