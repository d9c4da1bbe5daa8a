/*
 * Holds one download's state as public fields that the table layer maps by their @Column names,
 * with tag as the key. The same object is also Java-serializable. speed and exception are
 * transient and carry no @Column, so they live only in memory.
 */
package com.jallalor.mds.sdk.okhttp.model;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

import java.io.Serializable;

/**
 * State of one download, kept in the "progress" table by tag. status: 0 none, 1 waiting,
 * 2 loading, 3 paused, 4 error, 5 finished, 6 unzipping, 8 network error, 11 downloaded
 * (before unzipping).
 */
@Table(name = "progress")
public class Progress implements Serializable {
    private static final long serialVersionUID = 6353658567594109891L;

    /**
     * status holds one of these values, and the numbers are not contiguous, so test for a named
     * constant rather than a numeric range.
     */
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;
    public static final int UNZIPPING = 6;
    public static final int NET_ERROR = 8;
    public static final int DOWNLOAD_FINISH = 11;

    /**
     * isId marks this as the row key, and autoGen false means no key is generated for it, so a tag
     * must be set before the object is stored.
     */
    @Column(name = "tag", isId = true, autoGen = false)
    public String tag;
    @Column(name = "url")
    public String url;
    @Column(name = "folder")
    public String folder;
    @Column(name = "filePath")
    public String filePath;
    @Column(name = "fileName")
    public String fileName;
    @Column(name = "fraction")
    public float fraction;
    @Column(name = "totalSize")
    public long totalSize;
    @Column(name = "currentSize")
    public long currentSize;
    public transient long speed;
    @Column(name = "status")
    public int status;
    @Column(name = "unzipPath")
    public String unzipPath;
    @Column(name = "unzipSize")
    public long unzipSize;
    @Column(name = "isNotUnzip")
    public int isNotUnzip;
    @Column(name = "md5")
    public String md5;
    @Column(name = "versionCode")
    public int versionCode;
    @Column(name = "fileVersion")
    public String fileVersion;
    @Column(name = "downloadTarget")
    public String downloadTarget;
    @Column(name = "country")
    public String country;
    @Column(name = "brand")
    public String brand;
    @Column(name = "lifeCycle")
    public int lifeCycle;
    @Column(name = "fileSecret")
    public String fileSecret;
    @Column(name = "blockIndex")
    public int blockIndex;
    @Column(name = "blockCount")
    public int blockCount;
    @Column(name = "blockSize")
    public long blockSize;
    @Column(name = "blockName")
    public String blockName;
    @Column(name = "blockMd5")
    public String blockMd5;
    @Column(name = "blockFilePath")
    public String blockFilePath;
    @Column(name = "extendDownloadStatus")
    public String extendDownloadStatus;
    /**
     * Holds the last failure of the download; like speed, it is null again after the object is
     * read back.
     */
    public transient Throwable exception;

    public String getUrl() {
        return url;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public void setExtendDownloadStatus(String extendDownloadStatus) {
        this.extendDownloadStatus = extendDownloadStatus;
    }

    @Override
    public String toString() {
        // Prints only the fields most useful in logs; the block, unzip and version fields are left
        // out.
        return "Progress{tag='" + tag + "', status=" + status + ", fraction=" + fraction
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize + ", filePath='" + filePath + "'}";
    }
}
