/*
 * Fixed 100 KiB byte FIFO whose writer and reader may be different threads, with every method
 * holding one ReentrantLock. Writes wrap from the end of the array to the start, and reads succeed
 * only when the full requested count is present. clear discards everything by resetting both
 * indices.
 */
package com.jallalor.mds.sdk.datatransfer;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RingBuffer {
    /**
     * Capacity 102400 bytes; dataLength counts unread bytes and both indices stay below the
     * capacity.
     */
    private byte[] buffer = new byte[100 * 1024];
    // 缓冲区数据长度
    private int dataLength;
    // 读索引
    private int readIndex;
    // 写索引
    private int writeIndex;
    // 并发锁
    private final Lock lock = new ReentrantLock();

    public RingBuffer() {
        lock.newCondition();
        lock.newCondition();
        writeIndex = 0;
        readIndex = 0;
        dataLength = 0;
    }

    /**
     * write()
     * 描    述：将data写入环形缓冲区
     **/
    public void write(byte[] data, int offset, int writeLength) {

        lock.lock();

        try {

            //缓冲区剩余长度
            int remain = 100 * 1024 - dataLength;
            // A write that does not fit is dropped whole, with no error, leaving existing data
            // untouched.
            if (remain < writeLength) {
                //可用缓冲区不足
                return;
            }
            // Wrap example: writeIndex 102000 and 1000 bytes put 400 at the end and 600 at the
            // start, leaving writeIndex 600; an exact fit to the end leaves writeIndex 0.
            if (writeIndex + writeLength >= 100 * 1024) {
                //预留缓冲区不足
                System.arraycopy(data, offset, buffer, writeIndex, 100 * 1024 - writeIndex);
                System.arraycopy(data, offset + 100 * 1024 - writeIndex, buffer, 0, writeLength - (100 * 1024 - writeIndex));
                writeIndex = writeIndex + writeLength - 100 * 1024;
            } else {

                System.arraycopy(data, offset, buffer, writeIndex, writeLength);
                writeIndex += writeLength;
            }
            dataLength += writeLength;
        } finally {
            lock.unlock();
        }
    }

    /**
     * clear()
     * 描    述：清空环形缓冲区
     **/
    public void clear() {

        lock.lock();

        try {
            //缓冲区数据长度
            dataLength = 0;
            //写索引
            writeIndex = 0;
            //读索引
            readIndex = 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * read()
     * 描    述：从环形缓冲区中读出dataSize个字节的数据，并返回读到的数据
     **/
    public byte[] read(int dataSize) {

        lock.lock();

        try {
            byte[] data = null;
            // Returning null without consuming anything lets a caller poll until the whole count
            // is buffered.
            if (dataLength < dataSize) {
                return null;
            }
            //读取部分可用数据
            else if (readIndex + dataSize >= 100 * 1024) {

                // Same split as write: readIndex 102300 reading 200 takes 100 from the end and 100
                // from the start, leaving readIndex 100.
                data = new byte[dataSize];
                //从读索引到尾部的数据
                System.arraycopy(buffer, readIndex, data, 0, 100 * 1024 - readIndex);

                //从头至写索引的数据
                System.arraycopy(buffer, 0, data, 100 * 1024 - readIndex, dataSize - (100 * 1024 - readIndex));

                //重置读索引
                readIndex = readIndex + dataSize - 100 * 1024;
            } else {

                data = Arrays.copyOfRange(buffer, readIndex, readIndex + dataSize);
                //修改读索引
                readIndex += dataSize;
            }
            //重置数据长度
            dataLength -= dataSize;

            return data;

        } finally {
            lock.unlock();
        }
    }
}
