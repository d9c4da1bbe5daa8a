/*
 * Runs as a bound Android service that, once given a preference store, initialises the scan
 * configuration and then keeps several periodic uploads going: running state, GPS position,
 * detection counts, running time and app version. Each upload is a pair of methods. A commit
 * method hands the work to a thread pool. A send method posts the data through
 * CommitHeartbeatPresenter and queues a handler message whose code is the heartbeat type, so
 * StateHandler calls the commit method again after the interval read from the store. Push
 * messages, MagicMessenger state messages and handler ticks all feed the same store-driven checks,
 * and the heartbeat commit methods do nothing until checkInitialized() is true. A separate handler
 * loop reports network status every five seconds, and a timer set from the regular-report value
 * runs resource, package and app upgrades.
 */
package com.jallalor.mds.sdk.scan.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cn.leo.messenger.MagicMessenger;
import cn.leo.messenger.MessageCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.location.CoordinateUtils;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.db.DsDownloadResourceDB;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.presenter.UmengTokenUpdater;
import com.jallalor.mds.sdk.qd.app.AppLauncher;
import com.jallalor.mds.sdk.scan.bean.ClientUpgradeInfo;
import com.jallalor.mds.sdk.scan.bean.DsGPSInfo;
import com.jallalor.mds.sdk.scan.bean.DsRunningState;
import com.jallalor.mds.sdk.scan.bean.HeartBeat;
import com.jallalor.mds.sdk.scan.bean.HeartBeatStrategyPushInfo;
import com.jallalor.mds.sdk.scan.bean.HeartbeatAppVersion;
import com.jallalor.mds.sdk.scan.bean.PushMessage;
import com.jallalor.mds.sdk.scan.bean.RunningTime;
import com.jallalor.mds.sdk.scan.bean.StrategyPushInfo;
import com.jallalor.mds.sdk.scan.bean.UpgradeTimer;
import com.jallalor.mds.sdk.scan.config.InitScanPresenter;
import com.jallalor.mds.sdk.scan.config.InitScanPresenterCallback;
import com.jallalor.mds.sdk.scan.manager.DsSpecialFunctionManager;
import com.jallalor.mds.sdk.scan.manager.ScanCountDbManager;
import com.jallalor.mds.sdk.scan.presenter.CommitHeartbeatPresenter;
import com.jallalor.mds.sdk.scan.presenter.ICommitHeartbeatCallback;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.vin.AlarmManagerUtil;
import com.jallalor.mds.sdk.vin.DsApkOkHttpNewDownloadManager;
import com.jallalor.mds.sdk.vin.DsApkUpdatePresenter;
import com.jallalor.mds.sdk.vin.DsDiagnoseResourceUpdatePresenter;
import com.jallalor.mds.sdk.vin.DsUnzipManager;
import com.jallalor.mds.sdk.vin.DsUpgradeManager;
import com.jallalor.mds.sdk.vin.IDsApkUpdateQueryCallback;
import com.jallalor.mds.sdk.vin.IDsOkHttpNewDownloadListener;
import com.jallalor.mds.sdk.vin.IDsUpgradeCallback;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.VciUpdateManager;
import com.jallalor.mds.sdk.vin.bean.ApkUpdateInfo;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.jallalor.mds.sdk.vin.network.VinService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 心跳服务：初始化扫描配置、处理推送消息并定时上传心跳数据。
 */
public class HeartbeatService extends Service implements InitScanPresenterCallback, LifecycleOwner, IDsApkUpdateQueryCallback {

    /**
     * Action name used for the one-minute alarm set in onCreate and added to an IntentFilter
     * there.
     */
    private static final String STATE_UPLOAD = "com.jallalor.diagnosis.state.upload";
    /**
     * Created in the constructor, so it exists before onCreate; every periodic task runs by
     * sending it a message, and the message code chooses the action in StateHandler.
     */
    private Handler mHandler;

    /**
     * Null until setSharedUtilsToStartHeartbeat runs; while it is null, checkInitialized() is
     * false and the heartbeat methods return without sending.
     */
    private PreferenceStore mSharedFileUtils;
    /**
     * Fixed pool sized to the processor count, created in onCreate and shut down in onDestroy;
     * once it is shut down, StateHandler drops every message.
     */
    private ExecutorService mThreadPool;

    //全局静态变量
    private static final int FLAG_OF_DURING_TIME = 1;
    /**
     * Request code passed to AlarmManagerUtil.setAlarm for the state-upload alarm.
     */
    private static final int RECEIVER_ID = 2;
    /**
     * Retry delay in ms for a failed initialisation. initError doubles it before each retry while
     * it is under five minutes, so the waits are 4000, 8000, and so on up to 256000, then 512000,
     * where it stays. Because it is static, the grown delay carries over to a new service instance
     * in the same process.
     */
    private static int INI_SCAN_DELAY_TIME = 2*1000;

    /**
     * Set through setActivity; Bluetooth setup is skipped while it is null, and openUpgrade
     * launches through it.
     */
    private Activity mActivity;
    /**
     * Counts the location callbacks that getLocal discards; reset to 0 at each call.
     */
    private int mGetCount = 0;

    private VciUpdateManager mVciUpdateManager;
    private IVinService mVinService;
    private DsApkUpdatePresenter mDsApkUpdatePresenter;


    /**
     * Handler code that retries initScan after initError.
     */
    private static final int MSG_INIT_SCAN = 101;
    /**
     * Handler code that repeats the daily scan-count check every CHECK_SCAN_FIRST_TIME_DELAY.
     */
    private static final int MSG_CHECK_SCAN_FIRST_TIME_VALID = 102;

    private static final int CHECK_PROCESS_WATCHER_RUNNABLE_MSG = 1001;
    private static final int RUN_PROCESS_WATCHER_MSG = 1002;
    private static final int CHECK_NET_STATUS_MSG = 1003;
    private static final int QUERY_PROCESS_WATCHER_ALIVE_MSG = 1004;
    private static final int START_DS_UPGRADE_MSG = 1005;
    /**
     * Interval of the network-status loop; reportNetStatus queues CHECK_NET_STATUS_MSG again after
     * 5000 ms.
     */
    private static final int CHECK_NET_STATUS_DELAY = 5 * 1000;
    private static final int CHECK_PROCESS_WATCHER_TIME_DELAY = 15 * 1000;

