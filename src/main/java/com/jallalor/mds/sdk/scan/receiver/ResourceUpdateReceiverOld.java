/*
 * Older, deprecated alarm-driven update chain that checks for a new APK and otherwise refreshes
 * vehicle data, the diagnosis menu and every vehicle program in turn. onReceive reads the
 * preference file name and client app id from the intent and starts ApkUpdatePresenter. Its result
 * either installs or downloads the APK, or else starts VehiclePresenter, whose result starts
 * MenuDownloadPresenter. A changed menu version starts a ProgramDownloadTask, and its FINISH
 * progress stores the versions and loads local vehicle groups, whose 汽车诊断 group is matched against
 * OkHttpDownloadDB and downloaded one vehicle every 100 ms via mDownloadAllHandler. This object
 * implements every view and progress interface the presenters call back on.
 */
package com.jallalor.mds.sdk.scan.receiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jallalor.mds.sdk.alarmdown.MyAccessibilityService;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.download.DownloadInfo;
import com.jallalor.mds.sdk.download.task.ProgramDownloadTask;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.httpbean.DownloadMenuBean;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.presenter.DeviceDataCallback;
import com.jallalor.mds.sdk.presenter.MenuDownloadPresenter;
import com.jallalor.mds.sdk.presenter.VehicleDownloadManager;
import com.jallalor.mds.sdk.presenter.VehicleGroupLoader;
import com.jallalor.mds.sdk.presenter.VehiclePresenter;
import com.jallalor.mds.sdk.update.presenter.ApkUpdatePresenter;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;
import com.jallalor.mds.sdk.view.DownloadMenuView;
import com.jallalor.mds.sdk.view.DownloadMenuView2;
import com.jallalor.mds.sdk.view.ProgressView;
import com.jallalor.mds.sdk.vin.AlarmManagerUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 定时检查并下载更新，该功能模块弃用
 */
