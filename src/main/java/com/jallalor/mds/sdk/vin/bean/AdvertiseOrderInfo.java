/*
 * Serves as a row of the advertise_order table through its Column annotations and as a Parcelable
 * that passes an advertisement between components. The stored file path is the primary key, so
 * there is one row per stored picture. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.jallalor.mds.sdk.vin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * An advertisement the server shows on the splash screen, and where its picture is stored.
 */
@Table(name = "advertise_order")
public class AdvertiseOrderInfo implements Parcelable {

    /**
     * The primary key is supplied by the caller and not generated, so it must be set before the
     * row is saved, and another advertisement with the same path targets the same row.
     */
    @Column(name = "file_path", isId = true, autoGen = false)
    private String filePath;

    @Column(name = "name")
    private String name;

    @Column(name = "content")
    private String content;

    @Column(name = "hyperlink")
    private String hyperlink;

    /**
     * Stored as an int column, and 0 for a newly built object.
     */
    @Column(name = "exposure_count")
    private int exposureCount;

    @Column(name = "file_type")
    private String fileType;

    @Column(name = "download_dest_dir")
    private String downloadDestDir;

    public AdvertiseOrderInfo() {
    }

    /**
     * Reads the seven fields in the order writeToParcel writes them, so a new field must be added
     * at the same position in both methods.
     */
    protected AdvertiseOrderInfo(Parcel in) {
        filePath = in.readString();
        name = in.readString();
        content = in.readString();
        hyperlink = in.readString();
        exposureCount = in.readInt();
        fileType = in.readString();
        downloadDestDir = in.readString();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public int getExposureCount() {
        return exposureCount;
    }

    public void setExposureCount(int exposureCount) {
        this.exposureCount = exposureCount;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDownloadDestDir() {
        return downloadDestDir;
    }

    public void setDownloadDestDir(String downloadDestDir) {
        this.downloadDestDir = downloadDestDir;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(hyperlink);
        // The only int among the strings, so its position must line up with the readInt in the
        // constructor.
        dest.writeInt(exposureCount);
        dest.writeString(fileType);
        dest.writeString(downloadDestDir);
    }

    public static final Creator<AdvertiseOrderInfo> CREATOR = new Creator<AdvertiseOrderInfo>() {
        @Override
        public AdvertiseOrderInfo createFromParcel(Parcel source) {
            return new AdvertiseOrderInfo(source);
        }

        @Override
        public AdvertiseOrderInfo[] newArray(int size) {
            return new AdvertiseOrderInfo[size];
        }
    };
}
