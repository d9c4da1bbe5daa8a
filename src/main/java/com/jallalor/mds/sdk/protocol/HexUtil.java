/*
 * Parses hex text into a Vector of bytes, two digits at a time.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

/**
 * Hex text helpers for protocol data.
 */
public class HexUtil {

    // "0A 1b" or "0A1B" gives the bytes 0x0A, 0x1B; blanks are skipped, an odd last digit is dropped.
    public static Vector<Byte> hexToByteVector(String hex) {
        Vector<Byte> bytes = new Vector<Byte>();
        if (hex == null) {
            return bytes;
        }
        String text = hex.replaceAll("\\s", "");
        for (int i = 0; i + 1 < text.length(); i += 2) {
            // Values above 0x7F wrap to negative bytes, so FF gives -1. A non-hex digit throws
            // NumberFormatException.
            bytes.add((byte) Integer.parseInt(text.substring(i, i + 2), 16));
        }
        return bytes;
    }
}
