/*
 * Device software response: a result code, a version, and separate lists of SDK packages
 * (NetSdkData) and app packages (NetAppData).
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class NetDeviceDataBean {
    private String resultcode;
    private String version;
    private List<NetSdkData> sdkdata;
    private List<NetAppData> appdata;

    public String getResultcode() {
        return resultcode;
    }

    public String getVersion() {
        return version;
    }

    public List<NetSdkData> getSdkdata() {
        return sdkdata;
    }

    public List<NetAppData> getAppdata() {
        return appdata;
    }
}