    //工作目录为空时通知重启
    public static final int CHECK_RESTART_APP = 12000;
    /**
     * Event codes posted as Message.what through EventBus by sendBroadcast(int);
     * DS_RESOURCE_UNZIP_UPGRADE is also a handler code, which StateHandler turns into a
     * DS_AUTO_UPGRADE event.
     */
    public static final int DS_AUTO_UPGRADE = 12001;
    public static final int DS_RESOURCE_UNZIP_UPGRADE = 12002;


    /**
     * Period of the scan-count day check: 60000 ms.
     */
    private static final int CHECK_SCAN_FIRST_TIME_DELAY = 60 * 1000;

    /**
     * Read from the start extras in onStartCommand; stays null when the service is started without
     * extras.
     */
    private String appID;

    /**
     * Backs getLifecycle; it is moved to CREATED in onCreate and not advanced further in this
     * class.
     */
    private LifecycleRegistry mLifecycleRegistry;
    private InitScanPresenter mInitScanPresenter;
    private DsDiagnoseResourceUpdatePresenter mDiagnoseResourceUpdatePresenter;
    // 蓝牙
    private DataTransferService mBluetoothService;

    /**
     * After the first check this is 1 when a network is available and 0 otherwise; -1 means no
     * check has run yet. It is written from a pool thread.
     */
    public int mNetStatus = -1;

    /**
     * Static time of the first failed running-time upload since the last success; 0 means no
     * failure is outstanding.
     */
    private static long mMissHeartbeatTime = 0;

    /**
     * Building the handler here means messages can be queued as soon as the object exists, before
     * onCreate.
     */
    public HeartbeatService() {
        mHandler = new StateHandler(this);
    }

    /**
     * Compares stored versions with the installed versionCode. It flags a newer APK when the
     * stored DS version is higher. It records the installed version on first use. When the
     * installed version has risen above the recorded one and a verify value is stored, it confirms
     * the update and records both. Example: recorded 10, installed 11, verify present:
     * confirmApkUpdate runs and 11 is stored, so the next call does nothing more.
     */
    private void checkAppInfo() {
        if (checkInitialized() && mDsApkUpdatePresenter != null) {
            PackageInfo packageInfo = getAppInfo(getApplicationContext());
            if (packageInfo != null && (mSharedFileUtils.getDsApkVersion() > packageInfo.versionCode))
                mSharedFileUtils.setHasApkNewVersion(true);
            else
                mSharedFileUtils.setHasApkNewVersion(false);
            // A stored 0 means no version has been recorded yet; seeding it here keeps the
            // comparison below from treating a first run as an upgrade.
            if (packageInfo != null && (mSharedFileUtils.getDsCurrentApkVersion() == 0))
                mSharedFileUtils.setDsCurrentApkVersion(packageInfo.versionCode);

            if (packageInfo != null && (mSharedFileUtils.getDsCurrentApkVersion() < packageInfo.versionCode) && (mSharedFileUtils.getApkVerify() != null)) {

                mDsApkUpdatePresenter.confirmApkUpdate(mSharedFileUtils.getApkVerify());
                mSharedFileUtils.setDsCurrentApkVersion(packageInfo.versionCode);

                mSharedFileUtils.setApkCurrentVerify(mSharedFileUtils.getApkVerify());
            }
        }
    }

    /**
     * Clears the ignore marks for route versions and diagnose resources, then stamps the time so
     * checkIgnoreUpdateAvailable waits a full interval again.
     */
    private void clearIgnoreInfo() {
        Logger.d("TAG", "###checkIgnoreUpdateAvailable()");
        VciDBManager.clearRouteVersionIgnoreInfo();
        DsDownloadResourceDB.clearDsDiagnoseResourceIgnoreInfo();
        mSharedFileUtils.setCurrentTime(System.currentTimeMillis());
    }

    private void checkIgnoreUpdateAvailable() {
        // Elapsed ms since the last clear. Example: last clear at T, now T+200000; 200000 >
        // 180000, so the clear runs on the pool.
        long lastClearTime = System.currentTimeMillis() - mSharedFileUtils.getCurrentTime();
        if (lastClearTime > 1000 * 60 * 3) {//3分钟
            mThreadPool.execute(() -> {
                clearIgnoreInfo();
            });
        }
    }

    /**
     * The check itself runs off the main thread; the next tick is queued from inside
     * reportNetStatus.
     */
    private void checkNetStatus() {
        mThreadPool.execute(() -> {
            reportNetStatus();
        });
    }

    /**
     * Measures connectivity, posts it on the "connect_status" channel and queues the next check.
     * The single CHECK_NET_STATUS_MSG sent in onCreate therefore becomes a loop that runs every
     * five seconds plus pool latency.
     */
    private void reportNetStatus() {
        mNetStatus = NetWorkUtils.isNetworkAvailable() ? 1 : 0;
        Bundle bundle = new Bundle();
        bundle.putString("type", "internet");
        bundle.putInt("net_status", mNetStatus);
        MagicMessenger.post("connect_status", bundle);
        mHandler.sendEmptyMessageDelayed(CHECK_NET_STATUS_MSG, CHECK_NET_STATUS_DELAY);
    }


    /**
     * 设置配置存储，开始初始化并启动心跳
     *
     * @param sharedUtils 配置存储
     */
    public void setSharedUtilsToStartHeartbeat(PreferenceStore sharedUtils) {
        // The store must be set first, because every later step here reads it and
        // checkInitialized() depends on it.
        this.mSharedFileUtils = sharedUtils;
        // initScan starts initialisation through the presenter. The heartbeat calls that follow
        // send only if the store already reports a confirmed init; otherwise initFinish calls them
        // again once init succeeds.
        initScan();
        startHeartbeat();
        checkAppInfo();
        checkDsUpgradeDelay();
    }

