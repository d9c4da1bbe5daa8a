/*
 * One static 128-byte receive buffer and its fill count, shared by all callers. Socket reads are
 * appended, the frame at the front is inspected, and it is then dropped with consume or clear.
 */
package com.jallalor.mds.sdk.protocol2;

import java.util.Arrays;

/**
 * 常驻数据接收缓冲区
 */
public class ReceiveBuffer {
    /**
     * 常驻数据接收缓冲区
     */
    public static byte[] buffer = new byte[128];

    /** 常驻数据接收缓冲区大小 */
    public static int size = 0;

    /**
     * 追加字节到缓冲区
     * @param data 字节数组
     * @param len 字节数组长度
     */
    public static void append(byte[] data, int len) {
        int newSize = size + len;
        // An append that would go past 128 bytes is dropped entirely, leaving buffer and size
        // unchanged.
        if (newSize > 128)
            return;
        System.arraycopy(data, 0, buffer, size, len);
        size += len;
    }

    /**
     * 消费字节并移动缓冲区
     * @param count
     *            消费字节长度
     */
    public static void consume(int count) {
        // count must not exceed size. The remaining bytes move to index 0 of a fresh array; for
        // example, size 7 with count 5 leaves 2 bytes at indices 0 and 1.
        size -= count;
        if (size == 0) {
            Arrays.fill(buffer, (byte) 0);
            return;
        }
        byte[] newBuffer = new byte[128];
        Arrays.fill(newBuffer, (byte) 0);
        System.arraycopy(buffer, count, newBuffer, 0, size);
        buffer = newBuffer;
    }

    /** 清空缓冲区 */
    public static void clear() {
        Arrays.fill(buffer, (byte) 0);
        size = 0;
    }
}
