/*
 * Converts between bytes and hex text, and packs ints into four bytes. Every bytes-to-hex form
 * ends in toHexString and every hex-to-bytes form ends in hexStringToBytes. The other names only
 * forward, so a change to the text format belongs in those two. intToBytes and bytesToInt undo
 * each other, and subBytes and bytesToString slice and decode message bytes.
 */
package com.jallalor.mds.sdk.util3;

import java.nio.charset.StandardCharsets;

/**
 * Hex text and byte conversions of the VCI messages. Hex text is upper case without separators,
 * and multi-byte integers are big-endian.
 */
public class HexUtils {

    /**
     * Writes two digits per byte, starting at data[offset] for length bytes, so {0x0A, (byte)
     * 0xFF} gives "0AFF". A range past the end of the array throws ArrayIndexOutOfBoundsException.
     */
    public static String toHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // The mask keeps a negative byte from printing as a sign-extended int, so (byte) 0xFF
            // gives "FF", not "FFFFFFFF".
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] data, int offset, int length) {
        return toHexString(data, offset, length);
    }

    public static String bytesToHexString(byte[] data, int length) {
        return toHexString(data, 0, length);
    }

    public static String bytesToHexString(byte[] data) {
        return toHexString(data, 0, data.length);
    }

    public static String toHex(byte[] data) {
        return bytesToHexString(data);
    }

    public static String encode(byte[] data) {
        return bytesToHexString(data);
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * "0A1B" gives {0x0A, 0x1B}; an odd last digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Lower-case digits parse as well; a pair that is not hex throws
            // NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static byte[] hexToBytes(String hex) {
        return hexStringToBytes(hex);
    }

    /**
     * Four bytes, high byte first.
     */
    public static byte[] intToBytes(int value) {
        // 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * The four bytes at offset, high byte first (the reverse of intToBytes).
     */
    public static int bytesToInt(byte[] data, int offset) {
        // The masks stop the sign of each byte from spreading, so {0xFF, 0, 0, 0} gives
        // 0xFF000000, which is negative as an int.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    public static byte[] subBytes(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        // The result is a copy, so later changes to data do not reach it; an out-of-range slice
        // throws IndexOutOfBoundsException.
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