    /**
     * Sends the pending DS state with state code 4 and the accumulated mask, then clears the mask
     * so it is not sent twice. It then starts each periodic heartbeat once. Running time starts
     * with start flag 1; repeats use 0.
     */
    public void startHeartbeat() {
        if (checkInitialized()) {
            commitDsRunningState(4, mSharedFileUtils.getDsStateMask(), null);
            mSharedFileUtils.clearDsStateMask();
            commitGps(CommitHeartbeatPresenter.HEARTBEAT_TYPE_GPS);
            commitDetectionState(CommitHeartbeatPresenter.HEARTBEAT_TYPE_DETECTION_STATE);
            commitRunningTime(CommitHeartbeatPresenter.HEARTBEAT_TYPE_RUNNING_TIME, 1);
            commitAppVersion(CommitHeartbeatPresenter.HEARTBEAT_TYPE_APP_VERSION);
            checkScanCountValid(MSG_CHECK_SCAN_FIRST_TIME_VALID);
        }
    }


    /**
     * Sends a state record only when init is confirmed and the DS-state heartbeat is switched on
     * in the store; otherwise the state is dropped, not queued.
     */
    private void commitDsRunningState(int state, String stateMask, String stateContent) {
        if (checkInitialized() && mSharedFileUtils != null && mSharedFileUtils.isHeartBeatDsState()) {
            Logger.d("TAG", " commitDsRunningState   -----> " + "state : " + state + ",stateMask :" + stateMask + " , stateContent : " + stateContent);
            DsRunningState dsRunningState = new DsRunningState();
            dsRunningState.setState(state);
            dsRunningState.setTime(System.currentTimeMillis());
            dsRunningState.setCheckNum(stateMask);
            dsRunningState.setContent(stateContent);
            CommitHeartbeatPresenter.getInstance().commitHeartbeat(CommitHeartbeatPresenter.HEARTBEAT_TYPE_DS_STATE, GsonUtils.toJsonStr(dsRunningState));

        }

    }


    /**
     * Each call builds a new presenter with this service as callback, so a retry from
     * MSG_INIT_SCAN replaces the previous one. The push agent's registration id is passed to
     * startInit.
     */
    private void initScan() {
        mInitScanPresenter = new InitScanPresenter(this, mSharedFileUtils, this);
        mInitScanPresenter.startInit(PushAgent.getInstance(this).getRegistrationId());
    }

    /**
     * The interval is in seconds. A value of 0 or less turns this heartbeat off and ends its loop,
     * because no message is queued. Calling removeMessages before queueing keeps at most one
     * pending message per type, even when a push restarts the heartbeat early.
     */
    private void sendAppVersionHeartbeat(PackageInfo packageInfo, int type) {
        int appVersionOffset = mSharedFileUtils.getHeartbeatDsAppDuring();
        if (appVersionOffset > 0) {
            HeartbeatAppVersion appVersion = new HeartbeatAppVersion();
            appVersion.setVersion(packageInfo.versionCode);
            appVersion.setVersionName(packageInfo.versionName);
            CommitHeartbeatPresenter.getInstance().commitHeartbeat(type, GsonUtils.toJsonStr(appVersion));
            mHandler.removeMessages(type);
            mHandler.sendEmptyMessageDelayed(type, appVersionOffset * 1000);
        }
    }

    private long getElapsedRealTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Sends the scan-count JSON built with the stored VCI error count. The upload type is always
     * DETECTION_STATE; the type parameter only selects which handler message to queue.
     */
    private void sendScanCountHeartbeat(int type) {
        int scanCountOffset = mSharedFileUtils.getDetectionStateCheckDuring();
        if (scanCountOffset > 0) {
            String jsonStr = ScanCountDbManager.getScanCountJson(getBaseContext(), mSharedFileUtils.getVciErrorCount());
            CommitHeartbeatPresenter.getInstance().commitHeartbeat(CommitHeartbeatPresenter.HEARTBEAT_TYPE_DETECTION_STATE, jsonStr);
            mHandler.removeMessages(type);
            mHandler.sendEmptyMessageDelayed(type, scanCountOffset * 1000);
        }

    }

    /**
     * While an earlier upload is still marked failed, the state is forced to 2 and the gap is
     * sent. Example: failure at T, next run at T+300000, so noUploadTime is 300000 and the state
     * is 2 whatever start_flag was.
     */
    private void sendRunningTimeHeartbeat(int start_flag, int type) {
        int runningTimeOffset = mSharedFileUtils.getRunningTimeCheckDuring();
        if (runningTimeOffset > 0) {
            RunningTime runningTime = new RunningTime();
            runningTime.setTime(System.currentTimeMillis());
            if (mMissHeartbeatTime != 0) {
                runningTime.setState(2);
                runningTime.setNoUploadTime(System.currentTimeMillis() - mMissHeartbeatTime);
            } else {
                runningTime.setState(start_flag);
            }
            // The callback is set on the presenter from getInstance() just before this commit.
            // Success clears the failure time; a failure keeps the earliest one, so the reported
            // gap covers the whole outage.
            CommitHeartbeatPresenter.getInstance()
                    .setCallback(new ICommitHeartbeatCallback() {
                        @Override
                        public void commitHeartbeatFailure(int heartbeatCode, Throwable e) {
                            if (mMissHeartbeatTime == 0)
                                mMissHeartbeatTime = System.currentTimeMillis();
                        }

                        @Override
                        public void commitHeartbeatSuccess(int heartbeatCode) {
                            if (mMissHeartbeatTime != 0)
                                mMissHeartbeatTime = 0;
                        }
                    })
                    .commitHeartbeat(CommitHeartbeatPresenter.HEARTBEAT_TYPE_RUNNING_TIME, GsonUtils.toJsonStr(runningTime));
            mHandler.removeMessages(type);
            mHandler.sendEmptyMessageDelayed(type, runningTimeOffset * 1000);
        }
    }

    /**
     * Returned from onBind so bound clients can reach the service object and call
     * setSharedUtilsToStartHeartbeat, setActivity and setBluetoothService.
     */
    public class StateUploadBinder extends Binder {

        public HeartbeatService getService() {
            return HeartbeatService.this;
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, and each one returns this same service.
        return new StateUploadBinder();
    }

