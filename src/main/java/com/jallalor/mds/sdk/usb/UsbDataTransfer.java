/*
 * A singleton that moves bytes between the app and an FTDI USB-serial device through the D2xx
 * library. It uses the transferThread, isRunning flag, mReadData buffer and receiveDataListener it
 * inherits from StreamTransfer. init must be called first: it stores the context and listener,
 * obtains the D2xxManager, registers a receiver for USB attach and detach broadcasts, and counts
 * devices. refreshDevice then opens device 0, configures it at 115200 baud and selects the read
 * mode; readDataFromDevice and sendDataToDevice move data while the port is open. On detach the
 * receiver marks the device closed, stops the thread, closes the port and may ask the listener to
 * show a disconnect dialog.
 */
package com.jallalor.mds.sdk.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.datatransfer.StreamTransfer;

/**
 * USB数据通讯
 */
public class UsbDataTransfer extends StreamTransfer {

    private static UsbDataTransfer instance;
    //UART设备管理类
    private D2xxManager uartManager;
    //UART设备
    private FT_Device uartDevice = null;
    /**
     * No method here changes it, so setupReadMode takes the async branch.
     */
    private boolean useAsyncMode = true;
    /**
     * Stays -1 until the first count; connectDevice treats any value of 0 or less as no device.
     */
    private int deviceCount = -1;
    /**
     * Set by init. The receiver and refreshDevice ignore calls until then, because uartManager and
     * appContext are unset before it.
     */
    private boolean initialized = false;
    private boolean deviceOpened = false;
    /**
     * Set by the broadcasts; it lets refreshDevice try to connect even when the last count was 0.
     */
    private boolean usbAttached = false;
    private boolean loggingEnabled = false;
    private Context appContext;

