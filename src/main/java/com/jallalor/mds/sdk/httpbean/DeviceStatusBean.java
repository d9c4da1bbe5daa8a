/*
 * One device serial with a boolean status; status reads as false when it was never set.
 */
package com.jallalor.mds.sdk.httpbean;

public class DeviceStatusBean {
    private String vciNum;
    private boolean status;

    public String getVciNum() {
        return vciNum;
    }

    public boolean isStatus() {
        return status;
    }
}
