/*
 * One SDK package offered for download: its url, version number, pcbversionnum, description, and
 * file size held as a long.
 */
package com.jallalor.mds.sdk.httpbean;

public class NetSdkData {
    private String url;
    private String versionnum;
    private String pcbversionnum;
    private String description;
    private long filesize;

    public String getUrl() {
        return url;
    }

    public String getVersionnum() {
        return versionnum;
    }

    public String getPcbversionnum() {
        return pcbversionnum;
    }

    public String getDescription() {
        return description;
    }

    public long getFilesize() {
        return filesize;
    }
}
