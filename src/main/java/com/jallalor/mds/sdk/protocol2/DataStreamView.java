/*
 * Computes a byte-sum checksum over a whole buffer in one pass; null data throws.
 */
package com.jallalor.mds.sdk.protocol2;

/**
 * The 4-byte chksum of a file sent to the VCI: the sum of all bytes, high byte first.
 */
public class DataStreamView {

    public static byte[] checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            // The & 0xFF reads 0xFF as 255, not -1, so {0x01, 0xFF} sums to 256 and gives 00 00 01
            // 00.
            sum += b & 0xFF;
        }
        return new byte[] { (byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum };
    }
}
