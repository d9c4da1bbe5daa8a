/*
 * Manages one BLE link: it scans for devices whose name contains 控车 with RSSI above -100, connects
 * over LE transport, enables notifications on one characteristic of a fixed service and writes
 * through another. Scan callbacks fill a shared device list, which a selection dialog shows once
 * the handler stops the scan after 3 seconds. GATT callbacks report through integer message codes
 * to a handler on the main looper, which drives dialogs and toasts and posts EventBus messages
 * (what 1 when connected, what 2 when an established link drops). Incoming notification bytes go
 * to a FrameReceiver, and outgoing data is sent in 20-byte chunks on a worker thread. Callers must
 * set context and adapter before startScan or connect, because the constructor leaves both unset.
 */
package com.jallalor.mds.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothProgressDialog;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothSelectDialog;
import com.jallalor.mds.sdk.datatransfer.FrameReceiver;
import com.jallalor.mds.sdk.util3.AppContext;
import com.jallalor.mds.sdk.util3.HexUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BleConnectionManager {

    /**
     * Single shared manager, created on first call to getInstance.
     */
    private static BleConnectionManager instance;
    /**
     * Used for connectGatt and toasts; callers assign it, because the constructor does not.
     */
    public Context context;

    /**
     * Replaced on every connect or reconnect; the connection-state callback closes it on
     * disconnect or failure.
     */
    private BluetoothGatt gatt;

    /**
     * Stays null until service discovery succeeds, so writeData returns without sending anything
     * before a link is fully set up.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Cleared at each startScan and filled by the scan callbacks; getDevices returns this same
     * list, so the selection dialog sees later additions.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private List<ScanFilter> scanFilters = new ArrayList<>();


    /**
     * Makes a second startScan a no-op until stopScan resets it.
     */
    private boolean scanning = false;
    /**
     * Volatile because the writer thread reads it in its retry loop while GATT callbacks and the
     * handler change it; it becomes true only after discovery and notification setup succeed.
     */
    private volatile boolean connected = false;
    /**
     * When false, startScan and stopScan return at once.
     */
    private boolean available = false;
    /**
     * True only during the first attempt started by connect, which allows exactly one retry on
     * status 133; reconnect clears it.
     */
    private boolean autoReconnect = false;

    private BluetoothDevice device = null;
    /**
     * The service holds the write (1001) and notify (1002) characteristics; 2902 is the standard
     * Client Characteristic Configuration descriptor used to switch notifications on.
     */
    private static final UUID serviceUuid = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyUuid = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    private static final UUID writeUuid = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    private static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Not set by the constructor; startScan, connect and reconnect dereference it.
     */
    protected BluetoothAdapter adapter;

    private BluetoothLeScanner leScanner;
    /**
     * Used below Lollipop; it keeps devices that match the name fragment and have RSSI above -100,
     * and logs every advertisement.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (device.getName() != null && device.getName().contains("控车") && rssi > -100) {
                devices.add(device);
            }
            Log.i("BleDevice", "onLeScan: addr：" + device.getAddress() + ", name:" + device.getName() + ", rssi:" + rssi + ", scanRecord:" + HexUtils.toHexString(scanRecord, 0, scanRecord.length));
        }
    };

    /**
     * Used on Lollipop and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.i("BleDevice", "onBatchScanResults: results==>>" + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.i("BleDevice", "onScanFailed: errorCode==>>" + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();

            // Same name and signal test as the legacy path, plus a contains check, so each device
            // is listed once because BluetoothDevice equality compares addresses. RSSI -99 is
            // accepted and -100 is rejected.
            if (result.getDevice().getName() != null && result.getDevice().getName().contains("控车") && result.getRssi() > -100 && !devices.contains(device)) {
                devices.add(device);
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Passes the full notification payload to the frame receiver before logging it.
            byte[] data = characteristic.getValue();
            dataAnalyzer.analyzeReceivedData(data, data.length);
            Log.i("BleDevice", "onCharacteristicChanged: 收到设备发送过来的数据:" + HexUtils.toHexString(data, 0, data.length));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] readData = characteristic.getValue();
                Log.i("BleDevice", "onCharacteristicRead: readData:" + HexUtils.toHexString(readData, 0, readData.length));
            } else {
                Log.i("BleDevice", "onCharacteristicRead: readData, 读数据操作失败");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] writeData = characteristic.getValue();
                Log.i("BleDevice", "onCharacteristicWrite: writeData:" + HexUtils.toHexString(writeData, 0, writeData.length));
            } else {
                Log.i("BleDevice", "onCharacteristicWrite: writeData 写数据操作失败");
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Success with STATE_CONNECTED continues in onServicesDiscovered. Success with
            // STATE_DISCONNECTED, or any other failure, closes the gatt and posts code 5. Status
            // 133 during the first attempt retries once.
            super.onConnectionStateChange(gatt, status, newState);
            Log.i("BleDevice", "onConnectionStateChange: status:" + status + ", newState:" + newState);
            // Services are only discovered once the link is up.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    handler.sendEmptyMessage(5);
                }
            } else if (status == 133 && autoReconnect) {
                // The failed gatt is closed first; reconnect then opens a new one with
                // autoReconnect cleared, so a second 133 takes the last branch and posts code 5.
                gatt.close();
                reconnect();
            } else {
                gatt.close();
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] readDescriptorData = descriptor.getValue();
                Log.i("BleDevice", "onDescriptorRead: readDescriptorData:" + HexUtils.toHexString(readDescriptorData, 0, readDescriptorData.length));
            } else {
                Log.i("BleDevice", "onDescriptorRead: Descriptor 读数据失败");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] writeDescriptorData = descriptor.getValue();
                Log.i("BleDevice", "onDescriptorWrite: writeDescriptorData:" + HexUtils.toHexString(writeDescriptorData, 0, writeDescriptorData.length));
            } else {
                Log.i("BleDevice", "onDescriptorWrite: Descriptor 写数据失败");
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Log.i("BleDevice", "onMtuChanged: status:" + status + ", mtu:" + mtu);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            Log.i("BleDevice", "onPhyRead: status:" + status + ", txPhy:" + txPhy + ", rxPhy:" + rxPhy);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            Log.i("BleDevice", "onPhyUpdate: status:" + status + ", txPhy:" + txPhy + ", rxPhy:" + rxPhy);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Log.i("BleDevice", "onReadRemoteRssi: status:" + status + ", rssi:" + rssi);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Log.i("BleDevice", "onReliableWriteCompleted: status:" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Log.i("BleDevice", "onServicesDiscovered: 服务查找完毕，设置订阅");
            // The link counts as connected only if discovery succeeded and the descriptor write
            // was started. On failure, code 2 is posted only when no retry is pending.
            if (status == BluetoothGatt.GATT_SUCCESS && enableNotification()) {
                connected = true;
                // Safe to look up here because enableNotification already confirmed the service
                // exists.
                findWriteCharacteristic();
                handler.sendEmptyMessage(1);
            } else {
                if (!autoReconnect) {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    };
    /**
     * Runs on the main looper, so the dialog and toast work from GATT callbacks happens on the UI
     * thread. Codes: 0 stop scan, 1 connected, 2 setup failed, 3 connecting, 4 scan started, 5
     * disconnected.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scheduled 3 s after a scan starts. It stops the scan, then refreshes the open
                // selection dialog or opens a new one with the found devices.
                case 0:     // scan stop
                    stopScan();
                    BluetoothProgressDialog.dismissCurrent();
                    if (BluetoothSelectDialog.getCurrentDialog() != null) {
                        BluetoothSelectDialog.getCurrentDialog().refreshAdapter();
                    } else {
                        BluetoothSelectDialog.showDismissable(AppContext.getContext(), false);
                    }
                    break;
                case 1: // connected success
                    BluetoothProgressDialog.dismissCurrent();
                    BluetoothSelectDialog.dismissCurrent();
                    Message msg1 = new Message();
                    msg1.what = 1;
                    // Tells EventBus subscribers the link is ready, using a Message with what 1.
                    EventBus.getDefault().post(msg1);
                    break;
                case 2: //connected fail, notification setting
                    BluetoothProgressDialog.dismissCurrent();
                    ToastUtil.showToastText(context, "蓝牙连接失败， 请重试");
                    break;
                case 3:
                    BluetoothProgressDialog.showWithMessage(AppContext.getContext(), R.string.bluetooth_ble_connecting_device);
                    break;
                case 4:
                    // start scan
                    handler.sendEmptyMessageDelayed(0, 3000);
                    BluetoothProgressDialog.showWithMessage(AppContext.getContext(), R.string.bluetooth_discovering_band_device);
                    break;
                // If the link had been up, the flag is cleared and what 2 is posted. Otherwise the
                // attempt failed before setup finished, so the progress dialog closes and a retry
                // toast is shown. The case then falls into default, which only breaks.
                case 5:
                    if (connected) {
                        connected = false;
                        Message msg2 = new Message();
                        msg2.what = 2;
                        EventBus.getDefault().post(msg2);
                    } else {
                        BluetoothProgressDialog.dismissCurrent();
                        ToastUtil.showToastText(context, "蓝牙连接失败， 请重试");
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Receives every notification payload from onCharacteristicChanged.
     */
    private FrameReceiver dataAnalyzer;

    private BleConnectionManager() {

        dataAnalyzer = new FrameReceiver();

    }

    /**
     * Retry used only after status 133. It reuses the device stored by connect, requests no PHY
     * mask and clears autoReconnect first, so at most one retry happens per connect. Below API 26
     * it does nothing.
     */
    private void reconnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("BleDevice", "connect: Build.VERSION_CODES.O isLe2MPhySupported：" + adapter.isLe2MPhySupported());
            autoReconnect = false;
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
    }

    /**
     * Created lazily. The constructor sets only the frame receiver, not context or adapter.
     */
    public static BleConnectionManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (BleConnectionManager.class) {
                if (instance == null) {
                    instance = new BleConnectionManager();
                }
            }
        }
        return instance;
    }

    private void findWriteCharacteristic() {
        // Called only after enableNotification returned true, which implies the service was found.
        writeCharacteristic = gatt.getService(serviceUuid).getCharacteristic(writeUuid);
    }

    /**
     * Turns on notifications locally with setCharacteristicNotification, then writes
     * ENABLE_NOTIFICATION_VALUE to the configuration descriptor. It returns true only when that
     * write was started, and the outcome arrives in onDescriptorWrite. A missing service or
     * characteristic gives false.
     */
    private boolean enableNotification() {
        boolean success = false;
        if (gatt.getService(serviceUuid) == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(notifyUuid);
        if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            success = gatt.writeDescriptor(descriptor);

        }
        return success;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addScanFilter() {
        //扫描过滤器
        ScanFilter scanFilter_1 = new ScanFilter.Builder().build();

        scanFilters.add(scanFilter_1);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        //设置高功耗模式
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        //设置蓝牙LE扫描上报延迟
        builder.setReportDelay(0L);

        builder.build();
    }

    /**
     * Shows the connecting dialog (code 3) before anything else. On API 26 and later it stores the
     * device for a possible retry, enables one retry and connects directly (autoConnect false)
     * over LE with a 2M PHY preference. Older versions only get a toast.
     */
    public void connect(Context context, BluetoothDevice device) {
        handler.sendEmptyMessage(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("BleDevice", "connect: Build.VERSION_CODES.O isLe2MPhySupported：" + adapter.isLe2MPhySupported());
            this.device = device;
            autoReconnect = true;
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_2M_MASK);
        } else {
            ToastUtil.showToastText(context, "该手机蓝牙系统无法正常支持此功能！");
        }
    }


    /**
     * Returns the live list, not a copy; the next startScan clears it.
     */
    public List<BluetoothDevice> getDevices() {
        return devices;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * BLE Start Scan
     */
    public void startScan() {
        // Checks run in order: the manager must be available, Bluetooth must be on, and no scan
        // may be running. Only then does code 4 show the progress dialog and the device list get
        // cleared.
        if (!available)
            return;
        if (!adapter.isEnabled()) {
            ToastUtil.showToastText(context, "请开启蓝牙功能！");
            return;
        }

        if (scanning) {
            return;
        }
        handler.sendEmptyMessage(4);
        scanning = true;
        devices.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buildScanSettings();
            addScanFilter();
            // Obtained once and kept, so stopScan can stop the same scanner.
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
            }
            //搜索
            leScanner.startScan(scanCallback);
        } else {
            adapter.startLeScan(leScanCallback);
        }
        // Limits the scan to about 3 seconds, after which handler code 0 stops it and shows the
        // results.
        handler.sendEmptyMessageDelayed(0, 3000L);

    }

    /**
     * The null checks cover a stop before any scan has created the scanner.
     */
    public void stopScan() {
        if (!available)
            return;
        scanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        } else {
            if (adapter != null) {
                adapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * Returns silently until a connection has set up the write characteristic. The work runs on a
     * new thread so the retry sleeps never block the caller.
     */
    public void writeData(final byte[] data) {
        if (gatt == null || writeCharacteristic == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Longer payloads go out in 20-byte chunks. For 45 bytes, i=0 and i=20 copy 20
                // bytes each; at i=40, 40+20 exceeds 45, so the last chunk holds the remaining 5.
                if (data.length > 20) {
                    byte[] temp;
                    int len = 20;
                    for (int i = 0; i < data.length; i += len) {
                        if (i + len > data.length) {
                            temp = new byte[data.length - i];
                            System.arraycopy(data, i, temp, 0, data.length - i);
                        } else {
                            temp = new byte[len];
                            System.arraycopy(data, i, temp, 0, len);
                        }
                        writeCharacteristic.setValue(temp);
                        // Retried every 10 ms while an earlier write is still pending.
                        while (!gatt.writeCharacteristic(writeCharacteristic) && connected) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        gatt.setCharacteristicNotification(writeCharacteristic, true);

                        // A 10 ms pause separates chunks.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Payloads of 20 bytes or fewer are written once, with no retry if the write
                    // is not queued.
                    writeCharacteristic.setValue(data);
                    gatt.writeCharacteristic(writeCharacteristic);
                    gatt.setCharacteristicNotification(writeCharacteristic, true);
                }
                // quit runs before loop, so loop returns at once and the thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

}
