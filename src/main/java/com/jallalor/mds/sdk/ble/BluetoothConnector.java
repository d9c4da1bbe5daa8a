/*
 * Keeps one classic Bluetooth serial link to a VCI. connect() starts discovery with a 10-second
 * timeout, and the broadcast receiver matches each found device against the connect address and
 * name. connectDevice then bonds or opens an RFCOMM socket, and onConnected schedules
 * startTransfer, which hands the socket streams to the transfer controller. The receiver, the
 * handler and a background bond thread share the connecting, bonding, discovering, connected and
 * disconnected flags. Results go out as EventBus messages, messenger posts or ObdDetector control
 * codes, chosen by StoragePaths.customerId, and a lost link reconnects through scheduleReconnect
 * after 5 seconds.
 */
package com.jallalor.mds.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothProgressDialog;
import com.jallalor.mds.sdk.bluetooth.view.BluetoothSelectDialog;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.AppContext;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.datatransfer.StreamTransfer;
import com.jallalor.mds.sdk.datatransfer.TransferController;
import com.jallalor.mds.sdk.detector.ObdDetector;
import com.jallalor.mds.sdk.update.VciUpdateManager2;
import com.jallalor.mds.sdk.upgrade.command.CommandType;
import com.jallalor.mds.sdk.usb.UsbDataTransfer;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothConnector {
    private static final String TAG = "b";

    /**
     * Shared connector, created on the first getInstance call and kept for the process.
     */
    private static BluetoothConnector instance = null;

    /**
     * Filled by ACTION_FOUND without duplicates and cleared each time connect starts a new
     * discovery; getDiscoveredDevices returns this same list, so callers see it change.
     */
    private List<BluetoothDevice> discoveredDevices = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when a found device matches the target, and cleared by connect, onConnected, the end of
     * discovery, a failed bond or an ACL disconnect, so one match starts one connect.
     */
    private boolean connecting = false;
    /**
     * True from createBond in connectDevice until a bond broadcast reports BONDED or NONE;
     * meanwhile ACL events for the target and the end of discovery are ignored.
     */
    private boolean bonding = false;
    /**
     * Set only when a new bond is started; onConnected then waits 500 ms instead of 300 ms before
     * startTransfer, and clears it.
     */
    private boolean fastRetry = false;
    private boolean connected = false;
    /**
     * Gates scheduleReconnect; in the JBTOBDSDK build, ObdDetector codes 3 and 4 are sent only
     * when it is false.
     */
    private boolean autoRetry = true;
    private boolean discovering = false;
    /**
     * Starts true. While true, handleConnectFailed only schedules a reconnect, connect leaves a
     * disabled adapter off and posts no event 3, and getSkipCallback reports true.
     */
    private boolean disconnected = true;
    private boolean newProtocol = false;
    private boolean paused = false;
    /**
     * Passed to BluetoothSelectDialog.showDismissable when a connect to a known address fails.
     */
    private boolean forceRetry = false;
    /**
     * Only read back through isReconnectEnabled; no step in this class checks it.
     */
    private boolean reconnectEnabled = true;

    /**
     * The standard Serial Port Profile UUID, used for every RFCOMM socket this class opens.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private Context context;
    private BluetoothSocket socket;
    private TransferController dataTransfer;
    private IReceiveDataListener receiveListener;

    /**
     * The target the receiver matches and pairs with. setDisconnected(true) refills these three
     * fields from the stored device fields below, and connectDevice sets them from its arguments.
     */
    private String connectPin;
    private String connectAddress;
    private String connectSn;

    /**
     * Stored identity of the account's device; it becomes the connect target only through
     * setDisconnected(true), after the build's serial-number filter.
     */
    private String pinCode;
    private String deviceAddress;
    private String serialNumber;
    private ArrayList<BandVci> bandVcis;

    /**
     * Last command sent through sendCommand.
     */
    private CommandType currentCmd;

    private BluetoothConnector() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        dataTransfer = new StreamTransfer();
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from building two
     * connectors.
     */
    public static BluetoothConnector getInstance() {
        if (instance == null) {
            synchronized (BluetoothConnector.class) {
                if (instance == null) {
                    instance = new BluetoothConnector();
                }
            }
        }

        return instance;
    }

    /**
     * Ordered broadcasts reach it first because of the priority 1000 set at registration. Adapter
     * actions carry no device extra, so device is used only in the device branches.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int sdkVer = Build.VERSION.SDK_INT;
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                if (!discoveredDevices.contains(device)) discoveredDevices.add(device);
                Logger.e("VciUpdate", "device.getAddress():" + device.getAddress() + ", device.getName():" + device.getName());
                Logger.e("VciUpdate", "mConnectAddr:" + connectAddress + ", mConnectSN:" + connectSn);
                // A device counts as the target only if its address matches, ignoring case, and
                // its name equals connectSn. The !connecting test stops a repeated ACTION_FOUND
                // from starting a second connect.
                if (device.getAddress().equalsIgnoreCase(connectAddress) && connectSn.equals(device.getName()) && !connecting) {
                    connecting = true;
                    // Discovery is stopped before connecting, because a running scan slows an
                    // RFCOMM connect; dropping message 1 keeps the timeout from posting event 6
                    // afterwards.
                    bluetoothAdapter.cancelDiscovery();
                    Logger.e("VciUpdate", "connectDevice DDDD");
                    handler.removeMessages(1);
                    // For an already-bonded device this opens the socket here; onConnected then
                    // comes from ACTION_ACL_CONNECTED, since connectDevice ignores connectSocket's
                    // result.
                    connectDevice(device, connectPin, connectSn);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Logger.e("VciUpdate", "ACTION_DISCOVERY_FINISHED");
                // Acts only on a discovery this connector started, and not while a bond is
                // pending, because bonding continues after the scan ends.
                if (!bonding && discovering) {
                    discovering = false;
                    handler.removeMessages(1);
                    // A match already took over, so only the flag is reset; otherwise the scan
                    // ended without finding the target.
                    if (connecting) {
                        connecting = false;
                    } else {
                        if (!connected) {
                            handleConnectFailed();
                        }
                        if ("JBTOBDSDK".equals(StoragePaths.customerId)) {
                            if (!autoRetry)
                                ObdDetector.getInstance().handleControl(4);
                        }
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                Logger.e("VciUpdate", "ACTION_PAIRING_REQUEST");
                // Before KitKat the helpers confirm the pairing and set the PIN themselves, and
                // abortBroadcast keeps lower-priority receivers from seeing the request. Later
                // versions only close the select dialog.
                if (sdkVer < Build.VERSION_CODES.KITKAT) {
                    BluetoothUtils.confirmPairing(device.getClass(), device);
                    abortBroadcast();
                    BluetoothUtils.setPairingPin(device.getClass(), device, connectPin);
                } else {
                    BluetoothSelectDialog.dismissCurrent();
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                int bondState = device.getBondState();
                Logger.e("VciUpdate", "ACTION_BOND_STATE_CHANGED: " + bondState);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // The socket is opened here only for the target's bond that connectDevice
                        // started, and onConnected runs only once that socket has connected; other
                        // devices' bonds are ignored. The blocking connect runs on its own thread,
                        // off the main thread.
                        if (bonding && device.getAddress().equalsIgnoreCase(connectAddress)) {
                            bonding = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean linked = connectSocket(device);
                                    if (sdkVer < Build.VERSION_CODES.KITKAT) {
                                        BluetoothUtils.cancelPairing(device.getClass(), device);
                                    }
                                    if (linked) {
                                        onConnected();
                                    }
                                }
                            }).start();
                        }
                        break;
                    // A pending bond that ends with no bond is a failed connect: all connect flags
                    // are reset and the failure path runs. A bond this class did not start is
                    // ignored.
                    case BluetoothDevice.BOND_NONE:
                        Logger.e("VciUpdate", "取消配对 或者 配对失败");
                        if (bonding) {
                            bonding = false;
                            onBondFailed();
                            if (sdkVer < Build.VERSION_CODES.KITKAT) {
                                BluetoothUtils.cancelPairing(device.getClass(), device);
                            }
                            handler.removeMessages(1);
                            if (connecting) {
                                connecting = false;
                            }
                            discovering = false;
                            handleConnectFailed();
                        }
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Logger.e(TAG, "ACTION_STATE_CHANGED STATE_ON state:" + state);
                // Adapter turned on: a connect starts unless BleConnectionManager already reports
                // a link.
                if (state == BluetoothAdapter.STATE_ON) {
                    if (!BleConnectionManager.getInstance().isConnected()) {
                        connect();
                    }
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    handler.removeMessages(2);
                    if (connected) {
                        connected = false;
                        onDisconnected();
                    }
                    disconnected = true;
                    discovering = false;
                    scheduleReconnect();
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Logger.e("VciUpdate", "蓝牙连接断开:" + device.getAddress());
                // With no target set, any ACL disconnect counts; otherwise only the target's, and
                // not during a bond. setDisconnected(true) reloads the target before the reconnect
                // is queued.
                if (TextUtils.isEmpty(connectAddress) || (device.getAddress().equalsIgnoreCase(connectAddress) && !bonding)) {
                    connecting = false;
                    if (connected) {
                        connected = false;
                        onDisconnected();
                    }
                    setDisconnected(true);
                    scheduleReconnect();
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Logger.e("VciUpdate", "蓝牙连接成功:" + device.getAddress());
                // This is how an already-bonded target reaches onConnected, since connectDevice
                // ignores the socket result on that path.
                if (device.getAddress().equalsIgnoreCase(connectAddress) && !bonding) {
                    onConnected();
                }
            }
        }
    };

    // 1: discovery timeout, 2: reconnect, 3: start data transfer, 4: enabling the adapter failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Cancelling the scan fires ACTION_DISCOVERY_FINISHED, whose branch runs the
                // failure handling. Event 6 is posted only for a connect the user started.
                case 1:
                    bluetoothAdapter.cancelDiscovery();
                    if (!disconnected) {
                        Message msgPost = new Message();
                        msgPost.what = 6;
                        EventBus.getDefault().post(msgPost);
                    }
                    break;
                case 2:
                    connect();
                    break;
                case 3:
                    startTransfer();
                    break;
                // Sent 100 ms after bluetoothAdapter.enable() throws; it turns into EventBus event
                // 7.
                case 4:
                    Message msgEnableFailed = new Message();
                    msgEnableFailed.what = 7;
                    EventBus.getDefault().post(msgEnableFailed);
                    break;
            }
        }
    };


    public void startTransfer() {
        // Marked connected before the streams open; a missing or closed socket clears the flag
        // again and is handled as a failed connect.
        connected = true;
        BluetoothProgressDialog.dismissCurrent();
        try {
            if (socket == null || !socket.isConnected()) {
                throw new IOException("socket not connected");
            }
            // The receive listener must already be set, because it is handed to the transfer at
            // this point.
            dataTransfer.start(socket.getInputStream(), socket.getOutputStream(), receiveListener);
            // The JBTOBDSDK build and the new protocol ask the device for its serial number first,
            // which checkVciSn checks. Otherwise the link is announced at once through status 1
            // and a sticky event 1, which subscribers that register later also receive.
            if ("JBTOBDSDK".equals(StoragePaths.customerId) || isNewProtocol()) {
                sendCommand(CommandType.READ_VCI_SN);
            } else {
                sendConnectStatus(1);
                // 蓝牙连接
                Message msgPostTransfer = new Message();
                msgPostTransfer.what = 1;
                EventBus.getDefault().postSticky(msgPostTransfer); // sticky
            }
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
            handleConnectFailed();
        }
    }

    private void sendConnectStatus(int status) {
        Bundle b = new Bundle();
        b.putString("type", "bluetooth");
        b.putInt("bluetooth_status", status);
        cn.leo.messenger.MagicMessenger.post("connect_status", b);
    }

    /**
     * The command is recorded before its bytes go out, so getCurrentCmd already reports it while
     * the reply is pending.
     */
    private void sendCommand(CommandType cmd) {
        setCurrentCmd(cmd);
        sendData(cmd.getCmdDatas(), cmd.getCmdDatas().length);
    }

    /**
     * Keeps the socket reference, unlike release; a later startTransfer sees it as not connected
     * and treats that as a failed connect.
     */
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With disconnected set, a failure just queues a retry. A connect the user started shows UI
     * instead: an empty address reopens and refreshes the select dialog if one exists. A null
     * address also takes the else branch, because "".equals(null) is false.
     */
    public void handleConnectFailed() {
        if (disconnected) {
            scheduleReconnect();
        } else {
            BluetoothProgressDialog.dismissCurrent();
            if ("".equals(connectAddress)) {
                if (BluetoothSelectDialog.getCurrentDialog() != null) {
                    BluetoothSelectDialog.getCurrentDialog().refreshAdapter();
                    BluetoothSelectDialog.getCurrentDialog().show();
                }
            } else {
                BluetoothSelectDialog.showDismissable(AppContext.getContext(), isForceRetry());
            }
        }
    }

    /**
     * Null until setBandVcis is first called; after that it is the same list that each setBandVcis
     * call refills.
     */
    public List<BandVci> getBandVcis() {
        return bandVcis;
    }

    /**
     * True while the account has a bound VCI: the count stored at login and at each binding, as the
     * home screen and the OBD result screens read it.
     */
    public boolean hasBoundDevice() {
        return PreferenceStore.getInstance(context, "shared_file").getVciCount() > 0;
    }


    public BluetoothSocket getSocket() {
        return socket;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    public String getConnectSn() {
        return connectSn;
    }

    public CommandType getCurrentCmd() {
        return currentCmd;
    }

    public TransferController getDataTransfer() {
        return dataTransfer;
    }

    public List<BluetoothDevice> getDiscoveredDevices() {
        return discoveredDevices;
    }

    public String getConnectPin() {
        return connectPin;
    }

    /**
     * DISCOVERY_STARTED and CONNECTION_STATE_CHANGED are registered but match no branch in
     * onReceive. The priority lets the pairing request be handled before lower-priority receivers.
     */
    public void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.setPriority(1000);
        context.registerReceiver(connectReceiver, filter);
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The link is up or on its way: most callers gate on it as "connected", a few use it to avoid
     * starting a second connect.
     */
    public boolean isConnecting() {
        return connecting || connected;
    }

    /**
     * Counts either the Bluetooth link or an opened USB device while USB logging is off.
     */
    public boolean isDeviceConnected() {
        return connected || (!UsbDataTransfer.getInstance().isLoggingEnabled() && UsbDataTransfer.getInstance().isDeviceOpened());
    }

    // Serial numbers accepted by the OBD SDK build
    public boolean isJbtVci(String realSN) {
        // Needs at least six characters. Then a serial is accepted by its six-character prefix or
        // by an exact match. For example, "501907000123" passes by prefix, while "501909000001"
        // fails because that prefix is not listed.
        if (!TextUtils.isEmpty(realSN) && realSN.length() >= 6) {
            String s = realSN.substring(0, 6);
            return "501903".equals(s) || "501907".equals(s) || "501915".equals(s) || "501902".equals(s) || "501901".equals(s) ||
                    "501905".equals(s) || "501913".equals(s) || "501906".equals(s) || realSN.equals("501800000215") || realSN.equals("500200000317") ||
                    realSN.equals("500200000321") || realSN.equals("502000000336") || realSN.equals("501800000182") || realSN.equals("505500000043") ||
                    realSN.equals("590000000089") || realSN.equals("500200000314") || realSN.equals("500200000312") || realSN.equals("FFFFFFFFFFFF");
        } else {
            return false;
        }
    }

    public boolean isReconnectEnabled() {
        return reconnectEnabled;
    }

    public boolean isPaused() {
        return paused;
    }


    public boolean isNewProtocol() {
        return newProtocol;
    }

    // Serial numbers accepted when the new protocol is in use
    public boolean isSupportedVci(String sn) {
        // Null, empty or shorter than six characters is rejected. Otherwise four prefixes are
        // refused except for three exact serials: "501903000438" passes, "501907000001" fails, and
        // "500200000317" passes because its prefix is not refused.
        if (!TextUtils.isEmpty(sn) && sn.length() >= 6) {
            String s = sn.substring(0, 6);
            if (sn.equals("FFFFFFFFFFFF") || sn.equals("501903000438") || sn.equals("502000000336")) {
                return true;
            }
            return !"501903".equals(s) && !"501907".equals(s) && !"501909".equals(s) && !"501915".equals(s);
        } else {
            return false;
        }
    }

    public boolean isForceRetry() {
        return forceRetry;
    }

    public void setForceRetry(boolean forceRetry) {
        this.forceRetry = forceRetry;
    }

    public void sendData(byte[] data, int len) {
        // len lets a caller send only the first len bytes of the buffer.
        dataTransfer.sendDataToDevice(data, len);
    }

    public BluetoothConnector init(Context context) {
        // The context must be set before registering, and hasBoundDevice reads preferences through
        // it later.
        this.context = context;
        registerBluetoothReceiver();
        return this;
    }

    public BluetoothConnector setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
        // On true, the stored device becomes the target if the build's filter accepts its serial;
        // otherwise the target is blanked. For example, under the new protocol, serial
        // "501915000002" gives an empty address, so failures reopen the select dialog and any ACL
        // disconnect counts. On false, only the flag changes.
        if (disconnected) {
            if ("JBTOBDSDK".equals(StoragePaths.customerId)) {
                if (isJbtVci(serialNumber)) {
                    connectAddress = deviceAddress;
                    connectPin = pinCode;
                    connectSn = serialNumber;
                } else {
                    connectAddress = "";
                    connectPin = "";
                    connectSn = "";
                }
            }else {
                if (isNewProtocol()) {
                    if (isSupportedVci(serialNumber)) {
                        connectAddress = deviceAddress;
                        connectPin = pinCode;
                        connectSn = serialNumber;
                    } else {
                        connectAddress = "";
                        connectPin = "";
                        connectSn = "";
                    }
                } else {
                    connectAddress = deviceAddress;
                    connectPin = pinCode;
                    connectSn = serialNumber;
                }
            }
        }

        return this;
    }

    public BluetoothConnector setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public BluetoothConnector setBandVcis(List<BandVci> vcis) {
        // The list is created once and refilled in place; null or empty input leaves it empty.
        if (bandVcis == null) bandVcis = new ArrayList<>();
        bandVcis.clear();
        if (vcis != null && vcis.size() > 0) bandVcis.addAll(vcis);
        return this;
    }

    /**
     * An empty address makes handleConnectFailed reopen the select dialog rather than the retry
     * dialog.
     */
    public BluetoothConnector setConnectAddress(String connectAddress) {
        this.connectAddress = connectAddress;
        return this;
    }

    public void setCurrentCmd(CommandType cmd) {
        currentCmd = cmd;
    }

    public BluetoothConnector setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        return this;
    }

    public BluetoothConnector setPinCode(String pinCode) {
        this.pinCode = pinCode;
        return this;
    }

    public BluetoothConnector setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public void setReconnectEnabled(boolean enabled) {
        reconnectEnabled = enabled;
    }

    public BluetoothConnector setNewProtocol(boolean newProtocol) {
        this.newProtocol = newProtocol;
        return this;
    }

    public BluetoothConnector setReceiveListener(IReceiveDataListener receiveListener) {
        this.receiveListener = receiveListener;
        return this;
    }

    /**
     * Both builds stop the transfer. The JBTOBDSDK build tells ObdDetector with code 2; the other
     * posts status 2 and a sticky event 2.
     */
    public void onDisconnected() {
        if ("JBTOBDSDK".equals(StoragePaths.customerId) ) {
            ObdDetector.getInstance().handleControl(2);
            dataTransfer.stop();
        } else {
            sendConnectStatus(2);
            dataTransfer.stop();
            // 本地蓝牙中断（域）
            Message msgPost = new Message();
            msgPost.what = 2;
            EventBus.getDefault().postSticky(msgPost); // sticky
        }

    }

    public BluetoothConnector connect() {
        // The flag is reset and the pending reconnect dropped first, so a scheduled retry and a
        // direct call do not both run.
        connecting = false;
        handler.removeMessages(2);
        if (connected) return this;

        // With the adapter off, an automatic retry gives up quietly. A user connect posts event 3
        // and enables the radio; the later STATE_ON broadcast calls connect again, and an enable
        // that throws becomes message 4 after 100 ms.
        if (!bluetoothAdapter.isEnabled()) {
            if (disconnected) {
                return this;
            } else {
                Message msg = new Message();
                msg.what = 3;
                EventBus.getDefault().post(msg);
            }
            try {
                bluetoothAdapter.enable();
            } catch (Exception e) {
                handler.sendEmptyMessageDelayed(4, 100);
                Log.i(TAG, "mBluetoothAdapter.enable(): 失败");
            }

            return this;
        }

        // A scan already running is reused rather than restarted.
        if (!discovering) {
            discoveredDevices.clear();
            discovering = true;
            bonding = false;
            bluetoothAdapter.startDiscovery();
        }
        // The 10-second timeout is re-armed on every call that reaches here, even when a scan was
        // already running.
        handler.sendEmptyMessageDelayed(1, 10000);
        if ("JBTOBDSDK".equals(StoragePaths.customerId)) {
            if (!autoRetry) ObdDetector.getInstance().handleControl(3);
        } else {
            if (!disconnected) {
                Message msg = new Message();
                msg.what = 3;
                EventBus.getDefault().post(msg);
            }
        }

        return this;
    }

    /**
     * Closes and forgets the socket and stops the transfer; the receiver stays registered until
     * unregisterBluetoothReceiver.
     */
    public void release() {
        try {
            if (socket != null) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dataTransfer != null) {
            dataTransfer.stop();
        }
    }

    public void unregisterBluetoothReceiver() {
        if (context != null && connectReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught here.
                context.unregisterReceiver(connectReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BluetoothConnector scheduleReconnect() {
        // Depends on the stored deviceAddress, not the connect target. Repeated calls can queue
        // several message 2s, but the first to fire runs connect, which removes the rest.
        if (!TextUtils.isEmpty(deviceAddress) && autoRetry) {
            handler.sendEmptyMessageDelayed(2, 5000);
        }

        return this;
    }

    public void cancelReconnect() {
        // Only the timer is dropped; a running scan or bond goes on.
        handler.removeMessages(2);
    }

    /**
     * Checks the serial the device reports. On rejection the socket is closed as well as reported.
     * With the old protocol outside the JBTOBDSDK build, nothing happens. The event 1 posted here
     * is not sticky, unlike the one from startTransfer.
     */
    public void checkVciSn(String realSN) {
        if ("JBTOBDSDK".equals(StoragePaths.customerId)) {
            if (isJbtVci(realSN)) {
                ObdDetector.getInstance().handleControl(1);
            } else {
                ObdDetector.getInstance().handleControl(5);
                closeSocket();
            }
        } else {
            if (isNewProtocol()) {
                if (isSupportedVci(realSN)) {
                    Message msgPost = new Message();
                    msgPost.what = 1;
                    EventBus.getDefault().post(msgPost);
                } else {
                    Message msgPost = new Message();
                    msgPost.what = 5;
                    EventBus.getDefault().post(msgPost);
                    closeSocket();
                }
            }
        }

    }

    /**
     * Synchronized with connectSocket, so one call cannot open a socket while another resets the
     * target. For an unbonded device the result arrives later as ACTION_BOND_STATE_CHANGED, whose
     * BONDED branch opens the socket on its own thread. A bonded device is connected on the
     * caller's thread.
     */
    public synchronized void connectDevice(BluetoothDevice remoteDevice, String pin, String serialNumber) {
        connectAddress = remoteDevice.getAddress();
        connectPin = pin;
        connectSn = serialNumber;
        if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            bonding = true;
            fastRetry = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                remoteDevice.createBond();
            } else {
                BluetoothUtils.requestBond(remoteDevice.getClass(), remoteDevice);
            }
        } else {
            connectSocket(remoteDevice);
        }
    }

    /**
     * Builds a new socket on each call and stores it in the field. Returns true only after the
     * blocking connect() returns.
     */
    private synchronized boolean connectSocket(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure restarts the discovery and connect cycle, through message 2 on the main
            // thread.
            handler.sendEmptyMessage(2);
            return false;
        }
    }

    private void onConnected() {
        // Tells VciUpdateManager2 that updating is on as soon as the link comes up.
        VciUpdateManager2.getInstance().setUpdating(true);
        connecting = false;
        // startTransfer waits 500 ms after a fresh bond and 300 ms otherwise; the scan is
        // cancelled in case it is still running.
        if (fastRetry) {
            fastRetry = false;
            handler.sendEmptyMessageDelayed(3, 500);
        } else {
            handler.sendEmptyMessageDelayed(3, 300);
        }
        bluetoothAdapter.cancelDiscovery();
        connected = true;
    }

    /**
     * Called when a pending bond ends with no bond; it has no body, so the receiver's branch does
     * all the failure handling.
     */
    public void onBondFailed() {
    }

    // Modes the diagnosis screens read from the connector; nothing sets them.
    private boolean dataStreamSelectMode = false;
    private boolean autoReadMode = false;

    public boolean isDataStreamSelectMode() {
        return dataStreamSelectMode;
    }

    public boolean isAutoReadMode() {
        return autoReadMode;
    }

    /**
     * A link that an automatic reconnect brought up (setDisconnected(true) before it) has no
     * screen waiting for the firmware check's callback; a screen's own connect clears the flag
     * first.
     */
    public boolean getSkipCallback() {
        return disconnected;
    }

}
