/*
 * Lists the user's bound VCI devices from the JSON cache in mSharedFileUtils, with the default
 * device first, and lets the user add one, remove one or pick a new default. Removal and default
 * changes are sent to the server through VciServiceRequest, which is built with this activity as
 * its view. The VciDeviceView callbacks showDevice and showDeviceDetail then apply a removal or a
 * default change to the cache, the restriction list and the in-memory list. After each rebuild the
 * list is copied into BluetoothConnector with the default device's address, PIN and serial, and a
 * reconnect is scheduled when it is not connected. The list is reloaded from the cache in onCreate
 * and in every onResume.
 */
package com.jallalor.mds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.VciDeviceAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vci.request.VciServiceRequest;
import com.jallalor.mds.sdk.device.view.VciDeviceView;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;
import com.jallalor.mds.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends ActivityBase implements View.OnClickListener, VciDeviceView, VciDeviceAdapter.DeviceActionListener {
    private ListView deviceListView;
    private LinearLayout noDataLayout;
    private VciServiceRequest devicePresenter;
    private TextView addVciText, buyVciText;
    /**
     * This is the list the adapter shows. loadDevices refills this same instance, while showDevice
     * replaces it with a newly parsed list before building a new adapter.
     */
    private List<VciDevice> devices = new ArrayList<>();
    private VciDeviceAdapter deviceAdapter;
    private QuestionDialog removeConfirmDialog = null;
    /**
     * Scratch list used only by showDeviceDetail to collect the updated devices before they are
     * serialised back to the cache.
     */
    private List<VciDevice> selectedDevices = new ArrayList<>();
    private InformationDialog warningDialog = null;
    private Button addVciButton;


    /**
     * Rebuilds devices from the cached JSON. The first device with isdefault 1 goes first, then
     * all the others in cache order. For example, a cache of [A, B(default), C] gives [B, A, C].
     * An empty or missing cache leaves devices empty.
     */
    private void loadDevices() {
        devices.clear();
        List<VciDevice> cachedDevices = new ArrayList<>();
        String cachedJson = mSharedFileUtils.getUserVci();
        if (!TextUtils.isEmpty(cachedJson)) {
            cachedDevices = GsonUtils.fromJson(cachedJson, new TypeToken<List<VciDevice>>() {
            }.getType());
        }
        if (cachedDevices.size() == 0) {
            return;
        }
        // 默认设备排在最前
        for (int i = 0; i < cachedDevices.size(); i++) {
            if (cachedDevices.get(i).getIsdefault() == 1) {
                devices.add(cachedDevices.get(i));
                break;
            }
        }
        for (int i = 0; i < cachedDevices.size(); i++) {
            // The default added above is skipped here because contains finds that same object, so
            // no device appears twice.
            if (!devices.contains(cachedDevices.get(i))) {
                devices.add(cachedDevices.get(i));
            }
        }
    }

    /**
     * Stores the count and installs a new adapter over devices. When exactly one device exists, it
     * is made the default in memory and row 0 is selected, so the Bluetooth sync that follows
     * always has a default.
     */
    private void setupAdapter() {
        int deviceCount = devices.size();
        mSharedFileUtils.setVciCount(deviceCount);
        deviceAdapter = new VciDeviceAdapter(getActivity(), devices, this);
        deviceListView.setAdapter(deviceAdapter);
        if (deviceCount == 1) {
            if (devices.get(0).getIsdefault() != 1) {
                devices.get(0).setIsdefault(1);
                deviceAdapter.setSelectedPosition(0);
            }
        }
        syncDevicesToBandVci();
    }

    private void openAddDevice() {
        startActivity(AddDeviceActivity.class);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * devicePosition is looked up in devices when Yes is clicked, not when the dialog is built.
     * Yes sends the remove request with the stored token, and No only closes the dialog.
     */
    private void showRemoveConfirm(String message, int devicePosition) {
        QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        dialogBuilder.setMessage(message);
        dialogBuilder.setYesButton(getResources().getString(R.string.bn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeConfirmDialog.dismiss();
                String token = mSharedFileUtils.getToken();
                devicePresenter.removeService(AppConfig.imsClientNewUrl, "0180251", AppConfig.removeDeviceServiceNo, token, devices.get(devicePosition));
            }
        });

        dialogBuilder.setNoButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeConfirmDialog.dismiss();
            }
        });

        removeConfirmDialog = dialogBuilder.create();
        removeConfirmDialog.setOwnerActivity(getActivity());
        removeConfirmDialog.setCancelable(false);
        removeConfirmDialog.show();
    }


    /**
     * Used when the user tries to remove the default device; the only button just dismisses the
     * dialog.
     */
    private void showDefaultWarning(String message) {
        InformationDialog.InformationDialogBuilder infoDialogBuilder = new InformationDialog.InformationDialogBuilder(getActivity());
        infoDialogBuilder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        infoDialogBuilder.setMessage(message);
        infoDialogBuilder.setOkButton(getResources().getString(R.string.bn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                warningDialog.dismiss();
            }
        });

        warningDialog = infoDialogBuilder.build();
        warningDialog.setOwnerActivity(getActivity());
        warningDialog.setCancelable(false);
        warningDialog.show();
    }

    /**
     * Copies devices into BandVci objects for BluetoothConnector. The connection target is the
     * last device whose isdefault is 1. If no device is default, the address, PIN and serial come
     * from a newly constructed BandVci.
     */
    private void syncDevicesToBandVci() {
        List<BandVci> vciList = new ArrayList<>();
        BandVci defaultBandVci = new BandVci();
        for (VciDevice device : devices) {
            BandVci bandVci = new BandVci();
            bandVci.setBluetoothadd(device.getBluetoothadd());
            bandVci.setIsdefault(device.getIsdefault());
            bandVci.setVcisn(device.getVcisn());
            bandVci.setPairingpwd(device.getPairingpwd());
            vciList.add(bandVci);
            if (device.getIsdefault() == 1) {
                defaultBandVci = bandVci;
            }
        }
        BluetoothConnector connector = BluetoothConnector.getInstance();
        connector.init(getActivity());
        String address = BluetoothUtils.formatAddress(defaultBandVci.getBluetoothadd());
        connector.setDeviceAddress(address);
        connector.setPinCode(defaultBandVci.getPairingpwd());
        connector.setSerialNumber(defaultBandVci.getVcisn());
        connector.setBandVcis(vciList);
        // When the connector reports it is not connected, it is marked disconnected and a
        // reconnect is scheduled, so each list rebuild can start a reconnect attempt.
        if (!connector.isConnected()) {
            connector.setDisconnected(true);
            connector.scheduleReconnect();
        }
    }

    /**
     * The order matters: devices must be loaded before the empty view and the adapter read its
     * size.
     */
    private void initData() {
        loadDevices();
        updateEmptyView();
        setupAdapter();
    }

    private void initView() {
        addVciText = findViewById(R.id.tvAddVci);
        buyVciText = findViewById(R.id.tvBuyVci);
        addVciButton = findViewById(R.id.btAddVci);

        LinearLayout noDeviceLayout = findViewById(R.id.llNoDevice);
        noDataLayout = findViewById(R.id.lin_no_data_show);
        deviceListView = findViewById(R.id.listViewDevice);
        devicePresenter = new VciServiceRequest(this);
        addVciText.setOnClickListener(this);
        buyVciText.setOnClickListener(this);
        addVciButton.setOnClickListener(this);
        // Without a logged-in user the screen finishes and opens login, but the rest of onCreate
        // still runs after this method returns.
        if (C90Application.getInstance().getLoginUser() == null) {
            finish();
            toLoginActivity();
        }
    }


    /**
     * Applies a completed removal. It re-reads the cached list, drops entries whose Bluetooth
     * address equals the removed device's, and stores the list and count. It then removes
     * restriction entries with the same serial, deletes that serial's vehicle authorisations and
     * rebuilds the adapter.
     */
    @Override
    public void showDevice(VciDevice vciDevice) {
        devices = GsonUtils.fromJson(mSharedFileUtils.getUserVci(), new TypeToken<List<VciDevice>>() {
        }.getType());
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getBluetoothadd() != null && devices.get(i).getBluetoothadd().equals(vciDevice.getBluetoothadd())) {
                devices.remove(i);
            }
        }

        String oldList = GsonUtils.toJsonStr(devices);
        mSharedFileUtils.setUserVci(oldList);
        mSharedFileUtils.setVciCount(devices.size());
        // No restriction list is stored after a login until the next start fetches it: that reads as empty.
        List<DeviceRestrictTypeBean> beans = GsonUtils.jsonToArrayList(mSharedFileUtils.getVciImpose(), DeviceRestrictTypeBean.class);
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getVcisn().equals(vciDevice.getVcisn())) {
                beans.remove(i);
            }
        }
        mSharedFileUtils.setVciImpose(GsonUtils.toJsonStr(beans));
        VehicleAuthorManager.getInstance().deleteBySn(vciDevice.getVcisn());
        updateEmptyView();
        setupAdapter();

    }

    @Override
    public void onDelete(int position) {
        // A network type of 0 counts as offline; removal stops here with a toast and no request is
        // sent.
        if (CommonUtils.getNetworkType(context) == 0) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
            return;
        }
        // The default device is never removed from this screen; only a warning is shown.
        if (devices.get(position).getIsdefault() == 1) {
            showDefaultWarning(getResources().getString(R.string.forbid_remove_default_device));
        } else {
            showRemoveConfirm(getResources().getString(R.string.set_whether_remove_device), position);
        }
    }

    public void updateEmptyView() {
        if (devices.size() == 0) {

            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the default change succeeds. Every default flag is cleared and the matching
     * serial is marked. That serial is stored as the default and as currentVciSn, and the cached token
     * in both interceptors is cleared. The list is then written back to the cache.
     */
    @Override
    public void showDeviceDetail(VciDevice vciDevice) {
        selectedDevices.clear();
        int currentDeviceCount = devices.size();
        for (int j = 0; j < devices.size(); j++) {
            VciDevice device = devices.get(j);
            if (device.getIsdefault() == 1) {
                device.setIsdefault(0);
            }
            if (device.getVcisn().equals(vciDevice.getVcisn())) {
                device.setIsdefault(1);
                mSharedFileUtils.setDefaultVcisn(vciDevice.getVcisn());
                AppConfig.currentVciSn = vciDevice.getVcisn();
                TokenInterceptor.setToken(null);
                com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor.setToken(null);
            }
            selectedDevices.add(devices.get(j));
        }
        String newList = GsonUtils.toJsonStr(selectedDevices);
        mSharedFileUtils.setUserVci(newList);
        // loadDevices refills the same list the adapter holds and moves the new default to the
        // top, so notifyDataSetChanged is enough and no new adapter is needed.
        loadDevices();
        deviceAdapter.notifyDataSetChanged();
        // With exactly one device the sync is skipped, because setupAdapter already made that
        // device the default and synced it.
        if (currentDeviceCount != 1) {
            syncDevicesToBandVci();
        }
    }

    @Override
    public void loginAgain() {
        startLoginActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAddVci:
            case R.id.tvAddVci:
                openAddDevice();
                break;

            case R.id.tvBuyVci:
                // The buy link goes through HomeActivity with SHOPPING_LOGIN set to 302, and this
                // screen closes.
                Intent intent = new Intent();
                intent.putExtra("SHOPPING_LOGIN", 302);
                startActivity(intent, HomeActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mTitleBar.setTitleText(getString(R.string.set_device));
        mTitleBar.setLeftIcon(R.drawable.back);
        initData();
        mLead.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Reloads from the cache each time the screen is shown again, for example after returning
        // from AddDeviceActivity. On first start this repeats the load that onCreate just did.
        super.onResume();
        initData();
    }

    @Override
    public void onSetDefault(int position) {
        int selectedPosition = deviceAdapter.getSelectedPosition();
        // Tapping the row that is already the selected default does nothing and sends no request.
        if (position == selectedPosition) {
            return;
        }
        // Offline (network type 0) stops the default change with a toast, the same check used by
        // onDelete.
        if (CommonUtils.getNetworkType(context) == 0) {
            ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
            return;
        }
        String token = mSharedFileUtils.getToken();
        // Only the request is sent here; the local list and cache are updated separately in
        // showDeviceDetail.
        devicePresenter.addService(AppConfig.imsClientNewUrl, "0180251", AppConfig.setDefaultDeviceServiceNo, token, devices.get(position));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_device;
    }
}