    @Override
    public void onCreate() {
        // The registry is created and set to CREATED before super.onCreate, so getLifecycle has a
        // value from this point on.
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onCreate();
        mDiagnoseResourceUpdatePresenter = new DsDiagnoseResourceUpdatePresenter();
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        PushAgent pushService = PushAgent.getInstance(this);
        //刷新友盟token
        refreshUmengToken(pushService);
        //状态上传启动
        AlarmManagerUtil.setAlarm(this, STATE_UPLOAD, AlarmManagerUtil.Flag.MINUTE, 1, RECEIVER_ID, "检测桩状态实时上传", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(STATE_UPLOAD);

        receivePushMessage(pushService);
        dsStateReceiver();
        mDsApkUpdatePresenter = new DsApkUpdatePresenter(this, this);
        mVinService = VinService.getInstance();
        mVciUpdateManager = new VciUpdateManager((VinService) mVinService);
        // Starts the five-second network-status loop.
        mHandler.sendEmptyMessage(CHECK_NET_STATUS_MSG);
    }

    private void refreshUmengToken(PushAgent pushService) {
        new UmengTokenUpdater().updateUmengToken(pushService.getRegistrationId(), this);
    }


    /**
     * Listens on "ds_state_message". The mask is read before state 3 clears it, so the state-3
     * record still carries the mask collected up to that point; a null bundle is ignored.
     */
    private void dsStateReceiver() {
        MagicMessenger.subscribe("ds_state_message", new MessageCallback() {

            @Override
            public void onMsgCallBack(Bundle bundle) {
                if (bundle == null)
                    return;
                int dsState = bundle.getInt("ds_state");
                String content = bundle.getString("ds_state_content");
                String checkMask = "";
                if (mSharedFileUtils != null) {
                    checkMask = mSharedFileUtils.getDsStateMask();
                    if (dsState == 3) mSharedFileUtils.clearDsStateMask();
                }
                commitDsRunningState(dsState, checkMask, content);
            }
        });
    }

    /**
     * Init counts as done only when a store is set and it reports the scan init as confirmed;
     * every heartbeat path checks this.
     */
    private boolean checkInitialized() {
        return mSharedFileUtils != null && mSharedFileUtils.isScanInitConfirm();
    }


    /**
     * Registers installReceiver for package added, removed and replaced events; these only match
     * with the "package" data scheme.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.setPriority(1000);
        intentFilter.addDataScheme("package");
        this.registerReceiver(installReceiver, intentFilter);
    }

    /**
     * Reads the bound VCI list stored as JSON and copies every device into a BandVci entry. It
     * configures the connector with the default device's formatted address, pairing code and
     * serial, and connects only when not already connected.
     */
    private void initBluetoothService(DataTransferService mBluetoothService) {

        BluetoothConnector bluetoothConnector = BluetoothConnector.getInstance();
        ArrayList<VciDevice> mVds = new ArrayList<>();
        //已绑定的VCI设备信息转换
        String strVd = mSharedFileUtils.getUserVci();
        VciDevice defaultVD = null;
        if (!TextUtils.isEmpty(strVd)) {
            mVds = (ArrayList<VciDevice>) GsonUtils.fromJson(strVd, new TypeToken<List<VciDevice>>() {
            }.getType());
            defaultVD = VciDeviceHelper.getDefaultDevice(mSharedFileUtils);
        }
        // This also returns when the stored string is empty, because defaultVD is only looked up
        // for a non-empty string.
        if (defaultVD == null || mActivity == null) return;
        List<BandVci> bandVcis = new ArrayList<>();
        for (VciDevice vciDevice : mVds) {
            BandVci band = new BandVci();
            band.setBluetoothadd(vciDevice.getBluetoothadd());
            band.setIsdefault(vciDevice.getIsdefault());
            band.setVcisn(vciDevice.getVcisn());
            band.setPairingpwd(vciDevice.getPairingpwd());
            bandVcis.add(band);
        }
        //蓝牙入参，初始化
        bluetoothConnector.init(mActivity);
        bluetoothConnector.setDeviceAddress(BluetoothUtils.formatAddress(defaultVD.getBluetoothadd()));
        bluetoothConnector.setPinCode(defaultVD.getPairingpwd());
        bluetoothConnector.setSerialNumber(defaultVD.getVcisn());
        bluetoothConnector.setBandVcis(bandVcis);
        bluetoothConnector.setReceiveListener(mBluetoothService);

        if (!bluetoothConnector.isConnected()) {
            bluetoothConnector.setDisconnected(true);
            bluetoothConnector.connect();
        }
    }


    /**
     * Starts location updates and discards early fixes; the first fix that passes is stored,
     * uploaded as a GPS heartbeat, and then updates are stopped.
     */
    public synchronized void getLocal() {
        mGetCount = 0;
        LocationHelper.getInstance(this)
                .startLocation(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {

                        double marsLatitude = bdLocation.getLatitude();
                        double marsLongitude = bdLocation.getLongitude();
                        // convert takes longitude then latitude, and DsGPSInfo receives element 1
                        // of the result first and element 0 second.
                        double[] baiDuGPS = CoordinateUtils.convert(marsLongitude, marsLatitude);
                        DsGPSInfo gpsInfo = new DsGPSInfo(String.valueOf(baiDuGPS[1]), String.valueOf(baiDuGPS[0]));
                        // Trace from 0: callbacks 1 to 3 raise the count to 1, 2 and 3 and return;
                        // callback 4 finds 3 < 3 false and goes on to upload.
                        if (mGetCount < 3) {
                            mGetCount++;
                            return;
                        }
                        String gpsInfojson = GsonUtils.toJsonStr(gpsInfo);
                        if (mSharedFileUtils != null)
                            mSharedFileUtils.setDsGpsInfo(gpsInfojson);
                        CommitHeartbeatPresenter.getInstance().commitHeartbeat(CommitHeartbeatPresenter.HEARTBEAT_TYPE_GPS, gpsInfojson);
                        LocationHelper.getInstance(HeartbeatService.this).stopLocation();
                    }
                });
    }

    /**
     * RegularReport is in seconds. A positive value replaces any pending START_DS_UPGRADE_MSG, and
     * because startDsUpgrade calls back here, the upgrade check repeats on that period. Example:
     * 3600 gives the next check in 3600000 ms; 0 or less stops the loop.
     */
    private void checkDsUpgradeDelay() {
        if (!checkInitialized() || mSharedFileUtils == null) {
            return;
        }
        int delayCount = mSharedFileUtils.getRegularReport();
        if (delayCount > 0) {
            mHandler.removeMessages(START_DS_UPGRADE_MSG);
            mHandler.sendEmptyMessageDelayed(START_DS_UPGRADE_MSG, delayCount * 1000);
        }
    }

