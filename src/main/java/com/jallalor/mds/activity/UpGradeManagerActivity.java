/*
 * Drives the upgrade screen, which lists a VCI device entry and vehicle groups and checks for menu
 * updates through a chain of presenter callbacks. onCreate builds the adapter and calls
 * loadMenuVersion, whose device-data reply comes back in onDeviceListResult. A "10000" result goes
 * straight to the local group load. Any other result stores the devices and logs in again, which
 * leads to getNetVehicleDataResult. There, types 0 and 1 start the menu presenter, whose reply in
 * downloadMenuResult compares the stored menu version and may offer a download. Most paths end in
 * exitMenuCheck, whose loader reply rebuilds vehicleGroups, the list the adapter shows. A
 * connectivity receiver shows or hides the no-network banner.
 */
package com.jallalor.mds.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.VehicleGroupAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.download.DownloadInfo;
import com.jallalor.mds.sdk.entity.LoadInfo;
import com.jallalor.mds.sdk.device.download.DeviceItem;
import com.jallalor.mds.sdk.httpbean.DownloadMenuBean;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.presenter.DeviceDataCallback;
import com.jallalor.mds.sdk.presenter.DeviceDataPresenter;
import com.jallalor.mds.sdk.presenter.DeviceDataRequester;
import com.jallalor.mds.sdk.presenter.MenuDownloadPresenter;
import com.jallalor.mds.sdk.presenter.VehicleGroupLoader;
import com.jallalor.mds.sdk.presenter.VehiclePresenter;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.vci.request.PowerAuthorRequest;
import com.jallalor.mds.sdk.view.DownloadMenuView;
import com.jallalor.mds.sdk.view.DownloadMenuView2;
import com.jallalor.mds.sdk.view.LocalGroupView;
import com.jallalor.mds.sdk.view.ProgressView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.jallalor.mds.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆-升级管理
 */