    private void registerUsbReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);//USB已插入广播
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);//USB拔出广播
        intentFilter.setPriority(500);
        context.registerReceiver(usbReceiver, intentFilter);
    }

    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!initialized) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { // 卸载
                Log.i("DataTransfer", "usb onReceive: 设备被移除");
                // Clearing deviceOpened before closing lets a later refreshDevice call reconnect.
                setDeviceOpened(false);
                setUsbAttached(false);
                closeUart();

                // Only listeners that also implement UsbDisconnectListener are asked to show the
                // dialog.
                if (receiveDataListener != null && receiveDataListener instanceof UsbDisconnectListener) {
                    ((UsbDisconnectListener) receiveDataListener).showUsbDisconnectDialog();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.i("DataTransfer", "usb onReceive: 设备插入");
                // An attach only recounts and sets the flag; the port is opened later by
                // refreshDevice.
                countDevices();
                setUsbAttached(true);
            }
        }
    };

    //打开串口
    private void openUart(int index) {
        // Opens the device at index, and a reopen of a device already held runs under its monitor.
        // If openByIndex returns null or the port is not open, deviceOpened stays false.
        if (uartDevice == null) {
            //打开失败时返回null
            uartDevice = uartManager.openByIndex(appContext, index);
        } else {
            synchronized (uartDevice) {
                uartDevice = uartManager.openByIndex(appContext, index);
            }
        }
        if (uartDevice == null) {
            setDeviceOpened(false);
            return;
        }
        boolean openResult = uartDevice.isOpen();
        if (openResult) {
            setDeviceOpened(true);
        } else {
            setDeviceOpened(false);
        }
    }

    /**
     * 连接USB设备开启通讯
     */
    private void connectDevice() {
        // Only index 0 is opened, even when several devices are counted.
        if (deviceCount > 0) {
            Logger.e("DataTransfer", "usb connectUSBUartDevice()==>>: USB 设备插入个数为:" + deviceCount);
            openUart(0);
            // Stops here when opening failed, which skips configuration and the read-mode setup.
            if (uartDevice == null) {
                return;
            }
            configurePort();
            setupReadMode();
        } else {
            Logger.e("DataTransfer", "usb connectUSBUartDevice()==>>: USB 设备没有插入");
            deviceOpened = false;
        }
    }

    //关闭串口
    private synchronized void closeUart() {
        // This method and readDataFromDevice are both synchronized on the instance, so a read in
        // progress finishes before closing begins. The thread is stopped first so no new read
        // starts; a 10 ms pause separates the two steps.
        stop();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (uartDevice != null) {
            synchronized (uartDevice) {
                if (true == uartDevice.isOpen()) {
                    uartDevice.close();
                }
                // Clearing the field makes later reads return 0 and later sends return false.
                uartDevice = null;
            }
        }
    }

    //配置端口参数
    private void configurePort() {
        // Returns without configuring when the port is not open.
        if (!uartDevice.isOpen())
            return;
        byte stopBit = 0;//设置停止位 停止位为0代表1bit停止位
        byte dataBit = 8;//设置数据位大小为8，当前版本只有此参数有效，不管设置多少都是8bits数据位
        byte parity = 0;//设置校验位 校验位为0代表无校验
        byte flowControl = 0;//设置流控 流控位为0代表没有硬件流控
        uartDevice.setBitMode(stopBit, parity);
        uartDevice.setBaudRate(115200);
        uartDevice.setDataCharacteristics(dataBit, parity, flowControl);
        uartDevice.setFlowControl((short) 0, (byte) 0x0b, (byte) 0x0d);
    }

    private void countDevices() {
        deviceCount = uartManager.createDeviceInfoList(appContext);
    }

    //设置异步或同步模式
    private void setupReadMode() {
        // In async mode the receive buffer is purged and the library's input task restarted;
        // otherwise the input task is stopped.
        if (useAsyncMode) {
            uartDevice.purge((byte) 2);
            uartDevice.restartInTask();
        } else {
            uartDevice.stopInTask();
        }
    }

    public static UsbDataTransfer getInstance() {
        if (null == instance) {
            synchronized (UsbDataTransfer.class) {
                instance = new UsbDataTransfer();
            }
        }
        return instance;
    }

    private void setUsbAttached(boolean attached) {
        this.usbAttached = attached;
    }

    private synchronized void setDeviceOpened(boolean opened) {
        this.deviceOpened = opened;
    }

    public void refreshDevice() {
        if (!initialized) {
            return;
        }
        // Recounts the devices on every call, but connects only when the port is not already open.
        // For example, with a count of 0 and the attached flag true, connectDevice runs, logs that
        // no device is inserted and leaves deviceOpened false.
        deviceCount = uartManager.createDeviceInfoList(appContext);
        if (deviceCount > 0 || usbAttached) {
            if (!deviceOpened) {
                connectDevice();
            }
        }
    }

    /**
     * Called from the disconnect dialog's button; it reaches the listener only if the listener
     * implements UsbDisconnectListener.
     */
    public void hideDisconnectDialog() {
        if (receiveDataListener != null && receiveDataListener instanceof UsbDisconnectListener) {
            ((UsbDisconnectListener) receiveDataListener).closeUsbDisconnectDialog();
        }
    }

    public void init(Context context, IReceiveDataListener listener) {
        this.initialized = true;
        this.appContext = context;
        this.receiveDataListener = listener;

        //初始化UART管理类
        try {
            // On a D2xxException the error is printed and init carries on with the receiver
            // registration and device count.
            this.uartManager = D2xxManager.getInstance(context);
        } catch (D2xxManager.D2xxException e) {
            e.printStackTrace();
        }


        registerUsbReceiver(context);
        countDevices();
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Override
    protected synchronized int readDataFromDevice() {
        if (uartDevice == null) {
            return 0;
        } else {
            int retSize = 0;
            try {
                // Returns the number of bytes read into mReadData, capped at 1024 per call. It
                // returns 0 when there is no device or nothing is queued, and -1 after reporting
                // an exception through readDataError. For example, with 3000 bytes queued one call
                // reads 1024 and the rest wait for later calls.
                retSize = uartDevice.getQueueStatus();//获取接收缓冲区的数据大小
                if (retSize > 0) {
                    if (retSize > 1024) {
                        retSize = 1024;
                    }
                    uartDevice.read(mReadData, retSize);
                }
                return retSize;
            } catch (Exception e) {
                readDataError(e);
                return -1;
            }
        }
    }

    public synchronized boolean isDeviceOpened() {
        return deviceOpened;
    }

    @Override
    public boolean sendDataToDevice(byte[] sendDataBuffer, int sendLength) {
        Log.i("DataTransfer", "usb device sendDataToDevice: " + UsbUtils.bytesToHex(sendDataBuffer, sendLength));
        // Returns false without writing when there is no open device; the latency timer is set
        // before each write.
        if (uartDevice != null && uartDevice.isOpen() == true) {
            uartDevice.setLatencyTimer((byte) 0x10);
            uartDevice.write(sendDataBuffer, sendLength);
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        // Clears the running flag and interrupts the thread, but leaves the port open.
        isRunning = false;
        if (transferThread != null) {
            transferThread.interrupt();
        }
        transferThread = null;
    }

    public void sendMessage(byte[] sendDataBuffer, int sendLength) {

        Logger.e("DataTransfer", "usb sendMessage: " + UsbUtils.bytesToHex(sendDataBuffer, sendLength));
        // The boolean result is discarded, so callers cannot tell whether the bytes were written.
        sendDataToDevice(sendDataBuffer, sendLength);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
