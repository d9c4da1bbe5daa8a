/*
 * Model of one VIN database package in a download list: brand, description, icon path, sort
 * letter, version, lifecycle value, download progress and route version info. It implements
 * Parcelable by hand. writeToParcel writes the eight fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.jallalor.mds.sdk.httpbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;

/** Parcelable, as UpgradeManagerFragment hands the list to UpdateVinDbActivity in a Bundle. */
public class DownloadVinDbData implements Parcelable {
    private String brandName;
    private String desc;
    private String iconPath;
    private String sortLetter;
    private String maxver;
    private int lifecycle;
    private Progress progress;
    private RouteVersionInfo routeInfo;

    public DownloadVinDbData() {
    }

    /**
     * Each read must match writeToParcel in order and type. Adding or moving a field on only one
     * side shifts every later value and corrupts the object that is read back.
     */
    protected DownloadVinDbData(Parcel in) {
        brandName = in.readString();
        desc = in.readString();
        iconPath = in.readString();
        sortLetter = in.readString();
        maxver = in.readString();
        lifecycle = in.readInt();
        // Progress travels through Java serialization, so it must stay Serializable; a null
        // written by writeSerializable reads back as null.
        progress = (Progress) in.readSerializable();
        // RouteVersionInfo's own class loader is passed so the Parcelable class can be found when
        // the parcel is read.
        routeInfo = in.readParcelable(RouteVersionInfo.class.getClassLoader());
    }

    public static final Creator<DownloadVinDbData> CREATOR = new Creator<DownloadVinDbData>() {
        @Override
        public DownloadVinDbData createFromParcel(Parcel in) {
            return new DownloadVinDbData(in);
        }

        @Override
        public DownloadVinDbData[] newArray(int size) {
            return new DownloadVinDbData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeString(desc);
        dest.writeString(iconPath);
        dest.writeString(sortLetter);
        dest.writeString(maxver);
        dest.writeInt(lifecycle);
        dest.writeSerializable(progress);
        dest.writeParcelable(routeInfo, flags);
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public void setMaxver(String maxver) {
        this.maxver = maxver;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public RouteVersionInfo getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteVersionInfo routeInfo) {
        this.routeInfo = routeInfo;
    }
}
