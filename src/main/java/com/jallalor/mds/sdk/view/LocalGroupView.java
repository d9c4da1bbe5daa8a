/*
 * The view side of the device list request: it supplies a Dialog and takes back a result code, a
 * version text and the DeviceItem list.
 */
package com.jallalor.mds.sdk.view;

import android.app.Dialog;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.device.download.DeviceItem;

import java.util.List;

/**
 * Receives the device list fetched from the server.
 */
public interface LocalGroupView extends BaseView {

    Dialog getHttpRequestProgress();

    /**
     * Implementations need only this method, because onDeviceDataResult passes its three arguments
     * here unchanged.
     */
    void onDeviceListResult(String resultCode, String version, List<DeviceItem> items);

    /**
     * The presenter reports under this name; it is the same result.
     */
    default void onDeviceDataResult(String resultCode, String version, List<DeviceItem> items) {
        onDeviceListResult(resultCode, version, items);
    }
}
