/*
 * One scan in a secure report: a status string, a duration and the systems read, each as an
 * ActivateInfo.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.List;

/**
 * One scan of a secure report (JSON): speed condition status, duration and systems read.
 */
public class DiagnoseData {

    private String status;

    private long duration;

    /**
     * Null until set; the setter keeps the caller's list, so later changes to that list show here.
     */
    private List<ActivateInfo> activateInfoList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<ActivateInfo> getActivateInfoList() {
        return activateInfoList;
    }

    public void setActivateInfoList(List<ActivateInfo> activateInfoList) {
        this.activateInfoList = activateInfoList;
    }

}
