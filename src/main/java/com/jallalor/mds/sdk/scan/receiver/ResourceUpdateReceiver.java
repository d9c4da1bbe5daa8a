/*
 * Alarm-driven receiver that starts one kind of background update, chosen by the alarm id it fired
 * with. onReceive builds a fresh LifecycleRegistry in the CREATED state, which this class exposes
 * as a LifecycleOwner to the update helpers. It goes on to startCheck only when a PreferenceStore
 * has been injected through setSharedFileUtils and reports the scan setup as confirmed. startCheck
 * does nothing while a Bluetooth connection is in progress; otherwise it maps the id range to a
 * diagnosis resource, APK, VIN database or extension database check, and the listeners here only
 * log or ignore events.
 */
package com.jallalor.mds.sdk.scan.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.AlarmManagerUtil;
import com.jallalor.mds.sdk.vin.DsApkOkHttpNewDownloadManager;
import com.jallalor.mds.sdk.vin.DsDiagnoseResourceDownloadManager;
import com.jallalor.mds.sdk.vin.DsDiagnoseResourceUpdatePresenter;
import com.jallalor.mds.sdk.vin.IOnExtendUpdateListener;
import com.jallalor.mds.sdk.vin.IOnVciUpdateListener;
import com.jallalor.mds.sdk.vin.IOnVinVehicleUpdateListener;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ResourceUpdateReceiver extends AlarmManagerUtil.AlarmReceiver implements LifecycleOwner {
    /**
     * Base alarm ids; each base and the next six values select the same update in startCheck, so
     * ids 100 to 106 all mean a diagnosis resource update and up to seven alarms can exist per
     * kind.
     */
    public static final int ID_DS_DIAGNOSE_RESOURCE_UPDATE = 100;
    public static final int ID_DS_APK_UPDATE = 200;
    public static final int ID_DS_VIN_PATH_DB_UPDATE = 300;
    public static final int ID_DS_VIN_EXTEND_DB_UPDATE = 400;
    public static final int ID_DS_VCI_FIRMWARE_UPDATE = 500;
    public static final String ACTION_CHECK_RESOURCE_UPDATE = "com.jallalor.check.resource.update";
    public static final int CHECK_RESOURCE_UPDATE = 11000;
    public static final int CLOSE_CHECK_RESOURCE_UPDATE = 11001;
    public static final int CHECK_VCI_RESOURCE_UPDATE = 11002;

    /**
     * Recreated on every onReceive, so getLifecycle returns null until the first broadcast has
     * arrived.
     */
    private LifecycleRegistry mLifecycleRegistry;
    private String buildFlavor;
    private Context mContext;
    /**
     * Injected from outside; while it is null, onReceive never starts a check.
     */
    private PreferenceStore mSharedFileUtils;


    private void checkExtendDbUpdate() {
        // Every callback is empty, so this method only triggers the extension check, passing true
        // as its first argument.
        VinUtils.checkExtendUpdate(true, new IOnExtendUpdateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(Progress progress, Throwable throwable) {

            }

            @Override
            public void checkResult(List<DiagnosePathInfo> result) {

            }
        });
    }

    private void checkVinDbUpdate() {
        // Only the start, the finish and errors reported through onProgress are logged; onError
        // and updateInfo are ignored.
        VinUtils.checkUpdate(new IOnVciUpdateListener() {
            @Override
            public void onStart() {
                Logger.d("TAG", "VinUtils.checkUpdateOnline  startDownloadApk()");
            }

            @Override
            public void onProgress(Progress progress) {
                // progress.exception is read only for ERROR status, where it is expected to hold
                // the failure cause whose message is logged.
                if (progress.status == Progress.ERROR) {
                    Logger.d("TAG", "Process Error :" + progress.exception.getMessage());
                }
            }

            @Override
            public void onFinish() {
                Logger.d("TAG", "VinUtils.checkUpdateOnline  apkDownloadFinish()");
            }

            @Override
            public void onError(Progress progress, Throwable throwable) {

            }

            @Override
            public void updateInfo(List<RouteVersionInfo> info) {

            }
        });
    }

    private void checkVinVehicleUpdate() {
        // This receiver is passed as the LifecycleOwner, which is why onReceive must create the
        // registry before startCheck runs.
        VinUtils.checkVinVehicleUpdate(this, new IOnVinVehicleUpdateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(Progress progress, Throwable throwable) {

            }

            @Override
            public void checkResult(VinLibInfo result) {

            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first, ahead of startCheck, which reads the alarm id through getId.
        super.onReceive(context, intent);
        mContext = context;
        mLifecycleRegistry = new LifecycleRegistry(this);
        // The registry is moved to CREATED so that observers registered against this owner by the
        // update helpers see a created lifecycle.
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        if (null != mSharedFileUtils && mSharedFileUtils.isScanInitConfirm()){
            startCheck();
        }
    }

    public void setBuildFlavor(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }

    public void setSharedFileUtils(PreferenceStore sharedFileUtils) {
        mSharedFileUtils = sharedFileUtils;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * 发送检查更新的广播
     */
    private void sendCheckUpdateBroadcast(int event) {
        Message msg = new Message();
        msg.what = event;
        // Posted as a sticky event, so a subscriber that registers later still receives the most
        // recent Message of this type.
        EventBus.getDefault().postSticky(msg);
    }

    /**
     * 定时升级任务
     */
    private void startCheck() {
        Logger.d("TAG", "ResourceUpdateReceiver -------> ID:" + getId());
        // All scheduled updates are skipped while a Bluetooth connection is being set up, so this
        // alarm does nothing at all.
        if (BluetoothConnector.getInstance().isConnecting()) {
            return;
        }
        // The id picks the update kind; for example, alarm 303 falls in the range 300 to 306 and
        // runs the VIN database check.
        switch (getId()) {
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE:
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE + 1:
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE + 2:
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE + 3:
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE + 4:
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE + 5:
            case ID_DS_DIAGNOSE_RESOURCE_UPDATE + 6:
                Logger.d("TAG", "开启诊断资源更新");
                DsDiagnoseResourceUpdatePresenter resourceUpdatePresenter = new DsDiagnoseResourceUpdatePresenter();
                // A new presenter is made for each alarm, while the callback comes from the
                // long-lived download manager singleton, so progress reaches that manager's
                // listeners.
                resourceUpdatePresenter.autoUpdate(this, DsDiagnoseResourceDownloadManager.getInstance().getCallback());
                break;
            case ID_DS_APK_UPDATE:
            case ID_DS_APK_UPDATE + 1:
            case ID_DS_APK_UPDATE + 2:
            case ID_DS_APK_UPDATE + 3:
            case ID_DS_APK_UPDATE + 4:
            case ID_DS_APK_UPDATE + 5:
            case ID_DS_APK_UPDATE + 6:
                Logger.d("TAG", "开启APK更新");
                // The download manager receives the context, this receiver as lifecycle owner, the
                // injected preferences and its own download listener.
                DsApkOkHttpNewDownloadManager.getInstance().checkApkUpdate(mContext, this, mSharedFileUtils,
                        DsApkOkHttpNewDownloadManager.getInstance().getIDsOkhttpDownloadListener());
                break;
            case ID_DS_VIN_PATH_DB_UPDATE:
            case ID_DS_VIN_PATH_DB_UPDATE + 1:
            case ID_DS_VIN_PATH_DB_UPDATE + 2:
            case ID_DS_VIN_PATH_DB_UPDATE + 3:
            case ID_DS_VIN_PATH_DB_UPDATE + 4:
            case ID_DS_VIN_PATH_DB_UPDATE + 5:
            case ID_DS_VIN_PATH_DB_UPDATE + 6:
                Logger.d("TAG", "开启VIN码库更新");
                checkVinDbUpdate();
                break;
            case ID_DS_VIN_EXTEND_DB_UPDATE:
            case ID_DS_VIN_EXTEND_DB_UPDATE + 1:
            case ID_DS_VIN_EXTEND_DB_UPDATE + 2:
            case ID_DS_VIN_EXTEND_DB_UPDATE + 3:
            case ID_DS_VIN_EXTEND_DB_UPDATE + 4:
            case ID_DS_VIN_EXTEND_DB_UPDATE + 5:
            case ID_DS_VIN_EXTEND_DB_UPDATE + 6:
                Logger.d("TAG", "开启VIN码增量库资源更新");
                checkExtendDbUpdate();
                break;
            case ID_DS_VCI_FIRMWARE_UPDATE:
            case ID_DS_VCI_FIRMWARE_UPDATE + 1:
            case ID_DS_VCI_FIRMWARE_UPDATE + 2:
            case ID_DS_VCI_FIRMWARE_UPDATE + 3:
            case ID_DS_VCI_FIRMWARE_UPDATE + 4:
            case ID_DS_VCI_FIRMWARE_UPDATE + 5:
            case ID_DS_VCI_FIRMWARE_UPDATE + 6:
                // VCI firmware ids only log; no update is started for them.
                Logger.d("TAG", "开启VCI更新");
                break;

        }
    }

}
