/*
 * Gives one shared connection to the built-in serial port /dev/ttyS1 at 115200 baud, and plugs the
 * port's streams into the inherited StreamTransfer read and write handling. init must run before
 * any send: it stores the receive listener and opens the port. Each send calls resetReceivedData
 * first.
 */
package com.jallalor.mds.sdk.tpms;

import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.datatransfer.StreamTransfer;

import java.io.File;

public class InnerSerialPortDevice extends StreamTransfer {
    private final static String TAG = "DataTransfer";

    private final static String devicePath = "/dev/ttyS1";//内置串口
    private final static int baudrate = 115200;

    private static InnerSerialPortDevice instance;
    private SerialPort serialPort = null;

    /*获取单例对象*/
    public static InnerSerialPortDevice getInstance(){
        if(instance == null){
            synchronized (InnerSerialPortDevice.class){
                instance = new InnerSerialPortDevice();
            }
        }
        return instance;
    }

    public SerialPort getSerialPort() {
        return serialPort;
    }

    public void init(IReceiveDataListener listener){
        try{
            // The listener is replaced on every call, even when the port is already open.
            receiveDataListener = listener;
            if (serialPort == null) {
                serialPort = new SerialPort(new File(devicePath), baudrate,0);
                inStream = serialPort.getInputStream();
                outStream = serialPort.getOutputStream();
            }
        }catch (Exception e){
            // Leaving serialPort null after a failure lets a later init try to open the port
            // again.
            serialPort = null;
            e.printStackTrace();
        }
    }
    @Override
    public boolean sendDataToDevice(byte[] data, int size) {
        resetReceivedData();
        return super.sendDataToDevice(data, size);
    }
}
