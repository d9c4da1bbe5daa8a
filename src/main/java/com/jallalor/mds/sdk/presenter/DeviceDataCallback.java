/*
 * Single callback that hands over a code string and a version string.
 */
package com.jallalor.mds.sdk.presenter;

public interface DeviceDataCallback {
    void onDeviceDataLoaded(String code, String version);
}
