/*
 * Reassembles device frames from chunks of any size and passes each complete frame to the
 * listener. State persists across calls, so a header or frame split over several chunks is
 * completed by later calls. The length field at bytes 1 and 2 counts the whole frame, including
 * the 3-byte header.
 */
package com.jallalor.mds.sdk.datatransfer;

/**
 * 数据帧接收器
 */

public class FrameReceiver {

    protected static final String TAG = "DataTransfer";
    protected IReceiveDataListener receiveDataListener;

    protected byte[] mReadData = new byte[1024];

    /**
     * Holds the frame being assembled; the same array is passed to the listener for every frame,
     * so a listener must use or copy it before the next frame is parsed.
     */
    protected byte[] dataBuffer = new byte[1024];
    protected int frameLen = 0;
    protected int readFrameLen = 0;
    protected int readHeadLen = 0;
    public static final int mMaxLength = 1024;

    public IReceiveDataListener getReceiveDataListener() {
        return receiveDataListener;
    }

    public synchronized void analyzeReceivedData(byte[] data, int length) {

        int analyzeIndex = 0;

        while (true) {

            //判断长度是否小于3
            if (readHeadLen < 3) {
                //读取不足3个字节
                if (3 - readHeadLen + analyzeIndex > length) {
                    // A header split across chunks is stored here and completed on the next call.
                    System.arraycopy(data, analyzeIndex, dataBuffer, readHeadLen, length - analyzeIndex);
                    readHeadLen += length - analyzeIndex;
                    readFrameLen = readHeadLen;
                    return;
                }

                // Once 3 header bytes exist, bytes 1 and 2 give a big-endian total length: 00 10
                // gives 16, so 13 payload bytes follow.
                System.arraycopy(data, analyzeIndex, dataBuffer, readHeadLen, 3 - readHeadLen);
                analyzeIndex += 3 - readHeadLen;
                readHeadLen = 3;
                readFrameLen = readHeadLen;


                //分析数据长度
                frameLen = (0xFF & dataBuffer[2]) | (0xFF00 & (dataBuffer[1] << 8));

                //判断数据长度
                if (frameLen <= 3 || frameLen > mMaxLength) {
                    // Lengths up to 3 or above 1024 reset all state and discard the rest of this
                    // chunk, so the next call starts a fresh header.
                    frameLen = 0;
                    readFrameLen = 0;
                    readHeadLen = 0;
                    //数据丢弃
                    return;
                }
            }

            //读取不足单帧长度
            if (analyzeIndex + frameLen - readFrameLen > length) {
                // Example: frameLen 16 with 10 bytes held needs 6 more; if fewer remain, they are
                // stored and parsing resumes on the next call.
                System.arraycopy(data, analyzeIndex, dataBuffer, readFrameLen, length - analyzeIndex);
                readFrameLen += length - analyzeIndex;
                return;
            }


            System.arraycopy(data, analyzeIndex, dataBuffer, readFrameLen, frameLen - readFrameLen);
            analyzeIndex += frameLen - readFrameLen;


            sendReceivedData(dataBuffer, frameLen);

            readFrameLen = 0;
            readHeadLen = 0;

            // Several frames in one chunk are emitted in order, looping until the chunk is used
            // up.
            if (analyzeIndex >= length) {
                return;
            }
        }
    }


    protected void resetReceivedData() {
        frameLen = 0;
        readFrameLen = 0;
        readHeadLen = 0;
    }

    protected void sendReceivedData(byte[] data, int length) {
        if (receiveDataListener != null) {
            receiveDataListener.receiveData(data, length);
        }
    }

    public void setReceiveDataListener(IReceiveDataListener listener) {
        receiveDataListener = listener;
    }
}