    /**
     * Runs on the pool and requeues itself every minute. Example with a day of 86400000 ms: a
     * stored first time in day 1000, with the shifted current time in day 1001, clears the
     * scan-count data and resets the first time to 0.
     */
    private void checkScanCountDaily(int type) {
        long lastScanTime = mSharedFileUtils.getScanCountFirstTime() / (1000 * 60 * 60 * 24);

        // ScanCountDbManager stores the scan time already moved back 16 hours, so only the current
        // time is moved back here; both are then cut into whole days on the same boundary. Both
        // constants fit in an int without overflow.
        if ((System.currentTimeMillis() - 1000 * 60 * 60 * 16) / (1000 * 60 * 60 * 24) != lastScanTime) {
            ScanCountDbManager.clearScanCountData(getBaseContext());
            mSharedFileUtils.setScanCountFirstTime(0);
        }
        mHandler.removeMessages(type);
        mHandler.sendEmptyMessageDelayed(type, CHECK_SCAN_FIRST_TIME_DELAY);
    }

    /**
     * Gated on init, so the one-minute loop stops when init is not confirmed at the moment a tick
     * arrives.
     */
    public void checkScanCountValid(int type) {
        if (checkInitialized()) {
            mThreadPool.execute(() -> checkScanCountDaily(type));
        }
    }

