/*
 * Builds the upgrade screen as one list of title and item rows drawn from an app update check, VIN
 * database updates, device downloads and locally stored vehicle groups. onCreateView sets up the
 * views and the adapter, and the adapter setup starts loading. Without a network only the local
 * groups are loaded. With a network the fragment asks for the app update check and the device
 * data, and the presenters report back through the view callbacks implemented here. Every source
 * keeps its own sublist, so its rows can be taken out of the shared vehicleGroups list and put
 * back without duplicates. A broadcast receiver shows or hides the no-network banner as
 * connectivity changes.
 */
package com.jallalor.mds.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.activity.AppUpdateActivity;
import com.jallalor.mds.activity.MdsFramDownLoadDlg;
import com.jallalor.mds.activity.OnLineLoadDetailActivity;
import com.jallalor.mds.activity.OnLineLoadDeviceActivity;
import com.jallalor.mds.activity.UpdateVinDbActivity;
import com.jallalor.mds.adapter.VehicleGroupAdapter;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.download.DownloadInfo;
import com.jallalor.mds.sdk.entity.LoadInfo;
import com.jallalor.mds.sdk.device.download.DeviceDownloadHelper;
import com.jallalor.mds.sdk.device.download.DeviceItem;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.AppUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.httpbean.DownloadMenuBean;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.presenter.MenuDownloadPresenter;
import com.jallalor.mds.sdk.presenter.ResourceUpdatePresenter;
import com.jallalor.mds.sdk.presenter.DeviceDataCallback;
import com.jallalor.mds.sdk.presenter.DeviceDataPresenter;
import com.jallalor.mds.sdk.presenter.DeviceDataRequester;
import com.jallalor.mds.sdk.presenter.VehiclePresenter;
import com.jallalor.mds.sdk.presenter.VinDbDownloadView;
import com.jallalor.mds.sdk.presenter.VehicleGroupLoader;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;
import com.jallalor.mds.sdk.update.presenter.ApkUpdatePresenter;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;
import com.jallalor.mds.sdk.vci.request.PowerAuthorRequest;
import com.jallalor.mds.sdk.view.DownloadMenuView;
import com.jallalor.mds.sdk.view.LocalGroupView;
import com.jallalor.mds.sdk.view.ProgressView;
import com.jallalor.mds.sdk.view.DownloadMenuView2;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the presenters' view and listener interfaces, so each request below can pass this
 * fragment as the receiver of its results.
 */
public class UpgradeManagerFragment extends BaseContentFragment implements ProgressView, DownloadMenuView, DownloadMenuView2, LocalGroupView, ApkUpdateView, VinDbDownloadView, ProgressListener {

    private View finishView; //更新完成View
    private View updatingView; //更新中View
    private RecyclerView recyclerView;
    private VehicleGroupAdapter adapter;
    private LinearLayout noWifiLayout;
    private List<VehicleGroup> vehicleGroups; //临时存放数据集
    /**
     * Replaced by a new DeviceDataPresenter on every requestVehicleData call.
     */
    private DeviceDataRequester menuPresenter;
    /**
     * Menu version numbers from the last downloadMenuResult; they are saved only when the menu
     * download activity returns 1001 in onActivityResult.
     */
    private int masterVersion;
    private int secondVersion;
    private DeviceDataCallback vehiclePresenter;
    private VehiclePresenter versionPresenter;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Devices from the latest device list result; the download helper updates their progress, and
     * openDeviceLoad passes them to the device screen.
     */
    private List<DeviceItem> loadDevices = new ArrayList<>();


    /**
     * Not reassigned anywhere here, so openVehicleDetail always sends -100.
     */
    private int groupPosition = -100;
    private List<VehicleGroup> vinUpgradeGroups = new ArrayList<>();//vin数据包分组信息
    private List<VehicleGroup> appUpdateGroups = new ArrayList<>();//APP数据包分组信息
    private List<VehicleGroup> localVehicleGroups = new ArrayList<>();//本地数据包分组信息
    /**
     * Holds the last menu update dialog created by showUpdateDialog.
     */
    private QuestionDialog updateDialog = null;