public class UpGradeManagerActivity extends ActivityBase implements ProgressView, DownloadMenuView, DownloadMenuView2,
        LocalGroupView {

    //VCI设备列表
    private List<DeviceItem> deviceList = new ArrayList<>();
    //车辆组
    private List<VehicleGroup> vehicleGroups;
    //车辆组adapter
    private VehicleGroupAdapter groupAdapter;
    /**
     * Its adapter is set in initData, so initView must run before initData.
     */
    private RecyclerView recyclerView;
    private View updateFinishView;
    private View updatingView;
    private int groupPosition = -100;
    //权限菜单版本号
    private int masterVersion, secondVersion;
    /**
     * Holds the MenuDownloadPresenter created in getNetVehicleDataResult, whose reply arrives in
     * downloadMenuResult.
     */
    private DeviceDataCallback dataPresenter;
    private VehiclePresenter loginPresenter;
    /**
     * Set by loadMenuVersion and set to null again after the device-list reply and after the local
     * group load.
     */
    private DeviceDataRequester menuPresenter;
    private QuestionDialog menuUpdateDialog = null;
    private NetworkInfo activeNetworkInfo;
    private LinearLayout noWifiLayout;
    /**
     * Fetched again on every connectivity broadcast instead of once at startup.
     */
    private ConnectivityManager connectivityManager;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Refills deviceList in place, and a null or empty list leaves it empty. buildVehicleGroups
     * then does nothing, and vehicleGroups keeps its rows.
     */
    private void updateDeviceList(String msg, List<DeviceItem> list) {
        deviceList.clear();
        if (list != null && list.size() != 0) {
            deviceList.addAll(list);
        }
        buildVehicleGroups(deviceList);
    }

    /**
     * 初始化车辆列表组
     */
    private void buildVehicleGroups(List<DeviceItem> deviceItems) {
        // With no devices this returns before clearing, so the existing rows stay. Otherwise it
        // replaces everything with two rows: a title and one VCI device row whose caption
        // onGroupClicked matches on.
        if (deviceItems.size() <= 0) return;

        vehicleGroups.clear();
        VehicleGroup vciTitleGroup = new VehicleGroup();
        vciTitleGroup.setCaption(getString(R.string.tv_loadvci));
        vciTitleGroup.setCount("1");
        vciTitleGroup.setGourpItemType(VehicleGroup.ITEM_TYPE_TITLE);
        vehicleGroups.add(vciTitleGroup);

        VehicleGroup group = new VehicleGroup();
        group.setCaption(getString(R.string.tv_loadvci_name));
        group.setCount("1");
        group.setGourpItemType(VehicleGroup.ITEM_TYPE_VCI_DEVICE);
        vehicleGroups.add(group);
    }

    private void exitMenuCheck() {
        // This activity is passed in as the LocalGroupView, so the loaded groups come back in
        // loadLocalVehicleGroupResult.
        VehicleGroupLoader groupLoader = new VehicleGroupLoader(this);
        groupLoader.start2();
    }

    /**
     *  菜单权限更新
     */
    private void showMenuUpdateDialog(DownloadInfo info) {
        // Confirm passes the zip name, URL and target path to the download screen under request
        // 2001, and onActivityResult handles the outcome. Cancel skips the download and goes
        // straight to exitMenuCheck. The dialog cannot be cancelled, so one of these two paths
        // always runs.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(getString(R.string.str_alert_info_menu_update));
        builder.setPositiveButton(getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("Zipname", info.getZipname());
                        intent.putExtra("DownloadUrl", info.getDownloadUrl());
                        intent.putExtra("targetpath", info.getTargetpath());
                        intent.setClass(getActivity(), MdsFramDownLoadDlg.class);
                        startActivityForResult(intent, 2001);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.str_alert_info_cacel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                exitMenuCheck();
            }
        });
        menuUpdateDialog = builder.create();
        menuUpdateDialog.setOwnerActivity(getActivity());
        menuUpdateDialog.setCancelable(false);
        menuUpdateDialog.setCanceledOnTouchOutside(false);
        menuUpdateDialog.show();
    }

    /**
     * 网络状态监听
     */
    private void registerNetworkReceiver() {
        // The receiver object is created once and reused, and onDestroy unregisters it.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // This is the same action string as ConnectivityManager.CONNECTIVITY_ACTION, which
        // onReceive checks before acting.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    private void onGroupClicked(int position) {
        // A position past the end only redraws the list, with no navigation or selection change.
        if (position >= vehicleGroups.size()) {
            groupAdapter.notifyDataSetChanged();
            return;
        }
        String captionName = vehicleGroups.get(position).getCaption();
        // The row type is chosen by caption text. Only the caption buildVehicleGroups gives the
        // device row opens the device screen, and every other row opens the vehicle detail screen.
        if (captionName.equals(getString(R.string.tv_loadvci_name))) {
            openDeviceLoad(position);
        } else {
            openVehicleLoad(position);
        }
        // Selection is set after navigation starts, so the tapped row stays highlighted and
        // scrolled into view when the user returns.
        groupAdapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 连接VCI设备
     */
    private void openDeviceLoad(int position) {
        Intent i = new Intent();
        Bundle data = new Bundle();
        LoadInfo loadInfo = new LoadInfo();
        // The whole current deviceList goes to the device screen inside the serializable LoadInfo.
        loadInfo.setListDevice(deviceList);
        data.putSerializable("loadinfo",loadInfo);
        data.putString("functionName", vehicleGroups.get(position).getCaption());
        i.putExtras(data);
        startActivity(i, OnLineLoadDeviceActivity.class);
    }

    /**
     * 车辆列表
     */
    private void openVehicleLoad(int position) {
        Intent intent = new Intent();
        // The detail screen receives this group's vehicles, the groupPosition field and the group
        // caption.
        List<VehicleData> vehicles = vehicleGroups.get(position).getVehicleDatas();
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.setList(vehicles);
        Bundle data = new Bundle();
        data.putSerializable("loadinfo",loadInfo);
        data.putInt("groupPosition", groupPosition);
        data.putString("functionName", vehicleGroups.get(position).getCaption());
        intent.putExtras(data);
        startActivity(intent, OnLineLoadDetailActivity.class);
    }

    private void requestMenuInfo() {
        // Sends the permission request to the base API URL. No reply is handled in this class.
        new PowerAuthorRequest(this).requestPower(AppConfig.apiBaseUrl);
    }

    /**
     * 显示等待框并请求设备数据
     */
    private void loadMenuVersion() {
        // This wait dialog is closed by LoadProgressDismiss, by loadLocalVehicleGroupResult, or by
        // types 2 and 3 in getNetVehicleDataResult.
        LoadingDialog.showWithMessage(getActivity(), getString(R.string.wait_hint), false, false, null);
        menuPresenter = new DeviceDataPresenter(this);
        menuPresenter.loadDeviceData(AppConfig.imsClientNewUrl, "0180251");
    }

    /**
     * 刷新登录
     */
    private void relogin(String username) {
        loginPresenter = new VehiclePresenter(this);
        // Logs in again with the stored password. The reply comes back in getNetVehicleDataResult.
        loginPresenter.fetchVehicleDataWithGuid(username, AppConfig.imsClientNewUrl, "0180251",
                mSharedFileUtils.getLoginPassWord());
    }

    /**
     * 布局数据初始化
     */
    private void initData() {
        // The adapter is given this same list object, so every later clear or add followed by
        // notifyDataSetChanged updates the rows on screen.
        vehicleGroups = new ArrayList<>();
        groupAdapter = new VehicleGroupAdapter(getActivity(), vehicleGroups, new int[]{R.layout.upgrade_manager_title_item,
                R.layout.adapter_listview_load_new, R.layout.adapter_listview_load_new});
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.setItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Only VCI device and vehicle rows react to taps. Title rows are ignored.
                if (((VehicleGroup) groupAdapter.getItem(pos)).getGourpItemType() == VehicleGroup.ITEM_TYPE_VCI_DEVICE
                        || ((VehicleGroup) groupAdapter.getItem(pos)).getGourpItemType() == VehicleGroup.ITEM_TYPE_VEHICLE) {
                    onGroupClicked(pos);
                }
            }
            @Override
            public boolean onItemLongClick(View itemView, int pos) {
                return false;
            }
        });
        // Loading starts only after the adapter and listener exist, so every reply has a list to
        // fill.
        loadMenuVersion();
    }

    private void initView() {
        updateFinishView = findViewById(R.id.updateFinish);
        updatingView = findViewById(R.id.updateView);
        noWifiLayout = (LinearLayout) findViewById(R.id.no_wifi);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The left title button closes the screen with the same slide animation as the back key.
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

            @Override
            public void onTitleBarRightViewClickListener() {
            }

            @Override
            public void onTitleBarTitleTextClickListener() {
            }
        });
    }

    private void updateEmptyState() {
        // The list counts as empty when it has no rows or only title rows. For example, [title,
        // VCI device] is not empty and shows updatingView, while an empty list shows
        // updateFinishView.
        boolean isEmpty = true;
        for (int i = 0; i < vehicleGroups.size(); i++) {
            if (vehicleGroups.get(i).getGourpItemType() != VehicleGroup.ITEM_TYPE_TITLE) {
                isEmpty = false;
                break;
            }
        }

        if (isEmpty) {
            updateFinishView.setVisibility(View.VISIBLE);
            updatingView.setVisibility(View.GONE);
        } else {
            updateFinishView.setVisibility(View.GONE);
            updatingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void LoadProgressDismiss() {
        LoadingDialog.dismissDialog();
    }

    @Override
    public void downloadMenuResult(int type, DownloadMenuBean data) {
        // Type 2 only loads the local groups. Type 0 also requests permissions. Any other type is
        // treated as carrying a menu version, and only that branch reads data.
        if (type == 2) {
            exitMenuCheck();
        } else if (type == 0) {
            exitMenuCheck();
            requestMenuInfo();
        } else {
            //权限菜单执行下载
            masterVersion = data.getMasterversion();
            secondVersion = data.getSecondversion();
            // The stored versions come from onActivityResult after an earlier successful download.
            int curMasterversion = mSharedFileUtils.getMenuMasterVersion();
            int curSecondversion = mSharedFileUtils.getMenuSecondVersion();
            // A download is offered when either part differs, e.g. stored 3/1 against server 3/2.
            // The pair is written as "3&#2". The zip name is the URL after its last "/". With no
            // "/", lastIndexOf gives -1, so the whole URL is used.
            if (curMasterversion != masterVersion || curSecondversion != secondVersion) {
                DownloadInfo downloadInfo = new DownloadInfo();
                String menuVersion = masterVersion + "&#" + secondVersion;
                String zipUrl = data.getUrl();
                String zipName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1, zipUrl.length());
                downloadInfo.setDownloadUrl(data.getUrl());
                downloadInfo.setTargetpath(StoragePaths.menuDir);
                downloadInfo.setMenuVersion(menuVersion);
                downloadInfo.setZipname(zipName);
                showMenuUpdateDialog(downloadInfo);
                // The permission request is sent while the update dialog is still open, without
                // waiting for the user's choice.
                requestMenuInfo();
            } else {
                exitMenuCheck();
            }
        }
    }

    @Override
    public void getNetVehicleDataResult(int type, List<VehicleData> data) {
        // Types 0 and 1 go on to the menu download check. Types 2 and 3 only close the wait
        // dialog, so on those paths the group list is not reloaded.
        switch (type) {
            case 0:
            case 1:
                dataPresenter = new MenuDownloadPresenter(this);
                dataPresenter.onDeviceDataLoaded(AppConfig.imsClientNewUrl, "0180251");
                break;
            case 2:
                LoadingDialog.dismissDialog();
                break;
            case 3:
                LoadingDialog.dismissDialog();
                break;
        }
    }

    @Override
    public void loadLocalVehicleGroupResult(boolean success, List<VehicleGroup> groups) {
        // Rebuild order: clear the list, add the two VCI rows if devices exist, then append the
        // loaded groups. The device entry therefore always comes first.
        vehicleGroups.clear();
        buildVehicleGroups(deviceList);
        vehicleGroups.addAll(groups);
        groupAdapter.notifyDataSetChanged();
        menuPresenter = null;
        updateEmptyState();
        LoadingDialog.dismissDialog();
    }

    @Override
    public void loginAgain() {
        // Stored login data is cleared before the stored username is used to log in again.
        clearLoginUserInfo();
        relogin(mSharedFileUtils.getUserName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2001:// MDS功能菜单下载页
                // 1001 saves the versions read in the last downloadMenuResult, and 1002 shows a
                // failure toast. Whatever the result code, the local groups are reloaded
                // afterwards.
                if (resultCode == 1001) {
                    mSharedFileUtils.setMenuMasterVersion(masterVersion);
                    mSharedFileUtils.setMenuSecondVersion(secondVersion);
                } else if (resultCode == 1002){
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.str_menu_download_failed), Toast.LENGTH_SHORT);
                }
                exitMenuCheck();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle iBundle) {
        super.onCreate(iBundle);
        initView();
        initData();
        registerNetworkReceiver();
        mTitleBar.setTitleText(getString(R.string.upgrade));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销网络监听广播
        if (networkReceiver != null) {
            // Unregistering here pairs with the registration in onCreate.
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same slide animation as the title bar button, and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when the user returns from the device or vehicle screens.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeviceListResult(String resultCode, String msg, List<DeviceItem> list) {
        // "10000" skips both the device list update and the new login and loads the local groups
        // directly. Any other code stores the devices and starts a new login.
        if (resultCode.equals("10000")) {
            exitMenuCheck();
        } else {
            updateDeviceList(msg, list);
            relogin(mSharedFileUtils.getUserName());
        }
        menuPresenter = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade_manager;
    }

    @Override
    public void showLoadProgress() {
        // Uses the same wait text as loadMenuVersion.
        LoadingDialog.showWithMessageId(this, R.string.wait_hint, false, false, null);
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Progress is shown through LoadingDialog's static methods, so no dialog is returned here.
        return null;
    }

    /**
     * 类用于接收网络状态监听广播，监听实时网络状态
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //获取手机的连接服务管理器，这里是连接管理器类
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A missing or unavailable active network shows the no-network banner, and any
                // available network hides it.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    noWifiLayout.setVisibility(View.GONE);
                } else {
                    noWifiLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