    /**
     * 处理推送消息
     *
     * @param service
     */
    private void receivePushMessage(PushAgent service) {
        // Only custom messages are handled. The payload is a PushMessage whose type selects the
        // handler and whose sn is echoed back by commitPushConfirm. Types outside 0 to 7 are
        // parsed and logged but otherwise ignored.
        service.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                String json = uMessage.custom;
                if (!TextUtils.isEmpty(json)) {
                    PushMessage pushMessage = GsonUtils.fromJson(json, PushMessage.class);
                    if (pushMessage != null) {
                        //推送消息体类型
                        int pushInfoType = pushMessage.getPushInfoType();
                        //推送消息体的sn码
                        String pushInfoSn = pushMessage.getPushInfoSn();
                        //推送消息体的内容
                        String pushInfoJson = pushMessage.getJson();
                        switch (pushInfoType) {//:0、注册数据推送,1、心跳参数推送,2、策略参数推送,3、客户端消息（版本信息）推送,4、诊断资源更新推送,5、升级配置信息推送
                            // Type 0 passes its JSON to the init presenter and, unlike the other
                            // types, sends no push confirmation.
                            case 0:
                                confirmDeviceTokenInit(pushMessage.getJson());
                                break;
                            case 1:
                                refreshHeartbeatSetting(pushInfoSn, pushInfoJson);
                                break;
                            case 2:
                                refreshStrategySetting(pushInfoSn, pushInfoJson);
                                break;
                            case 3:
                                clientUpgrade(pushInfoSn, pushInfoJson);
                                break;
                            case 4:
                                diagnoseResourceUpdate(pushInfoSn, pushInfoJson);
                                break;
                            case 5:
                                refreshUpdateStrategy(pushInfoSn, pushInfoJson);
                                break;

                            // Types 6 and 7 are not in the list above: 6 goes to
                            // vinPackageDbUpgrade and 7 to vciPathDbUpgrade.
                            case 6:
                                vinPackageDbUpgrade(pushInfoSn, pushInfoJson);
                                break;
                            case 7:
                                vciPathDbUpgrade(pushInfoSn, pushInfoJson);
                                break;
                        }
                    }
                    Logger.d("TAG", "Message : " + json);
                }
            }
        });
    }

    private void confirmDeviceTokenInit(String json) {
        if (mInitScanPresenter != null) {
            mInitScanPresenter.setPushSnAndConfirmInit(json);
        }
    }


    /**
     * Converts each pushed entry into a HeartBeat, saves the set through the presenter, then
     * restarts at once the entries whose application is 2. Nothing is saved when the presenter is
     * null or the list is empty, but the push is acknowledged in every case.
     */
    private void refreshHeartbeatSetting(String sn, String json) {
        if (json != null) {
            if (mInitScanPresenter != null) {
                ArrayList<HeartBeatStrategyPushInfo> heartbeats = GsonUtils.jsonToArrayList(json, HeartBeatStrategyPushInfo.class);
                if (heartbeats.size() > 0) {
                    List<HeartBeat> tempHeartbeats = new ArrayList<>();
                    for (HeartBeatStrategyPushInfo temp : heartbeats) {
                        HeartBeat heartBeat = new HeartBeat();
                        heartBeat.setDataType(temp.getDataType());
                        heartBeat.setTimeInterval(temp.getTimeInterval());
                        heartBeat.setApplication(temp.getApplication());
                        heartBeat.setState(temp.getState());
                        tempHeartbeats.add(heartBeat);
                    }
                    mInitScanPresenter.saveHeartbeatInfo(tempHeartbeats);
                    actionHeartbeat(heartbeats);
                }
            }
        }
        commitPushConfirm(sn);
    }

    /**
     * 单个动作执行
     *
     * @param heartbeatInfos
     */
    private void actionHeartbeat(ArrayList<HeartBeatStrategyPushInfo> heartbeatInfos) {
        if (heartbeatInfos != null && heartbeatInfos.size() > 0) {
            for (HeartBeatStrategyPushInfo heartbeatInfo : heartbeatInfos) {
                switch (heartbeatInfo.getDataType()) {
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_GPS:
                        if (heartbeatInfo.getApplication() == 2) {
                            commitGps(CommitHeartbeatPresenter.HEARTBEAT_TYPE_GPS);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_DETECTION_STATE:
                        if (heartbeatInfo.getApplication() == 2) {
                            commitDetectionState(CommitHeartbeatPresenter.HEARTBEAT_TYPE_DETECTION_STATE);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_RUNNING_TIME:
                        if (heartbeatInfo.getApplication() == 2) {
                            commitRunningTime(CommitHeartbeatPresenter.HEARTBEAT_TYPE_RUNNING_TIME, 0);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_APP_VERSION:
                        if (heartbeatInfo.getApplication() == 2) {
                            commitAppVersion(CommitHeartbeatPresenter.HEARTBEAT_TYPE_APP_VERSION);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Applies the pushed strategies through the init presenter. Each REGULARREPORT entry re-arms
     * the upgrade timer from the regular-report value in the store, and the push is acknowledged
     * afterwards.
     */
    private void refreshStrategySetting(String sn, String json) {
        if (json != null) {
            if (mSharedFileUtils != null) {
                ArrayList<StrategyPushInfo> strategies = GsonUtils.jsonToArrayList(json, StrategyPushInfo.class);
                mInitScanPresenter.settingConfigStrategies(strategies);
                if (strategies.size() > 0) {
                    for (StrategyPushInfo strategy : strategies) {
                        if (TextUtils.equals(strategy.getType(), "REGULARREPORT")) {
                            checkDsUpgradeDelay();
                        }
                    }
                }
            }
        }
        commitPushConfirm(sn);
    }

    /**
     * Sends the push sn as a CONFIRM_PUSH heartbeat, but only once init is confirmed; before that,
     * acknowledgements are dropped.
     */
    private void commitPushConfirm(String sn) {
        if (checkInitialized()) {
            CommitHeartbeatPresenter.getInstance().commitHeartbeat(CommitHeartbeatPresenter.HEARTBEAT_TYPE_CONFIRM_PUSH, sn);
        }
    }

    /**
     * 执行签收
     *
     * @param sn
     * @param json
     */
    private void clientUpgrade(String sn, String json) {
        // A pushed version higher than the installed versionCode marks a new APK and starts the
        // download; an equal or lower one clears the mark.
        if (!TextUtils.isEmpty(json)) {
            ClientUpgradeInfo clientUpgradeInfo = GsonUtils.fromJson(json, ClientUpgradeInfo.class);
            if (mSharedFileUtils != null && mDsApkUpdatePresenter != null && clientUpgradeInfo != null) {
                PackageInfo packageInfo = mDsApkUpdatePresenter.getAppInfo(getApplicationContext());
                Logger.d("TAG", "客户端升级 ---> currentVersion : " + packageInfo.versionCode + " ; serviceVersion : " + clientUpgradeInfo.getVersion() + " ； 是否升级 ： " + (clientUpgradeInfo.getVersion() > packageInfo.versionCode));
                if (packageInfo != null && (clientUpgradeInfo.getVersion() > packageInfo.versionCode)) {
                    mSharedFileUtils.setHasApkNewVersion(true);
                    startAutoDownloadAPK();
                } else {
                    mSharedFileUtils.setHasApkNewVersion(false);
                }
            }
        }
        commitPushConfirm(sn);
    }


    /**
     * 执行签收
     *
     * @param sn
     * @param json
     */
    private void diagnoseResourceUpdate(String sn, String json) {
        //蓝牙已连接时不下载
        if (!TextUtils.isEmpty(json) && !BluetoothConnector.getInstance().isConnected()) {
            // Parsing, the storage check and the download start share one try, so any exception is
            // printed and the push is still acknowledged below.
            try {
                VehicleData vehicleData = GsonUtils.fromJson(json, VehicleData.class);
                //先判断存储空间是否够用
                if (StorageUtil.getDataPartitionAvailableBytes() < vehicleData.getFilesize()) {
                    Logger.log("检测到系统剩余的存储空间不足，无法下载，请注意清理存储空间。");
                } else {
                    Logger.d("TAG", "推送诊断资源开始下载");
                    List<VehicleData> data = new ArrayList<>();
                    data.add(vehicleData);
                    mDiagnoseResourceUpdatePresenter.startDownload(this, data, progress -> {
                        onResourceProgress(progress);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        commitPushConfirm(sn);
    }

    /**
     * Only FINISH records the resource; the other listed states are only logged, and unlisted
     * states are ignored.
     */
    private void onResourceProgress(Progress progress) {
        switch (progress.status) {
            case Progress.NET_ERROR:
                Logger.d("TAG", "推送诊断资源网络错误" + progress.brand);
                break;
            case Progress.WAITING:
                Logger.d("TAG", "推送诊断资源下载等待中" + progress.brand);
                break;
            case Progress.ERROR:
                Logger.d("TAG", "推送诊断资源下载错误-->" + progress.brand);
                break;
            case Progress.FINISH:
                mDiagnoseResourceUpdatePresenter.saveDiagnoseResourceInfo(progress);
                Logger.d("TAG", "推送诊断资源下载完成" + progress.brand);
                break;
            case Progress.UNZIPPING:
                Logger.d("TAG", "推送诊断资源解压中" + progress.brand);
                break;
        }
    }

    /**
     * Sends each queued code back to the service. Heartbeat types rerun their commit methods; the
     * other codes drive upgrades, network checks, unzip events and init retries.
     */
    private static class StateHandler extends WeakRefHandler<HeartbeatService> {

        StateHandler(HeartbeatService service) {
            super(service);
        }

        /**
         * Read once when the handler is built, which happens in the service constructor, so it
         * refers to that service.
         */
        private final HeartbeatService mRef = getRef();
        @Override
        public void handleMessage(Message msg) {

            // The work-path check runs first for every message, so an empty customer directory
            // raises CHECK_RESTART_APP on each tick of any loop.
            mRef.checkWorkPath();
            // After onDestroy shuts the pool down, late messages are dropped here instead of being
            // submitted to a closed pool.
            if (mRef.mThreadPool != null && mRef.mThreadPool.isShutdown()) return;

            switch (msg.what) {

                case MSG_CHECK_SCAN_FIRST_TIME_VALID:
                    mRef.checkScanCountValid(msg.what);
                    break;
                case CommitHeartbeatPresenter.HEARTBEAT_TYPE_DETECTION_STATE:
                    mRef.commitDetectionState(msg.what);
                    break;
                case CommitHeartbeatPresenter.HEARTBEAT_TYPE_RUNNING_TIME:
                    mRef.commitRunningTime(msg.what, 0);
                    break;
                case CommitHeartbeatPresenter.HEARTBEAT_TYPE_GPS:
                    mRef.commitGps(msg.what);
                    break;
                case CommitHeartbeatPresenter.HEARTBEAT_TYPE_APP_VERSION:
                    mRef.commitAppVersion(msg.what);
                    break;
                case START_DS_UPGRADE_MSG:
                    mRef.startDsUpgrade();
                    break;
                case CHECK_NET_STATUS_MSG:
                    mRef.checkNetStatus();
                    break;
                case DS_RESOURCE_UNZIP_UPGRADE:
                    mRef.sendBroadcast(DS_AUTO_UPGRADE);
                    break;
                case MSG_INIT_SCAN:
                    // Retries only while init is still unconfirmed, so a retry that arrives after
                    // a push-confirmed init does nothing.
                    if (mRef.mSharedFileUtils != null && !mRef.mSharedFileUtils.isScanInitConfirm()) {
                        mRef.initScan();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void checkWorkPath() {
        if (TextUtils.isEmpty(StoragePaths.customerDir)) {
            sendBroadcast(CHECK_RESTART_APP);
        }

    }

    /**
     * PackageInfo is read on the caller thread and captured for the pool task; a failed lookup
     * ends this heartbeat's loop.
     */
    private void commitAppVersion(int type) {
        PackageInfo packageInfo = getAppInfo(getApplicationContext());

        if (checkInitialized()) {
            if (packageInfo == null || mSharedFileUtils == null) {
                return;
            }
            mThreadPool.execute(() -> sendAppVersionHeartbeat(packageInfo, type));
        }

    }

    /**
     * Start flag 1 marks the first send after startHeartbeat; repeats from StateHandler and pushes
     * pass 0.
     */
    private void commitRunningTime(int type, int start_flag) {
        if (checkInitialized()) {
            mThreadPool.execute(() -> sendRunningTimeHeartbeat(start_flag, type));
        }
    }

    private void commitDetectionState(int type) {
        if (checkInitialized()) {
            mThreadPool.execute(() -> sendScanCountHeartbeat(type));
        }
    }

    /**
     * Unlike the other heartbeats, this one queues its next run on the caller thread, and the
     * upload happens later in the location callback. A fix that never arrives skips that round's
     * upload while the loop keeps running.
     */
    private void commitGps(int type) {
        if (checkInitialized()) {
            int gpsOffset = mSharedFileUtils.getDsGpsCheckDuring();
            if (gpsOffset > 0) {
                getLocal();
                mHandler.removeMessages(type);
                mHandler.sendEmptyMessageDelayed(type, gpsOffset * 1000);
            }
        }
    }

    /**
     * Creates the presenter if initScan has not run yet, so upgrade timers can be applied before
     * init; the store passed in may still be null at that point.
     */
    private void refreshUpdateStrategy(String sn, String json) {
        if (!TextUtils.isEmpty(json)) {
            ArrayList<UpgradeTimer> timers = GsonUtils.jsonToArrayList(json, UpgradeTimer.class);
            if (mInitScanPresenter == null) {
                mInitScanPresenter = new InitScanPresenter(this, mSharedFileUtils, this);
            }
            mInitScanPresenter.settingUpgradeStrategies(timers);
            //定时器设置
        }
        commitPushConfirm(sn);
    }

    /**
     * Hands the parsed VIN library info to VciUpdateManager; the push is acknowledged whether or
     * not JSON was present.
     */
    private void vinPackageDbUpgrade(String sn, String json) {
        if (!TextUtils.isEmpty(json)) {
            VinLibInfo vinLibInfo = GsonUtils.fromJson(json, VinLibInfo.class);

            mVciUpdateManager.handleCheckVinLibSuccess(null, vinLibInfo, true, true, null);
        }
        commitPushConfirm(sn);
    }

    /**
     * Wraps the single pushed path info in a list for startVciUpdate; JSON that parses to null is
     * skipped.
     */
    private void vciPathDbUpgrade(String sn, String json) {
        if (!TextUtils.isEmpty(json)) {
            DiagnosePathInfo diagnosePathInfo = GsonUtils.fromJson(json, DiagnosePathInfo.class);
            if (diagnosePathInfo != null) {
                List<DiagnosePathInfo> diagnosePathInfos = new ArrayList<>();
                diagnosePathInfos.add(diagnosePathInfo);
                mVciUpdateManager.startVciUpdate(true, diagnosePathInfos, null);
            }
        }
        commitPushConfirm(sn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 服务被系统重启时 intent 可能为 null
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            // The default is used only when extras exist but lack the key.
            appID = bundle.getString("APPID", "018021");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Added and replaced package events both go to openUpgrade with the intent's data string.
     */
    public BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        @Subscribe
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String pkg = intent.getDataString();
                openUpgrade(pkg);
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                String pkg = intent.getDataString();
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String pkg = intent.getDataString();
                openUpgrade(pkg);
            }
        }
    };


    /**
     * Passed to the connector as its receive listener; it must be set before initFinish for
     * Bluetooth to be set up there.
     */
    public void setBluetoothService(DataTransferService mBluetoothService) {
        this.mBluetoothService = mBluetoothService;
    }

    /**
     * Must be set before initFinish for Bluetooth setup to run.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Returns null for a null context or when the package lookup throws; callers treat null as
     * having no version info.
     */
    public PackageInfo getAppInfo(Context ctx) {
        if (ctx != null) {
            PackageInfo info = null;
            try {
                PackageManager manager = ctx.getPackageManager();

                info = manager.getPackageInfo(ctx.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }
        return null;

    }

    /**
     * True when the top activity of the most recent running task belongs to this package.
     */
    public boolean IsForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        return taskList != null && !taskList.isEmpty() && taskList.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    @Override
    public void onDestroy() {
        // Stops state messages, interrupts pool tasks, then clears queued handler messages; a
        // message already being handled sees the shut-down pool and returns.
        MagicMessenger.unsubscribe("ds_state_message");
        mThreadPool.shutdownNow();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 目标包安装或替换后打开该应用
    private void openUpgrade(String pkg_name) {

        // Matches by substring, so the "package:" prefix of an intent data string does not prevent
        // a match.
        if (pkg_name.contains(AppLauncher.targetPackage)) {
            AppLauncher.launch(this.mActivity, AppLauncher.targetPackage, "");

        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Stops location updates that getLocal may have left running.
        LocationHelper.getInstance(this).stopLocation();
        try {
            this.unregisterReceiver(installReceiver);
        } catch (IllegalArgumentException e) {
            // 接收器未注册
            e.printStackTrace();
        }
        return super.onUnbind(intent);

    }

    /**
     * Callback from InitScanPresenter on success. It sets up Bluetooth if a receive listener was
     * given, then runs the same start sequence as setSharedUtilsToStartHeartbeat; removeMessages
     * keeps a single timer per heartbeat type.
     */
    @Override
    public void initFinish() {
        if (mBluetoothService != null) {
            initBluetoothService(mBluetoothService);
        }

        startHeartbeat();
        checkAppInfo();
        checkDsUpgradeDelay();
        ToastUtil.showToastText(this, "设备初始化成功");
    }

    @Override
    public void initError(String msg) {
        Logger.d("TAG", "initError");
        // Doubling stops once the delay reaches 300000 ms; the retry is queued even after the
        // limit is reached.
        if(INI_SCAN_DELAY_TIME < 60 * 1000 * 5){
            INI_SCAN_DELAY_TIME += INI_SCAN_DELAY_TIME;
        }
        mHandler.sendEmptyMessageDelayed(MSG_INIT_SCAN,INI_SCAN_DELAY_TIME);
        ToastUtil.showToastText(this, "设备初始化失败(" + msg + ")，正在重试");
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * Builds a listener that installs only when the MD5 check passes. The check starts only when
     * no download is running, so repeated triggers from pushes and the upgrade timer do not start
     * a second download.
     */
    private void startAutoDownloadAPK(){
        IDsOkHttpNewDownloadListener mDsOkHttpNewDownloadListener = new IDsOkHttpNewDownloadListener() {
            @Override
            public void okCancelDownload() {

            }

            @Override
            public void okApkDownloadFinish(boolean checkMD5) {
                if (checkMD5) {

                    Logger.d("TAG", "下载完成，开始静默安装apk");
                    silentInstallApk();
                    mSharedFileUtils.setHasApkNewVersion(false);
                }
            }

            @Override
            public void okApkDownloadProgress(Progress progress) {

                Logger.d("TAG","下载下载中，"+progress.fraction);
            }

            @Override
            public void okApkDownloadError(Progress progress, Throwable exception) {

                Logger.d("TAG","下载下载错误，"+exception.getMessage());
            }
        };
        if (!DsApkOkHttpNewDownloadManager.getInstance().isDownloading())
            DsApkOkHttpNewDownloadManager.getInstance().checkApkUpdate(this, this, mSharedFileUtils, mDsOkHttpNewDownloadListener);
    }
    /**
     * Skipped while a Bluetooth connection is up; otherwise posts "app_update" before installing
     * StoragePaths.scanApkFile.
     */
    private void silentInstallApk() {
        Logger.d("TAG", "BluetoothConnect.getInstance().isConnected : " + BluetoothConnector.getInstance().isConnected());
        if (BluetoothConnector.getInstance().isConnected())
            return;
        Logger.d("TAG", "silentInstallApk。。。");
        Bundle bundle = new Bundle();
        bundle.putString("key", "app_update");
        MagicMessenger.post("app_update", bundle);
        DsSpecialFunctionManager.getInstance().apkInstall(getApplicationContext(), StoragePaths.scanApkFile);
    }
    /**
     * Runs no upgrade while Bluetooth is connected, DsUpgradeManager is busy or auto upgrade is
     * off. It always re-arms the timer and the ignore-info check at the end, so the loop continues
     * in every case.
     */
    private void startDsUpgrade() {
        Logger.d("TAG", "checkDsUpgradeDelay()");
        Logger.d("TAG", "DsUpgradeManager.getInstance().isBusy : " + DsUpgradeManager.isBusy);
        if (BluetoothConnector.getInstance().isConnected() || DsUpgradeManager.isBusy) {
        } else {
            if (mSharedFileUtils != null && (mSharedFileUtils.isAutoUpgrade())) {
                DsUpgradeManager.getInstance().setCallback(new IDsUpgradeCallback() {
                    @Override
                    public void progress(int currentCount, int mTotalCount) {

                    }

                    @Override
                    public void onFinish() {
                        Logger.d("TAG", "startDsUpgradeFinish() mTotalCount : " );

                    }
                });
                // Unzip preparation runs on its own thread while startCheck and the APK check go
                // ahead.
                checkUnzipResource();
                DsUpgradeManager.getInstance().startCheck(this, false);
                startAutoDownloadAPK();
            }
        }
        checkDsUpgradeDelay();
        checkIgnoreUpdateAvailable();
    }

    /**
     * Uses a fresh single-thread executor for each call; shutdown() lets the submitted task finish
     * and then releases the thread.
     */
    private void checkUnzipResource() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> unzipDownloadedResources());
        executor.shutdown();
    }

    /**
     * Locking on the class serialises overlapping runs. Records with unzipSize 0 get their zip
     * size computed and saved, and whenever any download record exists, the handler is asked to
     * post DS_AUTO_UPGRADE.
     */
    private void unzipDownloadedResources() {
        synchronized (HeartbeatService.class) {
            List<Progress> dsRemoteDiagnoseData = DsDownloadResourceDB.getDsDownloadProgressList();
            if (dsRemoteDiagnoseData.size() > 0) {
                for (Progress ds : dsRemoteDiagnoseData) {
                    if (ds.unzipSize == 0) {
                        ds.unzipSize = DsUnzipManager.getZipSize(ds.filePath);
                        DsDownloadResourceDB.saveDsDownloadProgress(ds);
                    }
                }
                mHandler.sendEmptyMessage(DS_RESOURCE_UNZIP_UPGRADE);
            }
        }
    }

    /**
     * Posts an android.os.Message with the event code on the default EventBus; despite the name,
     * no Android broadcast is sent.
     */
    private void sendBroadcast(int event) {
        Message message = new Message();
        message.what = event;
        EventBus.getDefault().post(message);
    }

    /**
     * The update-query callbacks are empty; this service handles APK updates through push type 3
     * and the upgrade timer.
     */
    @Override
    public void apkUpdateInfo(int currentCode, ApkUpdateInfo apkUpdateInfo) {

    }

    @Override
    public void checkApkUpdateFailure(Throwable exception) {

    }
}