    /**
     * 加入app更新的分组
     */
    private void addAppUpdateGroup() {
        // Returns early unless VersionUtil reports the installed version name as older than the
        // newest version saved in shared preferences; for example, equal versions add no app rows.
        if (!VersionUtil.isOlderThan(AppUtils.getVersionName(getHostActivity()), sharedFileUtils.getNewVersion())) {
            return;
        }

        // Takes out the app rows added earlier before building them again, so repeated positive
        // results do not stack copies.
        vehicleGroups.removeAll(appUpdateGroups);
        appUpdateGroups.clear();

        // A title row followed by one app item row; the item carries a new-load count of 1.
        VehicleGroup appMargin = new VehicleGroup();
        appMargin.setCaption(getString(R.string.str_load_app_title));
        appMargin.setCount("1");
        appMargin.setGourpItemType(VehicleGroup.ITEM_TYPE_TITLE);
        appUpdateGroups.add(appMargin);

        VehicleGroup appItem = new VehicleGroup();
        appItem.setCaption(String.format(getString(R.string.str_load_apk_name), getString(com.umeng.umzid.R.string.app_name)));
        appItem.setCount("1");
        appItem.setGourpItemType(VehicleGroup.ITEM_TYPE_APP);
        appItem.setCountNewLoad(1);
        appUpdateGroups.add(appItem);//加入app更新的分组

        // Index 0 puts the app rows above the VIN rows and the local groups.
        if (!vehicleGroups.containsAll(appUpdateGroups))
            vehicleGroups.addAll(0, appUpdateGroups);

        adapter.notifyDataSetChanged();
        updateView();
    }


    private void handleLoadedDevices(String jdeviceCode, List<DeviceItem> items) {
        // A null or empty item list leaves loadDevices empty, so no download starts.
        loadDevices.clear();
        if(items != null && items.size() != 0 )
            loadDevices.addAll(items);

        // VIN rows are cleared here and come back only when a later refreshVinGroups call receives
        // a non-empty list.
        vehicleGroups.removeAll(vinUpgradeGroups);
        vinUpgradeGroups.clear();
        adapter.notifyDataSetChanged();
        if(loadDevices.size() > 0){

            // Skips the download when the helper reports a finished progress for these devices;
            // otherwise it downloads them all, and progress comes back through onProgress.
            Progress progress = DeviceDownloadHelper.getRunningProgress(loadDevices,this);
            if(progress != null && progress.status == Progress.FINISH){
                //need not download
            }else {
                DeviceDownloadHelper dowMgr = new DeviceDownloadHelper();
                dowMgr.downloadDevices(loadDevices,this);
            }
        }
        // The brand check runs whether or not any devices were found.
        queryVehicleBrands();
    }


    /**
     * 加入vin更新的分组
     */
    private void refreshVinGroups(List<DownloadVinDbData> downloadVinDbDataList) {
        // A null or empty list, as passed by the download progress and finish callbacks, leaves
        // the VIN rows as they are and goes straight to the vehicle list request.
        if (null != downloadVinDbDataList && downloadVinDbDataList.size() > 0) {
            vehicleGroups.removeAll(vinUpgradeGroups); //移除旧的数据包分组信息
            VehicleGroup group = new VehicleGroup();//分组标题
            group.setCaption(getString(R.string.str_vin_upgrade_title));
            group.setCount("1");
            group.setGourpItemType(VehicleGroup.ITEM_TYPE_TITLE);
            vinUpgradeGroups.add(group);
            VehicleGroup child = new VehicleGroup();//分组信息
            child.setCaption(getString(R.string.str_vin_upgrade_item));
            child.setCount("1");
            child.setGourpItemType(VehicleGroup.ITEM_TYPE_VIN);
            child.setDownloadVinDbDataList(downloadVinDbDataList);
            vinUpgradeGroups.add(child);

            // VIN rows go just after the app rows; with two app rows the VIN title lands at index
            // 2. When appUpdateGroups is empty, containsAll is true and its size is 0, so the rows
            // still land at index 0.
            if (vehicleGroups.containsAll(appUpdateGroups)) {
                if (!vehicleGroups.containsAll(vinUpgradeGroups))
                    vehicleGroups.addAll(appUpdateGroups.size(), vinUpgradeGroups);
            } else {
                if (!vehicleGroups.containsAll(vinUpgradeGroups))
                    vehicleGroups.addAll(0, vinUpgradeGroups);
            }
            adapter.notifyDataSetChanged();
            updateView();
        }
        // Runs on every call, using the GUID stored in shared preferences.
        requestVehicleList(sharedFileUtils.getGuid());
    }