@Deprecated
public class ResourceUpdateReceiverOld extends AlarmManagerUtil.AlarmReceiver implements ApkUpdateView,
        ProgressView, DownloadMenuView, ProgressListener, DownloadMenuView2 {

    /**
     * Message code for the sequential download chain; arg1 carries the index of the next vehicle
     * to start.
     */
    private static final int MSG_DOWNLOAD_ITEM = 0;

    private Context mContext;

    private ApkUpdatePresenter mCheckApkUpdatePresenter;
    private VehiclePresenter mGetNetVehicleDataPresenter;
    private DeviceDataCallback mDownloadMenuPresenter;
    private ProgramDownloadTask mDownloadMdsFrame;
    private DownloadTask mDownloadTask;
    /**
     * Kept so that its version can be stored as the downloaded version when the APK download
     * reaches FINISH.
     */
    private CheckApkUpdateBean mApkUpdateBean;
    private List<VehicleGroup> mUpdateVehicleGroups;
    private String mClientAppId;
    /**
     * Queue of vehicles to download; it is rebuilt by initData and walked by index in
     * startDownloadAllHandler.
     */
    private List<DownloadVehicleData> listUiContent = new ArrayList<>();
    private PreferenceStore mSharedFileUtils;

    /**
     * Server menu versions, held until the menu download completes and only then written to
     * preferences.
     */
    private int mMenuMasterVersion;
    private int mMenuSecondVersion;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras come from the alarm intent; the file name selects which PreferenceStore
        // holds the stored versions and md5.
        String sharedFileName = intent.getStringExtra("sharedFileName");
        mClientAppId = intent.getStringExtra("clientAppId");
        mContext = context;
        mSharedFileUtils = PreferenceStore.getInstance(mContext, sharedFileName);

        ToastUtil.showToastWithDuration(mContext, "时间到了！！", Toast.LENGTH_SHORT);

        mCheckApkUpdatePresenter = new ApkUpdatePresenter(this);
        mCheckApkUpdatePresenter.checkApkUpdate(AppConfig.imsClientUrl, mClientAppId,
                AppConfig.apkUpdateServiceNo, "0");

        // Created here because loadLocalVehicleGroupResult clears and refills it later in the
        // chain.
        mUpdateVehicleGroups = new ArrayList<>();
    }

    @Override
    public void showLoadProgress() {
    }

    @Override
    public void LoadProgressDismiss() {

    }

    @Override
    public void loginAgain() {
    }

    @Override
    public void checkApkUpdateResult(boolean hasUpdate, CheckApkUpdateBean apkUpdateBean) {
        mApkUpdateBean = apkUpdateBean;

        // With an update available, the stored downloaded version decides the step: equal to the
        // server version means install the file already on disk, anything else means download it.
        if (hasUpdate) {//已经有最新的apk更新。

            String downloadedVersion = mSharedFileUtils.getDownloadedVersion();
            // The file name is the part of the path after the last '/', so "a/b/app.apk" gives
            // "app.apk"; a path with no slash gives lastIndexOf -1 and keeps the whole path.
            int startIndex = apkUpdateBean.getPath().lastIndexOf("/");
            String fileName = apkUpdateBean.getPath().substring(startIndex + 1);

            if (downloadedVersion != null && downloadedVersion.equals(apkUpdateBean.getVersion())) {//已经下载的版本就是当前最新的版本。
                ToastUtil.showToastWithDuration(getActivity(), "已下载直接安装。", Toast.LENGTH_SHORT);
                installNewAPK(fileName);
            } else {
                ToastUtil.showToastWithDuration(getActivity(), "开始下载apk。", Toast.LENGTH_SHORT);
                downLoadNow(apkUpdateBean, fileName);
            }
        } else {
            // No APK update, so the chain moves on to vehicle data, passing the stored md5 of the
            // last vehicle data.
            mGetNetVehicleDataPresenter = new VehiclePresenter(this);
            mGetNetVehicleDataPresenter.fetchVehicleData(mSharedFileUtils.getVehicleDataMd5(),
                    AppConfig.imsClientNewUrl, mClientAppId);
        }
    }

    @Override
    public void getNetVehicleDataResult(int result, List<VehicleData> vehicleDatas) {
        // Only results 0 and 1 continue to the menu step; any other value ends the chain here.
        if (result == 0 || result == 1) {
            mDownloadMenuPresenter = new MenuDownloadPresenter(this);
            mDownloadMenuPresenter.onDeviceDataLoaded(AppConfig.imsClientNewUrl, mClientAppId);
        }
    }

    @Override
    public void downloadMenuResult(int result, DownloadMenuBean menuBean) {
        // Results 0 and 2 end the chain; any other result goes on to compare the server menu
        // versions with the stored ones.
        if (result == 0 || result == 2) {
            return;
        }
        mMenuMasterVersion = menuBean.getMasterversion();
        mMenuSecondVersion = menuBean.getSecondversion();

        int localMaster = mSharedFileUtils.getMenuMasterVersion();
        int localSecond = mSharedFileUtils.getMenuSecondVersion();
        // A download happens when either part differs, in either direction; local 3/1 against
        // server 3/2 gives true, and so does server 3/0.
        boolean isDownloadMenu = (localMaster != mMenuMasterVersion || localSecond != mMenuSecondVersion);

        if (isDownloadMenu) {
            // Versions are joined as master, "&#", second, for example "3&#2".
            String menuVersion = mMenuMasterVersion + "&#" + mMenuSecondVersion;
            String downloadUrl = menuBean.getUrl();
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadUrl(menuBean.getUrl());
            downloadInfo.setTargetpath(StoragePaths.menuDir);
            downloadInfo.setMenuVersion(menuVersion);
            downloadInfo.setZipname(downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length()));
            Intent newIntent = new Intent();
            newIntent.putExtra("Zipname", downloadInfo.getZipname());
            newIntent.putExtra("DownloadUrl",
                    downloadInfo.getDownloadUrl());
            newIntent.putExtra("targetpath",
                    downloadInfo.getTargetpath());

            // The zip is fetched into downloadDir and targeted at the menu directory; this object
            // is the listener, so completion arrives through onProgress, which matches on "menu"
            // in the URL.
            mDownloadMdsFrame = new ProgramDownloadTask(
                    downloadInfo.getZipname(),
                    StoragePaths.downloadDir,
                    downloadInfo.getTargetpath(),
                    downloadInfo.getDownloadUrl(),
                    this);
            mDownloadMdsFrame.startDownload();
        }
    }

    /**
     * 开启下载。
     *
     * @param apkUpdateBean
     * @param fileNameInUrl
     */
    private void downLoadNow(CheckApkUpdateBean apkUpdateBean, String fileNameInUrl) {
        DownloadTask.Builder builder = new DownloadTask.Builder();
        builder.setUrl(apkUpdateBean.getPath()).setSavePath(StoragePaths.downloadDir).setFileName(fileNameInUrl)
                .setProgressListener(this);

        mDownloadTask = builder.build();
        // A task whose progress is already FINISH is restarted so the file is fetched again; any
        // other state is started normally.
        if (mDownloadTask.progress.status == Progress.FINISH) {
            mDownloadTask.restart();
        } else {
            mDownloadTask.start();
        }
    }

    private void initData(List<VehicleData> list) {
        listUiContent.clear();
        OkHttpDownloadDB downloadDB = OkHttpDownloadDB.getInstance();
        DownloadVehicleData vehicleContent = null;
        // Each vehicle's stored Progress, keyed by vehicle number, is dropped when its fileVersion
        // is older than the server's maxver (for example a stored older version against a newer
        // maxver) and is attached to the entry otherwise.
        for (VehicleData content : list) {
            vehicleContent = new DownloadVehicleData(content);
            Progress progress = downloadDB.get(content.getVehiclenum());
            if (progress != null) {
                if (VersionUtil.isOlderThan(progress.fileVersion, content.getMaxver())) {//有最新版本本地废弃掉。
                    downloadDB.delete(content.getVehiclenum());
                } else {
                    vehicleContent.setProgress(progress);
                }
            }
            listUiContent.add(vehicleContent);
        }
        startDownloadAll();

    }

    private void loadLocalVehicleGroupData() {
        new VehicleGroupLoader(this).start2();
    }

    @Override
    public void loadLocalVehicleGroupResult(boolean result, List<VehicleGroup> vehicleGroups) {

        mUpdateVehicleGroups.clear();
        mUpdateVehicleGroups.addAll(vehicleGroups);
        List<VehicleData> results = new ArrayList<>();
        // The group captioned 汽车诊断 supplies the vehicles; if several match, the last one wins, and
        // if none match an empty list is downloaded, which does nothing.
        for (int i = 0; i < mUpdateVehicleGroups.size(); i++) {
            VehicleGroup vehicleGroup = mUpdateVehicleGroups.get(i);
            if (vehicleGroup.getCaption().equals("汽车诊断")) {
                results = vehicleGroup.getVehicleDatas();
            }
        }

        initData(results);

    }


    private void startDownloadAll() {
        // A result of 0 from the network check stops the whole program download.
        if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0) return;

        ToastUtil.showToastWithDuration(getActivity(), "开始下载诊断程序！！", Toast.LENGTH_SHORT);
        startDownloadAllHandler(0);
    }

    private void startDownloadAllHandler(int index) {
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        // The next index is scheduled before the current one is handled, so a failure on one
        // vehicle does not stop the chain. With three vehicles, indexes 0, 1 and 2 start about 100
        // ms apart and index 3 ends the chain.
        if (index < listUiContent.size()) {
            //延时100毫秒顺序下载所有车系程序。
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_ITEM;
            msg.arg1 = index + 1;
            mDownloadAllHandler.sendMessageDelayed(msg, 100);
            DownloadVehicleData dm = listUiContent.get(index);
            DownloadTask downloadTask = downloadManager.getDownloadTask(dm.getVehiclenum());
            // With no existing task, VehicleDownloadManager starts or resumes the vehicle; an
            // existing task gets this listener again, then PAUSE and NONE start, ERROR restarts,
            // and running or finished tasks are left alone.
            if (downloadTask == null) {
                VehicleDownloadManager vdm = new VehicleDownloadManager(getActivity(), this);
                vdm.startOrResumeDownload(dm, AppConfig.imsClientNewUrl, mClientAppId, true);
            } else {
                downloadTask.setProgressListener(this);
                switch (downloadTask.progress.status) {
                    case Progress.PAUSE:
                    case Progress.NONE:
                        downloadTask.start();
                        break;
                    case Progress.ERROR:
                        downloadTask.restart();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void downloadMenuFinish(boolean isComplete) {
        // Versions are stored only on success, so a failed menu download keeps the old versions
        // and the next check downloads the menu again.
        if (isComplete) {
            mSharedFileUtils.setMenuMasterVersion(mMenuMasterVersion);
            mSharedFileUtils.setMenuSecondVersion(mMenuSecondVersion);
            loadLocalVehicleGroupData();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this receiver.
     */
    private Handler mDownloadAllHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DOWNLOAD_ITEM:
                    startDownloadAllHandler(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public Dialog getHttpRequestProgress() {
        Dialog dialog = LoadingDialog.create(mContext, "正在更新程序...", false,
                false, null);

        return dialog;
    }

    @Override
    public Activity getActivity() {
        // Every UI call goes through this cast, so the Context given to onReceive has to be an
        // Activity or a ClassCastException is thrown.
        return (Activity) this.mContext;
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return mSharedFileUtils;
    }

    @Override
    public void onProgress(Progress progress) {
        // Completions are routed by URL text, checked in order: "menu" first, then "apk" or "APK",
        // then any other URL counts as a vehicle program. Only menu downloads react to ERROR.
        switch (progress.status) {
            case Progress.ERROR:
                if (progress.url.contains("menu")) {
                    downloadMenuFinish(false);
                }
                break;
            case Progress.FINISH:
                if (progress.url.contains("menu")) {
                    downloadMenuFinish(true);
                } else if (progress.url.contains("apk") || progress.url.contains("APK")) {

                    ToastUtil.showToastWithDuration(getActivity(), "apk下载完成。", Toast.LENGTH_SHORT);
                    // Recording the version lets the next APK check install the downloaded file
                    // instead of fetching it again.
                    mSharedFileUtils.setDownloadedVersion(mApkUpdateBean.getVersion());
                    installNewAPK(progress.fileName);
                } else {
                    ToastUtil.showToastWithDuration(getActivity(), "完成一个诊断程序下载。", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    protected void installNewAPK(String path) {
        MyAccessibilityService.state = 2;
        // The argument is a bare file name and is resolved inside downloadDir.
        path = StoragePaths.downloadDir + File.separator + path;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File destination = new File(path);
        if (destination.exists()) {
            intent.setDataAndType(
                    Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
        } else {
            ToastUtil.showToastText(getActivity(), "找不到安装文件");
            // Clearing the stored version makes the next APK check download the file again instead
            // of trying to install it.
            mSharedFileUtils.setDownloadedVersion("");
        }
        getActivity().startActivity(intent);
    }
}
