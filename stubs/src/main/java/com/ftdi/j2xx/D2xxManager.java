// Stands in for FTDI's D2XX USB serial driver manager. No FTDI adapter is attached here: the
// device list is empty and opening a device gives null.
package com.ftdi.j2xx;

import android.content.Context;

import java.io.IOException;

public class D2xxManager {

    public static class D2xxException extends IOException {
        public D2xxException(String message) {
            super(message);
        }
    }

    private static D2xxManager instance;

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    public int createDeviceInfoList(Context context) {
        return 0;
    }

    public FT_Device openByIndex(Context context, int index) {
        return null;
    }
}
