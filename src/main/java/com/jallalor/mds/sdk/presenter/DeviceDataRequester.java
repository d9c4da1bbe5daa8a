/*
 * Requests device data from a URL for a given VIN string.
 */
package com.jallalor.mds.sdk.presenter;

public interface DeviceDataRequester {
    void loadDeviceData(String url, String deviceVin);
}
