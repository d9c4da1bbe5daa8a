/*
 * Runs a worker thread that polls an InputStream about every millisecond, reading up to 1024 bytes
 * at a time, and writes sends to an OutputStream. In normal mode each chunk goes through the
 * inherited frame parser. In Ymodem mode raw chunks go straight to the listener unparsed,
 * regardless of isStart. isStart pauses reading in normal mode without ending the thread, while
 * stop or a read error ends the loop.
 */
package com.jallalor.mds.sdk.datatransfer;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTransfer extends FrameReceiver implements Runnable, TransferController {

    protected boolean isRunning = false;
    protected boolean isStart = true;

    protected InputStream inStream;
    protected OutputStream outStream;

    protected Thread transferThread;

    protected boolean isYmodem = false;

    /**
     * Shadows the parent's array; bytes read from the stream land here before parsing or delivery.
     */
    protected byte[] mReadData = new byte[1024];

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * A read exception stops the loop and clears isStart, so reading resumes only after start is
     * called again.
     */
    protected void readDataError(Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        isRunning = false;
        isStart = false;
    }

    protected int readDataFromDevice() {
        try {
            // -1 means no stream or a failed read; 0 means nothing is available yet.
            synchronized (this) {
                if (inStream == null) {
                    return -1;
                }
                int length = inStream.available();
                if (length > 0) {
                    if (length > 1024) {
                        length = 1024;
                    }
                    inStream.read(mReadData,0,length);
                }
                return length;
            }
        } catch (Exception e) {
            readDataError(e);
        }
        return -1;
    }

    protected void resetReceivedData() {
        frameLen = 0;
        readFrameLen = 0;
        readHeadLen = 0;
    }

    public IReceiveDataListener getReceiveDataListener() {
        return receiveDataListener;
    }

    @Override
    public void run() {
        Looper.prepare();
        resetReceivedData();
        // isRunning becomes true only once the thread runs, so isRunning() can still be false
        // right after start returns.
        isRunning = true;
        int readLen;
        while (isRunning) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isYmodem) {
                if (!isStart) continue;
                readLen = readDataFromDevice();
                if (readLen > 0) {
                    analyzeReceivedData(mReadData, readLen);
                }
            } else {
                readLen = readDataFromDevice();
                if (readLen > 0) {
                    sendReceivedData(mReadData, readLen);
                }
            }
        }
        // The looper prepared above is quit before loop is entered, so loop returns and the thread
        // ends instead of blocking.
        Looper.myLooper().quit();
        Looper.loop();
    }

    @Override
    public boolean sendDataToDevice(byte[] data, int length) {
        try {
            if (outStream == null) {
                return false;
            }
            outStream.write(data, 0, length);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void setReceiveDataListener(IReceiveDataListener listener) {
        receiveDataListener = listener;
    }

    public void setStart(boolean flag) {
        isStart = flag;
    }

    public void setYmodemMode(boolean flag) {
        isYmodem = flag;
        readFrameLen = 0;
    }

    @Override
    public void start(InputStream inputStream, OutputStream outputStream, IReceiveDataListener listener) {
        inStream = inputStream;
        outStream = outputStream;
        start(listener);
    }

    /**
     * Each call starts a new thread; the streams must already be set, as the three-argument start
     * does.
     */
    public void start(IReceiveDataListener listener) {
        receiveDataListener = listener;
        isStart = true;
        transferThread = new Thread(this);
        transferThread.start();
    }

    @Override
    public void stop() {
        isRunning = false;

        if (transferThread != null) {
            transferThread.interrupt();
        }
        transferThread = null;
        inStream = null;
        outStream = null;
    }
}
