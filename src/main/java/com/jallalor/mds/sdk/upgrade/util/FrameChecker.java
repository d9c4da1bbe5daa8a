/*
 * Recognises fixed status frames by exact length and byte-for-byte comparison with constant
 * sequences. The alias methods return the same answers as the matchers they call, so a frame
 * matching isAppVersionFrame also counts as an error frame, and one matching isSdkVersionFrame
 * also counts as a NAK.
 */
package com.jallalor.mds.sdk.upgrade.util;

public class FrameChecker {

    public static boolean isSdkVersionFrame(byte[] frame, int length) {
        // length is tested first, so the short-circuit && reads no frame byte unless length is
        // exactly 5; the array must then hold at least five bytes.
        return length == 5
                && frame[0] == (byte) 0x00
                && frame[1] == (byte) 0x00
                && frame[2] == (byte) 0x05
                && frame[3] == (byte) 0x02
                && frame[4] == (byte) 0x07
                ;
    }

    public static boolean isAppVersionFrame(byte[] frame, int length) {
        return length == 5
                && frame[0] == (byte) 0x00
                && frame[1] == (byte) 0x00
                && frame[2] == (byte) 0x05
                && frame[3] == (byte) 0x01
                && frame[4] == (byte) 0x06
                ;
    }


    /**
     * The only six-byte pattern here, so it can never match the same frame as the five-byte
     * checks.
     */
    public static boolean isAckFrame(byte[] frame, int length) {
        return length == 6
                && frame[0] == (byte) 0x05
                && frame[1] == (byte) 0x00
                && frame[2] == (byte) 0x06
                && frame[3] == (byte) 0x4F
                && frame[4] == (byte) 0x4B
                && frame[5] == (byte) 0xA5
                ;
    }

    public static boolean isPingFrame(byte[] frame, int length) {
        return length == 5
                && frame[0] == (byte) 0x00
                && frame[1] == (byte) 0x00
                && frame[2] == (byte) 0x05
                && frame[3] == (byte) 0x00
                && frame[4] == (byte) 0x05
                ;
    }

    // The VCI's idle frame; BluetoothTransferClient skips it the same way.
    public static boolean isIgnoredFrame(byte[] frame, int length) {
        return isPingFrame(frame, length);
    }

    // BluetoothTransferClient reports this reply as a write error (status 7).
    public static boolean isErrorFrame(byte[] frame, int length) {
        return isAppVersionFrame(frame, length);
    }

    // The last of the VCI's status replies held here.
    public static boolean isNakFrame(byte[] frame, int length) {
        return isSdkVersionFrame(frame, length);
    }
}
