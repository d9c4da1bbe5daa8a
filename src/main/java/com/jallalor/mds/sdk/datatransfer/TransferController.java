/*
 * Contract for a stream-backed device link: start hands over streams and a listener,
 * sendDataToDevice writes outgoing bytes, setStart and setYmodemMode steer reading, and stop ends
 * the transfer.
 */
package com.jallalor.mds.sdk.datatransfer;

import java.io.InputStream;
import java.io.OutputStream;

public interface TransferController {

    IReceiveDataListener getReceiveDataListener();
    
    boolean isRunning();

    /**
     * Sends the first length bytes of data.
     */
    boolean sendDataToDevice(byte[] data, int length);

    void setReceiveDataListener(IReceiveDataListener listener);

    void setStart(boolean flag);

    void setYmodemMode(boolean flag);

    void start(InputStream inputStream, OutputStream outputStream, IReceiveDataListener listener);

    void stop();

    void start(IReceiveDataListener listener);
}
