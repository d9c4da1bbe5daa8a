/*
 * Write-only holder for one unfinished ready-state item: its no, indicator description, other
 * indicator description and ready status. Each stays an empty string until its setter runs, and
 * the class offers no getters.
 */
package com.jallalor.mds.sdk.obdproject.anche.bean;

/**
 * One ready-state item that is not complete.
 */
public class AnCheReadyStatusUndone {
    private String no = "";
    private String indicatorDescription = "";
    private String otherIndicatorDescription = "";
    private String readyStatus = "";

    public void setNo(String no) {
        this.no = no;
    }

    public void setIndicatorDescription(String indicatorDescription) {
        this.indicatorDescription = indicatorDescription;
    }

    public void setOtherIndicatorDescription(String otherIndicatorDescription) {
        this.otherIndicatorDescription = otherIndicatorDescription;
    }

    public void setReadyStatus(String readyStatus) {
        this.readyStatus = readyStatus;
    }
}
