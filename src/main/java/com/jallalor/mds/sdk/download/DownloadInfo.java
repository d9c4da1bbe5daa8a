/*
 * Plain bean with no logic or checks; each field is set and read independently. The target path is
 * where the unpacked files go, apart from the zip's own storage location, which this class does
 * not hold.
 */
package com.jallalor.mds.sdk.download;

/**
 * A menu archive to fetch: its URL, the zip name, the folder it unpacks to and the menu version
 * ("master&#second") it brings.
 */
public class DownloadInfo {
    private String downloadUrl;
    private String targetpath;
    private String menuVersion;
    private String zipname;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTargetpath() {
        return targetpath;
    }

    public void setTargetpath(String targetpath) {
        this.targetpath = targetpath;
    }

    public void setMenuVersion(String menuVersion) {
        this.menuVersion = menuVersion;
    }

    public String getZipname() {
        return zipname;
    }

    public void setZipname(String zipname) {
        this.zipname = zipname;
    }
}
