/*
 * Bridges diagnostic commands to whichever link is live. send clears the shared RingBuffer, logs
 * the bytes and routes them to a TPMS device, USB, classic Bluetooth or BLE. receiveData takes
 * each incoming chunk, strips frame bytes and appends the payload to that buffer, and recv then
 * polls the buffer until the requested byte count arrives or a timeout passes. The buffer is
 * created in onCreate, so these calls must follow service creation.
 */
package com.jallalor.mds.sdk.datatransfer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.jallalor.mds.sdk.ble.BleConnectionManager;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.AppContext;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.b.vciload.AnalysePresenter;
import com.jallalor.mds.sdk.tpms.TPMSDevice;
import com.jallalor.mds.sdk.util.ByteUtils;
import com.jallalor.mds.sdk.usb.UsbDisconnectListener;
import com.jallalor.mds.sdk.usb.UsbDataTransfer;
import com.jallalor.mds.sdk.usb.UsbDisconnectDialog;
import com.jallalor.mds.sdk.usb.UsbUtils;
import com.jallalor.mds.sdk.upgrade.command.CommandType;

/**
 * sdk数据传输服务
 */
public class DataTransferService extends Service implements UsbDisconnectListener {

    private static final String TAG = "DataTransfer";
    /**
     * Filled by receiveData and drained by recv; RingBuffer locks each access.
     */
    private RingBuffer mDataBuffer; //回调回来的数据缓存
    /**
     * Set by send from each command's first byte; recv reads it to decide whether replies carry
     * write-bin progress.
     */
    private boolean mIsSendWritBin = false;
    private Handler mWriteBinFileProgressHandler;

