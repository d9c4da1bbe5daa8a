/*
 * Lets a data-receiving listener also show or hide the USB-disconnected prompt; UsbDataTransfer
 * calls these methods only when its listener implements this interface.
 */
package com.jallalor.mds.sdk.usb;

import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;

/**
 * ================================================================
 * 1.USB断开提示显示或隐藏
 * ================================================================
 */
public interface UsbDisconnectListener extends IReceiveDataListener {

    void showUsbDisconnectDialog();

    void closeUsbDisconnectDialog();
}
