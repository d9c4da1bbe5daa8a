// Stands in for the native serial port (/dev/ttyS*, opened through JNI) of the built-in TPMS
// module. There is no such port here: opening one fails with an IOException, as on a device
// without it.
package com.jallalor.mds.sdk.tpms;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        throw new IOException("no serial port " + device.getPath());
    }

    public InputStream getInputStream() {
        return null;
    }

    public OutputStream getOutputStream() {
        return null;
    }
}
