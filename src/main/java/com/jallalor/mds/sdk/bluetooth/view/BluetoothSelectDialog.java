/*
 * A dialog for choosing a Bluetooth target and starting a connection. All state is read from the
 * BluetoothConnector singleton, with one exception: when BleConnectionManager reports available,
 * the device list comes from it and item clicks go to it. Two panels share the dialog, the band
 * list and a connect hint. Which one starts visible depends on the connector's address and paused
 * state. The static dismissOnConfirm flag decides what the hint's confirm button does. Outside
 * code can reach the open dialog through getCurrentDialog and call refreshAdapter when new devices
 * or records arrive.
 */
package com.jallalor.mds.sdk.bluetooth.view;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.ble.BleConnectionManager;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.util2.ScreenUtils;
import com.jallalor.mds.sdk.util2.ToastUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;

/**
 * 蓝牙节点列表
 */
public class BluetoothSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * One static slot; show4 dismisses the earlier dialog before replacing it.
     */
    private static BluetoothSelectDialog currentDialog;
    /**
     * Static, so it is set only by showDismissable and keeps its value for later show4 calls.
     */
    private static boolean dismissOnConfirm;
    private int layoutId;
    private Context context;
    /**
     * Fetched in onCreate. initViews, refreshAdapter and the click handlers rely on it being set,
     * which happens only once the dialog has been shown.
     */
    private BluetoothConnector dataManager;
    private BluetoothDeviceAdapter adapter;
    private View connectHintView;
    private View bandListView;
    /**
     * Filled only by a band-mode item click, together with selectedDevice.
     */
    private BandVci selectedBand;
    private BluetoothDevice selectedDevice;

    public BluetoothSelectDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        this.layoutId = layoutResId;
        this.context = context;
    }

    /**
     * Clears the slot only when the dialog is still showing.
     */
    public static void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * May return null. It may also return an instance already closed by the hint confirm button,
     * because that path calls dismiss without clearing the slot.
     */
    public static BluetoothSelectDialog getCurrentDialog() {
        return currentDialog;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        View layout = inflater.inflate(layoutId, null);

        setContentView(layout);

        findViewById(R.id.jump).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.btnHintConfirm).setOnClickListener(this);
        connectHintView=findViewById(R.id.connectHintView);
        bandListView=findViewById(R.id.bandVciListView);
        // With no saved address ("" or "00000000") or a paused connector, the band list is shown
        // directly; otherwise the connect hint is shown first.
        if ("".equals(dataManager.getConnectAddress())
                || "00000000".equals(dataManager.getConnectAddress())||dataManager.isPaused()) {
            bandListView.setVisibility(View.VISIBLE);
            connectHintView.setVisibility(View.GONE);
        } else {
            bandListView.setVisibility(View.GONE);
            connectHintView.setVisibility(View.VISIBLE);
        }

        ListView lvBond = (ListView) findViewById(R.id.bond_list);
        // Devices come from BleConnectionManager when BLE is available and from the connector's
        // discovered devices otherwise. Band records always come from the connector.
        if (BleConnectionManager.getInstance().isAvailable()) {
            adapter = new BluetoothDeviceAdapter(context,
                    dataManager.getBandVcis(), BleConnectionManager.getInstance().getDevices());
        } else {
            adapter = new BluetoothDeviceAdapter(context,
                    dataManager.getBandVcis(), dataManager.getDiscoveredDevices());
        }

        // While the connector is paused, raw devices are listed instead of band records.
        if(dataManager.isPaused())
            adapter.setDeviceMode(true);
        lvBond.setAdapter(adapter);
        lvBond.setOnItemClickListener(this);

    }

    public static void show4(Activity context, int themeResId, int layoutResId) {
        dismissCurrent();
        currentDialog = new BluetoothSelectDialog(context, themeResId, layoutResId);
        currentDialog.show();
    }

    /**
     * Sets the static flag before show4, so onClick reads the new value.
     */
    public static void showDismissable(Activity context, boolean dismissOnConfirm) {
        BluetoothSelectDialog.dismissOnConfirm = dismissOnConfirm;
        show4(context, R.style.dialog_style, R.layout.activity_bluetooth_select_dialog);
    }

    /**
     * Needs the adapter that initViews builds. Both lists are re-read from the same sources as at
     * creation, and the view is then notified.
     */
    public void refreshAdapter() {
        if (BleConnectionManager.getInstance().isAvailable()) {
            adapter.setDevices(BleConnectionManager.getInstance().getDevices());
        } else {
            adapter.setDevices(dataManager.getDiscoveredDevices());
        }
        adapter.setBandVcis(dataManager.getBandVcis());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The dialog is closed through dismissCurrent, which also clears the static slot.
        if (id == R.id.jump) {
            dataManager.setDisconnected(true);
            dataManager.scheduleReconnect();
            dismissCurrent();
        } else if (id == R.id.search) {
            // With BLE only a scan starts, and the list is not cleared here. Otherwise both lists
            // are emptied and redrawn at once, the disconnected flag and address are reset to ""
            // and connect is called.
            if (BleConnectionManager.getInstance().isAvailable()) {
                BleConnectionManager.getInstance().startScan();
            } else {
                adapter.setDevices(null);
                adapter.setBandVcis(null);
                adapter.notifyDataSetChanged();
                dataManager.setDisconnected(false);
                dataManager.setConnectAddress("");
                dataManager.connect();
            }
        } else if (id == R.id.btnHintConfirm) {
            // When dismissOnConfirm is true the dialog just closes. Otherwise the hint panel is
            // replaced by the band list, and the dialog stays open.
            if(dismissOnConfirm)
                dismiss();
            else {
                bandListView.setVisibility(View.VISIBLE);
                connectHintView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = BluetoothConnector.getInstance();
        // Sized through ScreenUtils with factor 0.68 and a second factor that depends on the case:
        // 0.42 with BLE, 0.68 when the band list opens first, 0.33 when the hint opens first.
        if(BleConnectionManager.getInstance().isAvailable())
            ScreenUtils.sizeDialog(this, context, 0.68, 0.42);
        else if ("".equals(dataManager.getConnectAddress())
                || "00000000".equals(dataManager.getConnectAddress())||dataManager.isPaused()) {
            ScreenUtils.sizeDialog(this, context, 0.68, 0.68);
        }else{
            ScreenUtils.sizeDialog(this, context, 0.68, 0.33);
        }
        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.2F;

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // With BLE the chosen item goes to BleConnectionManager.connect with the application
        // context, and the dialog stays open.
        if (BleConnectionManager.getInstance().isAvailable()) {
            BluetoothDevice device = (BluetoothDevice) adapter.getItem(pos);
            BleConnectionManager.getInstance().connect(context.getApplicationContext(), device);
        } else if (adapter.getDeviceMode()) {
            BluetoothDevice device = (BluetoothDevice) adapter.getItem(pos);
            dataManager.setDisconnected(false);
            dataManager.connectDevice(device, "0000", device.getName());
            dismissCurrent();
        } else {
            // Band mode looks up a discovered device by the record's address. If one is found, it
            // connects with the record's pairing password and serial and closes the dialog; if
            // not, it shows the bluetooth_is_off toast and stays open.
            selectedBand = (BandVci) adapter.getItem(pos);
            selectedDevice = BluetoothUtils.findDeviceByAddress(dataManager.getDiscoveredDevices(),
                    selectedBand.getBluetoothadd());
            if (selectedDevice != null) {
                dataManager.setDisconnected(false);
                dataManager.connectDevice(selectedDevice, selectedBand.getPairingpwd(), selectedBand.getVcisn());
                dismissCurrent();
            } else {
                ToastUtils.showToast(context, context.getString(R.string.bluetooth_is_off), Toast.LENGTH_LONG);
            }
        }
    }
}
