// Stands in for FTDI's D2XX device. D2xxManager here never opens one, so this device is always
// closed: settings report failure, reads find nothing and writes send nothing.
package com.ftdi.j2xx;

public class FT_Device {

    FT_Device() {
    }

    public boolean isOpen() {
        return false;
    }

    public void close() {
    }

    public boolean setBitMode(byte mask, byte bitMode) {
        return false;
    }

    public boolean setBaudRate(int baudRate) {
        return false;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return false;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return false;
    }

    public boolean purge(byte flags) {
        return false;
    }

    public void restartInTask() {
    }

    public void stopInTask() {
    }

    public int getQueueStatus() {
        return 0;
    }

    public int read(byte[] data, int length) {
        return 0;
    }

    public boolean setLatencyTimer(byte latency) {
        return false;
    }

    public int write(byte[] data, int length) {
        return 0;
    }
}
