/*
 * Display state of a scan result dialog: a flag that hides the dialog for the day, and the last
 * time it was shown. lastDisplayTime is a boxed Long, so it is null until set and must be checked
 * before unboxing.
 */
package com.jallalor.mds.sdk.httpbean;

public class ScanResultDialogShowTimeBean {
    private boolean todayNotShow;
    private Long lastDisplayTime;

    public boolean isTodayNotShow() {
        return todayNotShow;
    }

    public void setTodayNotShow(boolean todayNotShow) {
        this.todayNotShow = todayNotShow;
    }

    public Long getLastDisplayTime() {
        return lastDisplayTime;
    }

    public void setLastDisplayTime(Long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }
}