    private void requestDownloadMenu() {
        // Passes this fragment as the view that receives the APK update result.
        new ApkUpdatePresenter(this).checkApkUpdate(AppConfig.imsClientUrl, "0180251", AppConfig.apkUpdateServiceNo, "0");
    }


    /**
     * 开启加载图片
     * 如果有网络去检查车系功能更新状态
     * 如果有网络还要去请求菜单升级所需参数
     */
    private void checkNetworkAndLoad() {
        // The loading dialog stays up until a result callback dismisses it through
        // LoadingDialog.dismiss.
        showLoadProgress();
        // A value of 0 means no network: a toast is shown and only the local vehicle groups are
        // loaded.
        if (NetWorkUtils.isNetworkAvailable(getHostActivity()) == 0) {
            ToastUtil.showToastResWithDuration(getHostActivity(), R.string.no_network,Toast.LENGTH_SHORT);
            requestUpdateCheck();
        } else {
            // When online, the app update check and the device data request are sent one after the
            // other without waiting for each other.
            requestDownloadMenu();
            requestVehicleData();
        }
    }


    /**
     * 查询数据库中的车系资料，并请求网络检查更新
     */
    private void queryVehicleBrands() {
        // Collects the English brand name of each stored vehicle whose Chinese name is not an
        // ignored function; an empty database gives an empty list, which is still sent to
        // checkUpdate.
        List<String> brandName = new ArrayList<>();
        List<VehicleData> vehicleDatas = VehicleDbManager.getInstance().loadVehicles();
        if (null != vehicleDatas && vehicleDatas.size() > 0) {
            for (VehicleData brand : vehicleDatas) {
                if (!isIgnoredFunction(brand.getCn())) {
                    brandName.add(brand.getVehicleBrandEn());
                }
            }
        }
        ResourceUpdatePresenter.getInstance().checkUpdate(brandName, this);
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // The adapter is built over this list; the code below changes the list and then calls
        // notifyDataSetChanged so the rows match.
        vehicleGroups = new ArrayList<>();
        // The title layout comes first, followed by the same item layout for the other row types.
        adapter = new VehicleGroupAdapter(getHostActivity(), vehicleGroups, new int[]{R.layout.upgrade_manager_title_item,
                R.layout.adapter_listview_load_new,
                R.layout.adapter_listview_load_new,
                R.layout.adapter_listview_load_new,
                R.layout.adapter_listview_load_new});
        recyclerView.setAdapter(adapter);
        adapter.setItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Title rows are not handled; only device, vehicle, app and VIN rows open a detail
                // screen.
                if (adapter.getItem(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_VCI_DEVICE ||
                        adapter.getItem(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_VEHICLE
                        || adapter.getItem(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_APP
                        || adapter.getItem(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_VIN) {
                    onGroupClick(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        // Loading starts only after the adapter exists, because the result callbacks write into
        // vehicleGroups and refresh the adapter.
        checkNetworkAndLoad();
    }

    private boolean isIgnoredFunction(String name){
        // Exact, case-sensitive matches against a fixed set of Chinese function names; brands that
        // match are left out of the resource update check.
        return name.equals("防盗匹配") || name.equals("遥控器手工匹配")
                || name.equals("里程表调校") || name.equals("保养灯归零")
                || name.equals("电子刹车匹配") || name.equals("节气门匹配")
                || name.equals("转向角标定") || name.equals("胎压灯复位")
                || name.equals("DPF再生") || name.equals("ABS排气")
                || name.equals("大灯初始化") || name.equals("齿讯学习")
                || name.equals("喷油嘴编码") || name.equals("悬挂匹配")
                || name.equals("波箱匹配") || name.equals("电池匹配");
    }

    private void requestUpdateCheck() {
        // Loads the locally stored vehicle groups with this fragment as the view; this is the step
        // every path through the menu and network checks falls back to.
        new VehicleGroupLoader(this).start2();
    }

    private void showUpdateDialog(final DownloadInfo info) {
        // Confirm opens the menu download activity with request code 2001, which onActivityResult
        // handles. Cancel goes straight to loading the local groups.
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(getString(R.string.str_alert_info_menu_update));
        builder.setYesButton(getResources().getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("Zipname", info.getZipname());
                intent.putExtra("DownloadUrl", info.getDownloadUrl());
                intent.putExtra("targetpath", info.getTargetpath());
                intent.setClass(getHostActivity(), MdsFramDownLoadDlg.class);
                startActivityForResult(intent, 2001);
                dialog.dismiss();
            }
        });

        builder.setNoButton(getResources().getString(R.string.str_alert_info_cacel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestUpdateCheck();
            }
        });

        updateDialog = builder.create();
        updateDialog.setOwnerActivity(getHostActivity());
        // The dialog cannot be cancelled or dismissed by an outside touch, so the user has to pick
        // one of the two buttons.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    private void registerNetworkReceiver() {
        // The receiver object is created only once; onDestroy unregisters it from the same
        // context.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, intentFilter);
    }


    private void openAppUpdate(int position) {
        openActivity(AppUpdateActivity.class);
    }

    private void onGroupClick(int position) {
        // A position beyond the list, left over after rows were removed, only refreshes the
        // adapter.
        if (vehicleGroups.size() <= position) {
            adapter.notifyDataSetChanged();
            return;
        }

        if (vehicleGroups.get(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_VCI_DEVICE) {
            openDeviceLoad(position);

        } else if (vehicleGroups.get(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_VEHICLE) {
            openVehicleDetail(position);

        } else if (vehicleGroups.get(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_APP) {
            openAppUpdate(position);

        } else if (vehicleGroups.get(position).getGourpItemType() == VehicleGroup.ITEM_TYPE_VIN) {
            openVinUpdate(position);
        }
        // After opening the screen, the clicked row is marked selected and scrolled into view, and
        // the adapter is refreshed to show the selection.
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);

        adapter.notifyDataSetChanged();
    }

    private void openDeviceLoad(int position){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        LoadInfo loadInfo = new LoadInfo();
        // Sends the current loadDevices list and the row caption to the device download screen.
        loadInfo.setListDevice(loadDevices);
        bundle.putSerializable("loadinfo", loadInfo);
        bundle.putString("functionName", vehicleGroups.get(position).getCaption());
        intent.putExtras(bundle);
        startActivityNewTask(intent, OnLineLoadDeviceActivity.class);
    }

    private void openVehicleDetail(int position) {
        Intent intent = new Intent();
        List<VehicleData> vehicleDataList = vehicleGroups.get(position).getVehicleDatas();
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.setList(vehicleDataList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("loadinfo", loadInfo);
        bundle.putInt("groupPosition", groupPosition);
        bundle.putString("functionName", vehicleGroups.get(position).getCaption());
        intent.putExtras(bundle);
        startActivityNewTask(intent, OnLineLoadDetailActivity.class);
    }

    private void openVinUpdate(int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("functionName", vehicleGroups.get(position).getCaption());
        // Sends the VIN database list that refreshVinGroups stored on this row.
        bundle.putParcelableArrayList("updateVinInfo", (ArrayList<? extends Parcelable>) vehicleGroups.get(position).getDownloadVinDbDataList());
        intent.putExtras(bundle);
        startActivityNewTask(intent, UpdateVinDbActivity.class);
    }

    private void requestAppVersion() {
        // Sends a power authorization request to the API base URL, with this fragment as the
        // callback target.
        new PowerAuthorRequest(this).requestPower(AppConfig.apiBaseUrl);
    }

    private void requestVehicleData() {
        // A new presenter is created on each call and kept in menuPresenter.
        menuPresenter = new DeviceDataPresenter(this);
        menuPresenter.loadDeviceData(AppConfig.imsClientNewUrl, "0180251");
    }

    private void requestVehicleList(String guid) {
        versionPresenter = new VehiclePresenter(this);
        // Sends the saved vehicle data MD5 together with the GUID to the vehicle data service.
        versionPresenter.fetchVehicleDataWithGuid(sharedFileUtils.getVehicleDataMd5(), AppConfig.imsClientNewUrl, "0180251", guid);
    }

    private void initView(View view) {
        finishView = view.findViewById(R.id.updateFinish);
        updatingView = view.findViewById(R.id.updateView);
        noWifiLayout = (LinearLayout) view.findViewById(R.id.no_wifi);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    private void updateView() {
        // An empty list keeps allTitles true, so the finished view appears both when nothing is
        // left to update and when only title rows remain.
        boolean allTitles = true;
        for (int i = 0; i < vehicleGroups.size(); i++) {
            if (vehicleGroups.get(i).getGourpItemType() != VehicleGroup.ITEM_TYPE_TITLE) {
                allTitles = false;
                break;
            }
        }
        if (allTitles) {
            finishView.setVisibility(View.VISIBLE);
            updatingView.setVisibility(View.GONE);

        } else {
            finishView.setVisibility(View.GONE);
            updatingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVinDbDataLoaded(List<DownloadVinDbData> data) {
        refreshVinGroups(data);
    }

    @Override
    public void onDownloadProgress(Progress progress) {
        // Download progress and finish both pass null, so each event only repeats the vehicle list
        // request and leaves the VIN rows unchanged.
        refreshVinGroups(null);
    }

    @Override
    public void onDownloadFinished() {
        refreshVinGroups(null);
    }

    @Override
    public void LoadProgressDismiss() {
        LoadingDialog.dismiss();
    }

    @Override
    public void checkApkUpdateResult(boolean result, CheckApkUpdateBean appInfo) {
        // A false result adds no app rows.
        if (result) {
            addAppUpdateGroup();
        }
    }

    @Override
    public void downloadMenuResult(int result, DownloadMenuBean info) {
        // Result 2 loads only the local groups. Result 0 also asks for the app version. Any other
        // result compares the server menu version with the saved one.
        if (result == 2) {
            requestUpdateCheck();
        } else if (result == 0) {
            requestUpdateCheck();
            requestAppVersion();
        } else {
            masterVersion = info.getMasterversion();
            secondVersion = info.getSecondversion();
            int savedMasterVersion = sharedFileUtils.getMenuMasterVersion();
            int savedSecondVersion = sharedFileUtils.getMenuSecondVersion();
            // Any difference counts as an update; for example, saved 3/11 against server 3/12
            // opens the download dialog.
            if (savedMasterVersion != masterVersion || savedSecondVersion != secondVersion) {
                // Two version numbers joined by "&#"; for example 3 and 12 give "3&#12".
                String version = masterVersion + "&#" + secondVersion;
                String url = info.getUrl();
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDownloadUrl(info.getUrl());
                downloadInfo.setTargetpath(StoragePaths.menuDir);
                downloadInfo.setMenuVersion(version);
                // The zip name is the text after the last "/", so ".../menu12.zip" gives
                // "menu12.zip". A URL with no "/" gives lastIndexOf -1, so the start index is 0
                // and the whole URL is kept.
                downloadInfo.setZipname(url.substring(url.lastIndexOf("/") + 1, url.length()));
                showUpdateDialog(downloadInfo);
                requestAppVersion();
            } else {
                requestUpdateCheck();
            }
        }
    }

    @Nullable
    @Override
    public Activity getHostActivity() {
        // Only delegates to the base fragment; the annotation marks that it may return null.
        return super.getHostActivity();
    }

    @Override
    public void getNetVehicleDataResult(int resultCode, List<VehicleData> data) {
        // Codes 0 and 1 go on to the menu download data. Codes 2 and 3 close the loading dialog
        // and still load the local vehicle groups.
        if (resultCode == 0 || resultCode == 1) {
            vehiclePresenter = new MenuDownloadPresenter(this);
            vehiclePresenter.onDeviceDataLoaded(AppConfig.imsClientNewUrl, "0180251");
        } else if (resultCode == 2) {
            LoadingDialog.dismiss();
            requestUpdateCheck();
        } else if (resultCode == 3) {
            LoadingDialog.dismiss();
            requestUpdateCheck();
        }
    }

    @Override
    public void loadLocalVehicleGroupResult(boolean result, List<VehicleGroup> data) {
        // Local rows are swapped in place and appended after the app and VIN rows; closing the
        // loading dialog here ends the loading sequence.
        vehicleGroups.removeAll(localVehicleGroups);
        localVehicleGroups.clear();
        localVehicleGroups.addAll(data);
        vehicleGroups.addAll(localVehicleGroups);
        adapter.notifyDataSetChanged();
        updateView();
        LoadingDialog.dismiss();
    }

    @Override
    public void loginAgain() {
        // The user session is cleared first, so the GUID read for the retry is the one stored
        // after clearing.
        clearUserSession();
        requestVehicleList(sharedFileUtils.getGuid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2001 matches the request from showUpdateDialog. Result 1001 saves the new menu
        // versions, so the next comparison finds them equal. Result 1002 shows a failure toast. In
        // every case the local groups are loaded afterwards.
        if (requestCode == 2001) {
            if (resultCode == 1001) {
                sharedFileUtils.setMenuMasterVersion(masterVersion);
                sharedFileUtils.setMenuSecondVersion(secondVersion);
            } else if (resultCode == 1002) {
                ToastUtil.showToastWithDuration(getHostActivity(), getString(R.string.str_menu_download_failed), Toast.LENGTH_SHORT);
            }
            requestUpdateCheck();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The views must exist before initAdapter, because it attaches to the recycler view and
        // starts loading, and the callbacks then touch the finished and updating views.
        initView(view);
        initAdapter();
        registerNetworkReceiver();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            // Unregisters the receiver from the same context it was registered on in
            // registerNetworkReceiver.
            getContext().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onProgress(Progress progress) {
        Log.i("UpGradeManager", "onProgress: "+progress.status);
        // The helper writes the progress into the matching entries of loadDevices.
        DeviceDownloadHelper.updateProgress(progress, loadDevices);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade_manager;
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Returns no dialog; request progress is shown through LoadingDialog instead.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows when the fragment comes back from one of the detail screens.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadProgress() {
        // The loading dialog cannot be cancelled by the user.
        LoadingDialog.show(getContext(), R.string.wait_hint, false, false, null);
    }

    @Override
    public void onDeviceListResult(String set, String jdeviceCode, List<DeviceItem> items) {
        handleLoadedDevices(jdeviceCode, items);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no active network, and that case
                // shows the no-network banner too.
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    noWifiLayout.setVisibility(View.VISIBLE);

                } else if (networkInfo.isAvailable()) {
                    noWifiLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
