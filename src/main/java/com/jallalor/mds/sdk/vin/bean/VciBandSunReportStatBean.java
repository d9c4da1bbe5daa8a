/*
 * Holds the VCI report switch on top of the BaseRsp fields; data is false until it is set.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to the VCI band report query: data says whether the VCI reports.
 */
public class VciBandSunReportStatBean extends BaseRsp {

    private boolean data;

    public boolean getData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

}
