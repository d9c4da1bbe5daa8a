/*
 * Groups scan counts of one brand, an int id, by series.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.List;

/**
 * Scan count of one brand, by series (JSON).
 */
public class ScanBrandCount {

    private int brand;

    /**
     * One ScanSeriesCount per series; null until set.
     */
    private List<ScanSeriesCount> count;

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public List<ScanSeriesCount> getCount() {
        return count;
    }

    public void setCount(List<ScanSeriesCount> count) {
        this.count = count;
    }

}
