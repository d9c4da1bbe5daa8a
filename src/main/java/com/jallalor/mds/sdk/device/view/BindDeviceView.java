/*
 * View contract for binding a device: it supplies the check code, bind state and VIN, and is told
 * when binding is requested and finished.
 */
package com.jallalor.mds.sdk.device.view;

import com.jallalor.mds.sdk.httpbean.BindDeviceBean;

public interface BindDeviceView extends DeviceBaseView {
    String getCheckCode();

    int getBindState();

    String getVin();

    void bindDevice(BindDeviceBean bindDeviceBean);

    void onBindFinished();
}
