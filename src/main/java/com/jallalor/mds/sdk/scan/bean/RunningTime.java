/*
 * Running time heartbeat with a time, a state and a no-upload time. The no-upload time has only a
 * setter.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Running time heartbeat (JSON).
 */
public class RunningTime {

    private long time;

    private int state;

    private long noUploadTime;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setNoUploadTime(long noUploadTime) {
        this.noUploadTime = noUploadTime;
    }

}
