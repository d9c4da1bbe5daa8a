/*
 * Decodes received frames. parseProgress checks for a 0xB1 header, rebuilds two 16-bit counters
 * with hexPairToInt, which renders the bytes through toHexByte and reassembles them with
 * bytesToInt, and turns the counters into a percentage.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.helper.log.android.Logger;

import java.util.Arrays;

public class ByteUtils {

    private static String toHexByte(byte b) {
        // The & 0xff stops sign extension, so byte -1 gives "FF" and byte 10 gives "0A" after
        // padding.
        String data = Integer.toHexString(b & 0xff);

        data = data.length() == 1 ? "0" + data : "" + data;
        return data.toUpperCase();
    }

    private static int hexPairToInt(byte[] buff, int hFrom,
                                    int hTo) {
        // Bytes 0x01 and 0x2C become the string "012C", and ConfigStore.hexStringToBytes converts
        // that back for a big-endian bytesToInt.
        return bytesToInt(ConfigStore.hexStringToBytes(toHexByte(buff[hFrom]) + toHexByte(buff[hTo])), false);
    }

    public static int parseProgress(byte[] buffer){
        // Returns -2 when byte 0 is not 0xB1 or the frame is shorter than 8 bytes, and -1 when
        // byte 2 is non-zero. Otherwise it returns touch * 100 / size with integer division, e.g.
        // size 200 and touch 50 give 25. An empty array throws on buffer[0], and size 0 throws
        // ArithmeticException.
        int per = -2;
        if ((buffer[0]&0xff) == 0xB1){
            if (buffer.length >= 3 && (buffer[2]&0xff) != 0)
                return -1;
            byte[] rightByte = new byte[buffer.length];
            System.arraycopy(buffer, 0, rightByte, 0, buffer.length);
            Logger.logInfo("TAG", "receiver - >"+ Arrays.toString(rightByte));
            Logger.logInfo("TAG", "帧头为："+Integer.toHexString(rightByte[0]&0xff));
            if (rightByte.length >= 8){
                    int size = hexPairToInt(rightByte, 3, 4);
                    int touch = hexPairToInt(rightByte, 5, 6);
                    Logger.logInfo("TAG", "ProgressContent - >" + size + "," + touch);
                    per = touch * 100 / size;
                }
        }
        return per;
    }

    public static int bytesToInt(byte[] bytes, boolean desc) {
        if (bytes == null) throw new IllegalArgumentException("byte array is null!");
        if (bytes.length > 4) throw new IllegalArgumentException("byte array size > 4 !");
        // Example {0x01, 0x02}: desc false gives 0x0102 = 258, desc true gives 0x0201 = 513; an
        // empty array gives 0.
        int result = 0;
        if (desc) {
            // 倒序
            for (int i = bytes.length - 1; i >= 0; i--) {
                result <<= 8;
                result |= bytes[i] & 0xff;
            }
        } else {
            for (byte aByte : bytes) {
                result <<= 8;
                result |= aByte & 0xff;
            }
        }
        return result;
    }
}
