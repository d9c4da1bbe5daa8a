/*
 * Serializable bean; DeviceDownloadHelper reads downloadurl as the download key, URLVer as the
 * save path, fileLength for the total size, and BINType with the version fields for the firmware
 * record.
 */
package com.jallalor.mds.sdk.device.download;

import com.jallalor.mds.sdk.okhttp.model.Progress;

import java.io.Serializable;

/**
 * One VCI firmware file (BINType "SDK" or "APP") offered by the server: where to fetch it, where it
 * is stored (URLVer) and the versions it is for.
 */
public class DeviceItem implements Serializable {
    /**
     * Key of the download task and of the stored progress record.
     */
    private String downloadurl;
    private String SDKBINVer;
    private String APPBINVer;
    private String PCBVer;
    private String description;
    /**
     * Expected size in bytes, summed as the total in aggregate progress.
     */
    private long fileLength;
    /**
     * Full local file path; its parent folder and last part become the task's save location.
     */
    private String URLVer;
    /**
     * "SDK" selects SDKBINVer and PCBVer for the firmware record; any other value selects
     * APPBINVer and SDKBINVer.
     */
    private String BINType;
    private String fileName;
    /**
     * Transient, so it is not serialized; an item read back from a stream has null progress until
     * set again.
     */
    private transient Progress progress;

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getSDKBINVer() {
        return SDKBINVer;
    }

    public void setSDKBINVer(String SDKBINVer) {
        this.SDKBINVer = SDKBINVer;
    }

    public String getAPPBINVer() {
        return APPBINVer;
    }

    public void setAPPBINVer(String APPBINVer) {
        this.APPBINVer = APPBINVer;
    }

    public String getPCBVer() {
        return PCBVer;
    }

    public void setPCBVer(String PCBVer) {
        this.PCBVer = PCBVer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getURLVer() {
        return URLVer;
    }

    public void setURLVer(String URLVer) {
        this.URLVer = URLVer;
    }

    public String getBINType() {
        return BINType;
    }

    public void setBINType(String BINType) {
        this.BINType = BINType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
