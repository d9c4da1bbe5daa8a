/*
 * Scan count of one series: the series id (set only) and its count.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * Scan count of one series (JSON).
 */
public class ScanSeriesCount {

    private int series;

    private int count;

    public void setSeries(int series) {
        this.series = series;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