    private void callbackWriteBinProgress(byte[] recvData) {
        int progress = ByteUtils.parseProgress(recvData);
        // A parse result of -2 is not forwarded; other values reach the handler boxed in
        // Message.obj.
        if (progress != -2) {
            if (mWriteBinFileProgressHandler != null) {
                Message msg = Message.obtain();
                msg.obj = progress;
                mWriteBinFileProgressHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void closeUsbDisconnectDialog() {
        // Mirrors showUsbDisconnectDialog: the presenter is involved only while USB logging is
        // disabled.
        if (!UsbDataTransfer.getInstance().isLoggingEnabled()) {
            AnalysePresenter.getInstance().closeUsbDisconnectDialog();
        }
    }

    public class LocalBinder extends Binder {
        public DataTransferService getService() {
            return DataTransferService.this;
        }
    }

    /**
     * True only for the exact 5-byte frame E0 00 05 AA 8F.
     */
    public boolean isFastSend(byte[] data, int len) {
        if (len == 5) {
            if ((data[0] == (byte) 0xE0) && (data[1] == 0x00) && (data[2] == 0x05) && (data[3] == (byte) 0xAA) && (data[4] == (byte) 0x8F)) {
                //fastsend
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and each one returns this same service for in-process use.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDataBuffer = new RingBuffer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void receiveData(byte[] data, int length) {
        // During a TPMS ID write the chunk also drives the device's progress handling, then is
        // buffered as usual.
        if (TPMSDevice.getInstance().isWriteId()) {
            TPMSDevice.getInstance().handleWriteProgressData(data);
        }
        sendReceivedDataToProtocol(data, length);
    }

    private boolean isRetrunVciSnInfo(byte[] data, int len) {
        // A serial-number reply is 17 bytes: header CD, length field 00 11 (17) and type 0C,
        // followed by the 12 serial bytes.
        if (len == 17) {
            if ((data[0] == (byte) 0xCD) && (data[1] == 0x00) && (data[2] == 0x11) && (data[3] == 0x0C)) {
                return true;
            }
        }
        return false;
    }

    private void sendReceivedDataToProtocol(byte[] data, int length) {
        LogSaveUtils.getInstance().saveDiagLog(data, length, 1);
        // A pending READ_VCI_SN claims the next chunk. The command is cleared so later chunks are
        // buffered again, and a malformed reply sends the all-F placeholder to checkVciSn.
        if (CommandType.READ_VCI_SN.equals(BluetoothConnector.getInstance().getCurrentCmd())) {
            BluetoothConnector.getInstance().setCurrentCmd(null);
            String sn;
            if (isRetrunVciSnInfo(data, length)) {
                sn = new String(data, 4, 12);
            } else {
                sn = "FFFFFFFFFFFF";
            }
            BluetoothConnector.getInstance().checkVciSn(sn);
        } else {
            try {
                // A chunk starting with 0 is buffered whole; otherwise 3 header bytes and 1
                // trailing byte are dropped, so length 10 buffers bytes 3 to 8. In that case a
                // chunk under 4 bytes throws, is printed, and is lost.
                if (data[0] == 0) {
                    mDataBuffer.write(data, 0, length);
                } else {
                    mDataBuffer.write(data, 3, length - 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showUsbDisconnectDialog() {
        // With USB logging on, a disconnect only marks the TPMS device offline; otherwise the
        // presenter is told and a dialog is shown.
        if (UsbDataTransfer.getInstance().isLoggingEnabled()) {
            TPMSDevice.getInstance().setOnLine(false);
        } else {
            AnalysePresenter.getInstance().onUsbDisconnected();
            UsbDisconnectDialog.showDisconnectDialog(AppContext.getContext());
        }
    }

    public void timeDelay(int time) {
        SystemClock.sleep(time);
    }

    /**
     * recvTime is the number of bytes wanted, not a time. The result is those bytes, or an empty
     * array when no link is up or the wait runs out.
     */
    public byte[] recv(int recvTime, int timeout) {
        TPMSDevice tpmsDevice = TPMSDevice.getInstance();
        byte[] recvData = null;
        long startTime = System.currentTimeMillis();

        if (tpmsDevice.isTpmsData()) {
            if (!tpmsDevice.isOnLine()) {
                recvData = new byte[0];
                return recvData;
            }

            try {
                recvData = mDataBuffer.read(recvTime);
                // Polls about every millisecond until enough bytes are buffered or timeout ms have
                // passed since entry.
                while (recvData == null) {
                    if (System.currentTimeMillis() - startTime <= timeout) {
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recvData = mDataBuffer.read(recvTime);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!UsbDataTransfer.getInstance().isDeviceOpened() && !BluetoothConnector.getInstance().isConnected() && !BleConnectionManager.getInstance().isConnected()) {
                recvData = new byte[0];
                return recvData;
            }

            try {
                // 默认一个数据30ms
                int timeTemp = recvTime * 30;
                // Timeout becomes 30 ms per expected byte when that is at least the given value,
                // capped at 4000. For example, recvTime 50 with timeout 1000 gives 1500, recvTime
                // 200 with timeout 5000 gives 4000, and recvTime 10 keeps 1000.
                if (timeTemp >= timeout) {
                    //单次都通讯超时时间，4秒
                    if (timeTemp > 4 * 1000) {
                        timeTemp = 4 * 1000;
                    }
                    timeout = timeTemp;
                }
                recvData = mDataBuffer.read(recvTime);
                while (recvData == null) {
                    if (System.currentTimeMillis() - startTime <= timeout) {
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recvData = mDataBuffer.read(recvTime);
                    } else {
                        break;
                    }
                }
                // With the config flag set, bytes left after a multi-byte reply are discarded.
                if (recvData != null && AppConfig.clearBufferAfterRecv && recvTime > 1) {
                    mDataBuffer.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (recvData == null) {
            recvData = new byte[0];
        } else {
            Logger.e(TAG, "recv : " + UsbUtils.bytesToHex(recvData, recvData.length));
            if (mIsSendWritBin) {
                callbackWriteBinProgress(recvData);
            }
        }

        return recvData;
    }

    public int send(byte[] data, int length) {
        mIsSendWritBin = (data[0] & 0xFF) == 0xB1;
        // Clearing first drops stale bytes so the next recv sees only this command's reply.
        mDataBuffer.clear();
        LogSaveUtils.getInstance().saveDiagLog(data, length, 0);
        TPMSDevice tpmsDevice = TPMSDevice.getInstance();
        if (tpmsDevice.isTpmsData()) {
            tpmsDevice.sendDataToDevice(data, length);
        } else {
            // USB is skipped while logging is enabled. With no link up the data is only logged,
            // and 0 is returned either way.
            if (UsbDataTransfer.getInstance().isDeviceOpened() && !UsbDataTransfer.getInstance().isLoggingEnabled()) {
                UsbDataTransfer.getInstance().sendMessage(data, length);
            } else if (BluetoothConnector.getInstance().isConnected()) {
                BluetoothConnector.getInstance().sendData(data, length);
            } else if (BleConnectionManager.getInstance().isConnected()) {
                BleConnectionManager.getInstance().writeData(data);
            }
        }
        return 0;
    }

    public void setWriteBinFileListenHandler(Handler handler) {
        mWriteBinFileProgressHandler = handler;
    }
}
