/*
 * Points to one data stream by two strings, dsGroupId and dsId. Nothing here checks that either of
 * them exists.
 */
package com.jallalor.mds.sdk.xml.model;

public class SpeedMonitorId implements java.io.Serializable {
    private String dsGroupId;
    private String dsId;

    public void setDsGroupId(String dsGroupId) {
        this.dsGroupId = dsGroupId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    public String getDsGroupId() {
        return dsGroupId;
    }

    public String getDsId() {
        return dsId;
    }
}
