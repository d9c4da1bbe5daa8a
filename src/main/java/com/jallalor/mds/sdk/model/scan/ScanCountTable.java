/*
 * Serializable counts: a total count, a brand number and a series number, together with a long id;
 * every field defaults to zero until its setter runs.
 */
package com.jallalor.mds.sdk.model.scan;

public class ScanCountTable implements java.io.Serializable {
    private int count;
    private long id;
    private int brandNum;
    private int seriesNum;

    public int getBrandNum() {
        return brandNum;
    }

    public int getSeriesNum() {
        return seriesNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBrandNum(int brandNum) {
        this.brandNum = brandNum;
    }

    public void setSeriesNum(int seriesNum) {
        this.seriesNum = seriesNum;
    }
}
