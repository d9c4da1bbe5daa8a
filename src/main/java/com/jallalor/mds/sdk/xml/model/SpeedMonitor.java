/*
 * Pairs a scanMenuId with a list of SpeedMonitorId entries, each naming a dsGroupId and a dsId.
 * FunctionList holds one of these as speedMonitor.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.List;

public class SpeedMonitor implements java.io.Serializable {
    private String scanMenuId;
    private List<SpeedMonitorId> speedMonitorIdList;

    public List<SpeedMonitorId> getSpeedMonitorIdList() {
        return speedMonitorIdList;
    }

    public void setScanMenuId(String scanMenuId) {
        this.scanMenuId = scanMenuId;
    }

    public void setSpeedMonitorIdList(List<SpeedMonitorId> speedMonitorIdList) {
        this.speedMonitorIdList = speedMonitorIdList;
    }

    public String getScanMenuId() {
        return scanMenuId;
    }
}
