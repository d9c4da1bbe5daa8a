/*
 * A device view that gets a VciDevice to display through two separate display callbacks.
 */
package com.jallalor.mds.sdk.device.view;

import com.jallalor.mds.sdk.httpbean.VciDevice;

public interface VciDeviceView extends DeviceBaseView {
    void showDeviceDetail(VciDevice deviceDetail);

    void showDevice(VciDevice deviceDetail);
}
