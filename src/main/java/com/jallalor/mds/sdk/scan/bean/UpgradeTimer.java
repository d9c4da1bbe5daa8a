/*
 * An upgrade strategy: int type, state, a time of day string and a list of week days. The week day
 * list has no setter, so it is null unless filled by field access.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.List;

/**
 * An upgrade strategy: type, state (1 on), time of day and week days.
 */
public class UpgradeTimer {

    private int type;

    /**
     * An int, so an absent value reads as 0 and the timer counts as not on.
     */
    private int state;

    private String time;

    private List<Integer> frequency;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Integer> getFrequency() {
        return frequency;
    }

}
