/*
 * Main tabbed screen that prepares storage, Bluetooth and background services for the app.
 * onCreate opens the vehicle and records databases, builds four fragment tabs driven by a radio
 * group, then runs startup checks: VCI binding, location permission, an APK update, free storage
 * and location services. onResume binds the data-transfer and feedback services whenever the
 * application holds none; their connection callbacks store them on C90Application. The
 * data-transfer callback also configures the shared BluetoothConnector from the stored VCI list.
 * onDestroy tears these down unless the application feature flag is set, and a double back press
 * within two seconds exits.
 */
package com.jallalor.mds.vinc.view;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.AddDeviceActivity;
import com.jallalor.mds.dialog.UpdatePopupDialog;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.fragment.MySettingsFragment;
import com.jallalor.mds.fragment.UpgradeManagerFragment;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.update.presenter.ApkUpdatePresenter;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;
import com.jallalor.mds.sdk.vinc.DBVincRecordsManager;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VincMainActivity extends VincBaseActivity implements ApkUpdateView, PermissionCallback {

    private InformationDialog infoDialog = null;
    private QuestionDialog promptDialog = null;

    private VciDevice currentDevice;

    private void initData() {

        // Must run after initView, because checkVciBinding reads tabHost's current tab.
        checkVciBinding();

        // The flag is cleared at once, so this block runs only once each time the flag is set.
        if (mSharedFileUtils.isShowHonorWallFlag()) {
            mSharedFileUtils.setShowHonorWallFlag(false);
            if (C90Application.getInstance().getLoginUser() != null) {
                String restrictJson = mSharedFileUtils.getVciImpose();
                if (!TextUtils.isEmpty(restrictJson) && !restrictJson.equals("[]")) {
                    currentDevice = VciDeviceHelper.getDefaultVci(mSharedFileUtils);
                    // If no default VCI is found, this returns from initData entirely, so the
                    // permission request, update check and storage and location warnings are
                    // skipped on this start.
                    if (currentDevice == null)
                        return;
                    List<DeviceRestrictTypeBean> datas = (List<DeviceRestrictTypeBean>) GsonUtils.fromJson(restrictJson, new TypeToken<List<DeviceRestrictTypeBean>>() {
                    }.getType());

                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getVcisn().equals(currentDevice.getVcisn())) {
                            if (NetWorkUtils.isNetworkAvailable(this) != 0) {
                                if (datas.get(i).getImposeType() > 0) {
                                    if (datas.get(i).getSurplusTime() <= 0) {
                                        datas.get(i).getHint();
                                    }
                                }
                            } else {
                                if (datas.get(i).getImposeType() == 5) {
                                    datas.get(i).getHint();
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the fine location permission is tested; with it the update check runs now,
        // otherwise it runs from requestPermissionsSuccess once the request succeeds.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mPermissionHelper.requestPermissions();
        } else {
            // Check for an APK update
            checkTask = new ApkUpdatePresenter(this);
            checkTask.checkApkUpdate(AppConfig.imsClientUrl, "0180251", AppConfig.apkUpdateServiceNo, "0");
        }

        long dataPartitionAvailableBytes = StorageUtil.getDataPartitionAvailableBytes();
        // 50 * 1024 * 1024 = 52,428,800 bytes; the warning also shows when exactly that much is
        // free.
        if (dataPartitionAvailableBytes <= 50 * 1024 * 1024L) {
            showInfoDialog("检测到系统剩余的存储空间少于50M，请注意清理存储空间。");
        }
        // The location-service check runs only on API level 27 (O_MR1) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            boolean locationEnabled = CommonUtils.isLocationEnabled(getActivity().getContentResolver());
            if (!locationEnabled) {
                String message = "检测到没有打开定位服务，为保证软件正常运行，请打开定位服务。";

                showLocationTip(
                        "提示",
                        message);
            }
        }

    }

    /**
     * The field infoDialog is assigned before show, so the OK listener dismisses this dialog; a
     * later call replaces the field. The dialog is not cancelable, so only OK closes it.
     */
    private void showInfoDialog(String info) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(info);
        builder.setOkButton(getResources().getString(R.string.bn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                infoDialog.dismiss();
            }
        });
        infoDialog = builder.build();
        infoDialog.setOwnerActivity(getActivity());
        infoDialog.setCancelable(false);
        infoDialog.show();
    }


    private LoginUser loginUser;
    /**
     * Set to true as soon as bindService is called, not on connection; onDestroy uses them to
     * decide what to unbind.
     */
    private boolean dataTransferBound = false;
    private boolean feedbackBound = false;

    /**
     * Bridges the binding to onDataServiceBound; on disconnect the application-wide reference is
     * cleared, so the next onResume binds again.
     */
    private ServiceConnection dataTransferConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onDataServiceBound(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            C90Application.getInstance().setDataTransferService(null);
        }
    };

    /**
     * Order: publish the service on C90Application, configure Bluetooth with it as receive
     * listener, then hand it to the protocol loader.
     */
    public void onDataServiceBound(IBinder service) {
        DataTransferService dataTransferService = ((DataTransferService.LocalBinder) service).getService();
        C90Application.getInstance().setDataTransferService(dataTransferService);
        onDataTransferReady(dataTransferService);
        initVciProtocol(dataTransferService);
    }

    private void initVciProtocol(DataTransferService dataTransferService) {
        ProtocolLibLoader protocolLibLoader = ProtocolLibLoader.getInstance();
        protocolLibLoader.setContext(getApplicationContext());
        protocolLibLoader.setTransferService(dataTransferService);
    }

    private void onDataTransferReady(DataTransferService dataTransferService) {
        BluetoothConnector bluetoothConnector = BluetoothConnector.getInstance();
        bluetoothConnector.setAutoRetry(true);
        restoreBluetoothDevice(dataTransferService);
    }

    /**
     * Reads the stored VCI JSON list; the default VCI is looked up only when that list is
     * non-empty. With a default, every stored device is copied into a BandVci and the connector
     * targets the default's formatted address, pin and serial, scheduling a reconnect if not
     * connected. Without one, the connector only gets its context and listener and is marked not
     * disconnected.
     */
    private void restoreBluetoothDevice(DataTransferService dataTransferService) {
        BluetoothConnector bluetoothConnector = BluetoothConnector.getInstance();
        ArrayList<VciDevice> mDeviceLists = new ArrayList<>();
        String vcidata = mSharedFileUtils.getUserVci();
        VciDevice defaultVci = null;
        if (!TextUtils.isEmpty(vcidata)) {
            mDeviceLists = (ArrayList<VciDevice>) GsonUtils.fromJson(vcidata, new TypeToken<List<VciDevice>>() {
            }.getType());
            defaultVci = VciDeviceHelper.getDefaultVci(mSharedFileUtils);
        }

        if (defaultVci != null) {
            List<BandVci> bandVciList = new ArrayList<>();
            for (VciDevice device : mDeviceLists) {
                BandVci bandVci = new BandVci();
                bandVci.setBluetoothadd(device.getBluetoothadd());
                bandVci.setIsdefault(device.getIsdefault());
                bandVci.setVcisn(device.getVcisn());
                bandVci.setPairingpwd(device.getPairingpwd());
                bandVciList.add(bandVci);
            }
            bluetoothConnector.init(VincMainActivity.this);
            bluetoothConnector.setDeviceAddress(BluetoothUtils.formatAddress(defaultVci.getBluetoothadd()));
            bluetoothConnector.setPinCode(defaultVci.getPairingpwd());
            bluetoothConnector.setSerialNumber(defaultVci.getVcisn());
            bluetoothConnector.setBandVcis(bandVciList);
            bluetoothConnector.setReceiveListener(dataTransferService);

            // setDisconnected(true) is set before scheduleReconnect when no link is up yet.
            if (!bluetoothConnector.isConnected()) {
                bluetoothConnector.setDisconnected(true);
                bluetoothConnector.scheduleReconnect();
            }
        } else {
            bluetoothConnector.init(VincMainActivity.this);
            bluetoothConnector.setReceiveListener(dataTransferService);
            bluetoothConnector.setDisconnected(false);
        }
    }


    /**
     * Uses the loginUser field, which onResume sets before binding, so the feedback manager is
     * created with the current user.
     */
    private ServiceConnection feedbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FeedbackService feedbackService = ((FeedbackService.FeadBackBinder) service).getService();
            feedbackService.createDiagnoseManager(loginUser, "0180251", mSharedFileUtils, "IMS_HJG_C60");
            C90Application.getInstance().setFeedbackService(feedbackService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    private FragmentTabHost tabHost;
    private RadioGroup tabRadioGroup;
    private Class[] tabClasses;
    protected static Dialog alertDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vinc_main;
    }


    @Override
    public void initTitle() {
        title = getString(R.string.vinc_app_function_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array index is the tab index; the radio listener's setCurrentTab values 0 to 3
        // depend on this order.
        tabClasses = new Class[]{
                VincMainFragment.class,
                VincRecordsFragment.class,
                UpgradeManagerFragment.class,
                MySettingsFragment.class};

        // Created before initData, which may call requestPermissions on it.
        mPermissionHelper = new PermissionRequester(this, this);
        String dirPath = StoragePaths.customerDir + "Download" + File.separator;
        // Both managers use the same Download folder under the customer directory and are opened
        // before any tab fragment is created.
        VehicleDbManager.getInstance().open(dirPath);
        DBVincRecordsManager.getInstance().init(dirPath);
        initView();

        initData();
    }

    private void initView() {
        tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
        tabRadioGroup = (RadioGroup) findViewById(R.id.rgTab);

        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.content_frame);
        for (int i = 0; i < tabClasses.length; i++) {
            // Each tab's tag and indicator is its index as a string.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
        }
        // Checked before the listener is attached, so no callback fires here and the title stays
        // the one from initTitle.
        tabRadioGroup.check(R.id.rbDiagnosis);
        tabHost.setCurrentTab(0);
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDiagnosis:
                        mTitleBar.setTitleText(getString(R.string.vinc_app_function_name));
                        tabHost.setCurrentTab(0);
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbRecords:
                        mTitleBar.setTitleText(getString(R.string.vinc_check_record_title));
                        tabHost.setCurrentTab(1);
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbUpdate:
                        mTitleBar.setTitleText(getString(R.string.upgrade));
                        tabHost.setCurrentTab(2);
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbProfile:
                        // The profile tab needs a logged-in user. Otherwise clearCheck calls this
                        // listener with -1, which falls to default; check(rbDiagnosis) then
                        // re-enters it and the diagnosis case switches to tab 0 before
                        // setCancelApp runs.
                        if (C90Application.getInstance().getLoginUser() != null) {
                            mTitleBar.setTitleText(getString(R.string.set));
                            tabHost.setCurrentTab(3);
                        } else {
                            tabRadioGroup.clearCheck();
                            tabRadioGroup.check(R.id.rbDiagnosis);
                            setCancelApp();
                        }
                        mTitleLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // When the flag is set it is only reset; the Bluetooth socket and service bindings are
        // left as they are.
        if (C90Application.getInstance().isFeatureEnabled()) {
            C90Application.getInstance().setFeatureEnabled(false);
        } else {
            BluetoothConnector.getInstance().unregisterBluetoothReceiver();
            BluetoothConnector.getInstance().closeSocket();
            if (dataTransferBound) {
                unbindService(dataTransferConnection);
            }
            if (feedbackBound) {
                unbindService(feedbackConnection);
            }
            // Only when the feature flag was not set: the Bluetooth socket is closed, any services
            // bound by this activity are unbound and the process is killed, so singletons such as
            // BluetoothConnector and C90Application start fresh on the next launch.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A handled back press is consumed, so super.onKeyDown is not called.
            if (handleBackKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime = 0;

    /**
     * Example: a press at 10,000 ms shows the toast and stores 10,000; another at 11,500 is 1,500
     * ms later, not over 2,000, so every activity is finished and the process exits. A press at
     * 12,500 instead would be 2,500 ms later, showing the toast again and storing 12,500. Since
     * lastBackPressTime starts at 0, the first press always shows the toast.
     */
    private boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                String msg = getResources().getString(R.string.string_logout_tips);
                ToastUtil.showToastWithDuration(this, msg, Toast.LENGTH_SHORT);
                lastBackPressTime = now;

            } else {
                C90Application.getInstance().finishAllActivities();
                finish();
                finishAffinity();
                System.exit(0);
            }
            return true;
        }
        return false;
    }

    /**
     * Prompts to add a device only when a login user string is stored, no VCI is saved and the
     * current tab is not index 1, the records tab.
     */
    private void checkVciBinding() {
        if (!TextUtils.isEmpty(mSharedFileUtils.getLoginUser())
                && mSharedFileUtils.getVciCount() == 0
                && tabHost.getCurrentTab() != 1) {

            showJumpDialog(getResources().getString(R.string.str_alert_info_device_sysbind_dlg),
                    getResources().getString(R.string.str_tip_yes_add_vci),
                    getResources().getString(R.string.cancle),
                    AddDeviceActivity.class);
        }
    }

    private ApkUpdatePresenter checkTask;

    /**
     * Called with the update check result: with no newer version the downloaded APK is deleted,
     * otherwise the update screen opens.
     */
    @Override
    public void checkApkUpdateResult(boolean isNewUpdate, CheckApkUpdateBean bean) {
        if (!isNewUpdate) {
            deleteUpdateApk();
        } else {
            showUpdatePopup(bean);
        }
    }

    /**
     * Builds the path from the download directory and the stored APK name; deletion only happens
     * when that path is a regular file.
     */
    private void deleteUpdateApk() {
        String apkName = mSharedFileUtils.getApkName();
        String SDCardRoot = StoragePaths.downloadDir + File.separator;
        String downLoadPath = SDCardRoot + apkName;

        File f = new File(downLoadPath);
        if (f.isFile()) {
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * The bean travels as a Serializable extra under "update_bean" to UpdatePopupDialog, which is
     * started as an activity.
     */
    private void showUpdatePopup(CheckApkUpdateBean bean) {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putSerializable("update_bean", bean);
        intent.putExtras(bd);
        intent.setClass(context, UpdatePopupDialog.class);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one that created
        // the activity.
        setIntent(intent);
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Builds a new loading dialog on each call, with the data-loading message.
        return LoadingDialog.createLoadingDialog(getActivity(), getString(R.string.str_alert_load_data), false, false, null);
    }

    /**
     * 申请权限成功后回调
     */
    @Override
    public void requestPermissionsSuccess() {
        // Check for an APK update
        checkTask = new ApkUpdatePresenter(this);
        checkTask.checkApkUpdate(AppConfig.imsClientUrl, "0180251", AppConfig.apkUpdateServiceNo, "0");
    }

    /**
     * Not cancelable, so the user must choose: yes opens c; no returns to tab 0 and checks the
     * diagnosis button so the radio group and tabs stay in step.
     */
    public void showJumpDialog(String msg, String leftBtText, String rightBtText, final Class<?> c) {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(msg);
        builder.setYesButton(leftBtText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(c);
                dialog.dismiss();
            }
        });
        builder.setNoButton(rightBtText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tabHost.setCurrentTab(0);
                tabRadioGroup.check(R.id.rbDiagnosis);
                dialog.dismiss();
            }
        });
        promptDialog = builder.create();
        promptDialog.setOwnerActivity(VincMainActivity.this);
        promptDialog.setCancelable(false);
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.show();
    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code identifying this activity's permission request.
        return 10006;
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        CommonUtils.openLocationSettings(getActivity());
        dialog.dismiss();
    }

    /**
     * The OK button opens the system location settings and then dismisses; the dialog is not
     * cancelable and is kept in the static alertDialog field.
     */
    private void showLocationTip(String title, String msg) {
        InformationDialog.InformationDialogBuilder builder = new InformationDialog.InformationDialogBuilder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setOkButton(getActivity().getString(R.string.confirm), (dialogInterface, i) -> openLocationSettings(dialogInterface, i));
        alertDialog = builder.build();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public String[] getPermissions() {
        // Both location permissions are requested, though initData tests only the fine one.
        String[] perms = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        return perms;
    }

    private void bindDataTransferService() {
        Intent serviceIntent = new Intent(this, DataTransferService.class);
        bindService(serviceIntent, dataTransferConnection, Context.BIND_AUTO_CREATE);
        dataTransferBound = true;
    }

    private void bindFeedbackService() {
        Intent serviceIntent = new Intent(this, FeedbackService.class);
        bindService(serviceIntent, feedbackConnection, Context.BIND_AUTO_CREATE);
        feedbackBound = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read before binding, because the feedback connection callback passes loginUser to the
        // feedback service.
        loginUser = appContext.getLoginUser();
        // A service is bound only when C90Application holds none, so while the application still
        // holds a connected service, a resume does not bind it again.
        if (C90Application.getInstance().getDataTransferService() == null) {
            bindDataTransferService();
        }
        if (C90Application.getInstance().getFeedbackService() == null) {
            bindFeedbackService();
        }
    }

}
