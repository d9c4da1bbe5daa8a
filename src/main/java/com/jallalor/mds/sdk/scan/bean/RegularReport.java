/*
 * Holds the time of a regular report strategy as a long.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Regular report strategy: the report time.
 */
public class RegularReport {

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
