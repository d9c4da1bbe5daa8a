/*
 * Response holding a result string and the bound DeviceBean, read through getters only.
 */
package com.jallalor.mds.sdk.httpbean;

public class BindDeviceBean {
    private String result;
    private DeviceBean data;

    public String getResult() {
        return result;
    }

    public DeviceBean getData() {
        return data;
    }
}
