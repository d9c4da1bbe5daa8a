/*
 * Running state heartbeat carrying a state, a time, a check number and content text. The check
 * number can be set but has no getter, so it is only read by field access.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Running state heartbeat (JSON).
 */
public class DsRunningState {

    private int state;

    private long time;

    private String checkNum;

    private String content;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
