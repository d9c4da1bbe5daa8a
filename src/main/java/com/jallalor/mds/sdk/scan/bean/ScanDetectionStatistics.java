/*
 * Scan statistics heartbeat: total count, an error count and per-brand counts. Only the brand list
 * has a getter.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.List;

/**
 * Scan statistics heartbeat (JSON).
 */
public class ScanDetectionStatistics {

    private int total;

    private int vciSeriesActiveError;

    private List<ScanBrandCount> brand;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setVciSeriesActiveError(int vciSeriesActiveError) {
        this.vciSeriesActiveError = vciSeriesActiveError;
    }

    public List<ScanBrandCount> getBrand() {
        return brand;
    }

    public void setBrand(List<ScanBrandCount> brand) {
        this.brand = brand;
    }

}
