/*
 * Holds an app release, both as received from the update query and as passed between components
 * through a Parcel. Size, verify value and download address describe the whole APK. partCount and
 * the ClientPartInfo array describe a split download, where each part carries its own URL, size
 * and verify value. needUpdate is carried as received and exposed through isNeedUpdate.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new app version: the APK, its parts and verify value (MD5).
 */
public class ApkUpdateInfo implements Parcelable {

    private String name;

    private String versionName;

    /**
     * A numeric version kept beside the display string versionName.
     */
    private int version;

    private long size;

    private int partCount;

    private String verifyValue;

    private String downloadAddress;

    private ClientPartInfo[] clientPartInfoList;

    private boolean needUpdate;

    public ApkUpdateInfo() {
    }

    /**
     * Field order mirrors writeToParcel. The part array is read with ClientPartInfo.CREATOR, so
     * ClientPartInfo's own parcel layout is nested inside this one.
     */
    protected ApkUpdateInfo(Parcel in) {
        name = in.readString();
        versionName = in.readString();
        version = in.readInt();
        size = in.readLong();
        partCount = in.readInt();
        verifyValue = in.readString();
        downloadAddress = in.readString();
        // A null array written by writeTypedArray comes back as null, not as an empty array.
        clientPartInfoList = in.createTypedArray(ClientPartInfo.CREATOR);
        needUpdate = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getPartCount() {
        return partCount;
    }

    public String getVerifyValue() {
        return verifyValue;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public ClientPartInfo[] getClientPartInfoList() {
        return clientPartInfoList;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(versionName);
        dest.writeInt(version);
        dest.writeLong(size);
        dest.writeInt(partCount);
        dest.writeString(verifyValue);
        dest.writeString(downloadAddress);
        dest.writeTypedArray(clientPartInfoList, flags);
        // The boolean is written as a byte, and the constructor reads any nonzero byte as true.
        dest.writeByte(needUpdate ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ApkUpdateInfo> CREATOR = new Creator<ApkUpdateInfo>() {
        @Override
        public ApkUpdateInfo createFromParcel(Parcel source) {
            return new ApkUpdateInfo(source);
        }

        @Override
        public ApkUpdateInfo[] newArray(int size) {
            return new ApkUpdateInfo[size];
        }
    };
}
