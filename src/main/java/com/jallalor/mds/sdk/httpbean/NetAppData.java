/*
 * One app package offered for download: its url, version number, minimum SDK version, description,
 * and file size held as a long.
 */
package com.jallalor.mds.sdk.httpbean;

public class NetAppData {
    private String url;
    private String versionnum;
    private String minsdkversionnum;
    private String description;
    private long filesize;

    public String getUrl() {
        return url;
    }

    public String getVersionnum() {
        return versionnum;
    }

    public String getMinsdkversionnum() {
        return minsdkversionnum;
    }

    public String getDescription() {
        return description;
    }

    public long getFilesize() {
        return filesize;
    }
}
