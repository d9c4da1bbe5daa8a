/*
 * Checks the DS platform for a newer VIN vehicle database and, when one is ready, downloads,
 * verifies, decrypts, unzips and installs it, reporting each stage to a listener.
 * `queryVinVehicleUpdate` stores the listener, posts `onStart`, reads the local database version
 * on a pool thread, and then posts a check message so that the HTTP request is issued from
 * `UpdateHandler`. A "preparing" answer re-posts the check every 3 s until a retry cap is reached.
 * A "ready" answer either starts `download` (auto mode) or hands the `VinLibInfo` to the listener.
 * Every listener call travels as a Bundle inside a Message to `UpdateHandler`; `mListener` and
 * `mPrepareTime` are shared by all of these steps and are reset on each query.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.exception.JbtOkHttpException;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.jallalor.mds.sdk.vin.bean.RspDsResourceVinVehicle;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import security.crypto.codec.util.CryptoUtils;
import security.crypto.codec.util.SaltUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

public class VinVehicleUpdateManager {
    /**
     * The `what` codes that `UpdateHandler` switches on; codes 0x0 to 0x4 become listener
     * callbacks, and `CHECK_UPDATE_DELAY_MSG` starts a network check.
     */
    private static final int CALLBACK_ON_START_MSG = 0x0;
    private static final int CALLBACK_FINISH_MSG = 0x1;
    private static final int CALLBACK_UPDATE_INFO_MSG = 0x2;
    private static final int CALLBACK_PROGRESS_MSG = 0x3;
    private static final int CALLBACK_ERROR_MSG = 0x4;
    private static final int CHECK_UPDATE_DELAY_MSG = 0x5;
    /**
     * The cap is compared with `<=` before `mPrepareTime` is incremented, so counts 0 through 20
     * each re-post once: 21 re-checks at 3000 ms each, about 63 s, before the query gives up with
     * finish.
     */
    private static final int PREPARE_DATA_TIME_OUT = 20;//20*3 s,一分钟

    private Handler mHandler;
    private IOnVinVehicleUpdateListener mListener;
    private final ExecutorService mThreadPool;
    private final LifecycleOwner mLifecycleOwner;

    private static final String STATUS_PREPARING= "preparing";
    private static final String STATUS_READY = "ready";
    private int mPrepareTime = 0;//资源准备中的重试计数
    private static final int READ_LOCAL_VERSION_RESULT = 6;

    /**
     * The handler holds this manager through `WeakRefHandler`. The fixed pool is sized to the
     * processor count and is used only to read the local database version off the caller's thread.
     */
    public VinVehicleUpdateManager(LifecycleOwner lifecycleOwner, IVinService service){
        mLifecycleOwner =lifecycleOwner;
        mHandler = new UpdateHandler(this);
        int n = Runtime.getRuntime().availableProcessors();
        mThreadPool= Executors.newFixedThreadPool(n);
    }


    /**
     * Replaces the shared listener, so callbacks from a download that is still running go to the
     * newest listener. Resetting `mPrepareTime` gives each query the full retry budget.
     */
    public void queryVinVehicleUpdate(final boolean isAutoUpdate, IOnVinVehicleUpdateListener listener) {
        mListener = listener;
        mPrepareTime = 0;
        callbackOnStart();
        // The version read runs on the pool; the network check itself is then handed back to
        // `mHandler` through a message.
        mThreadPool.execute((Runnable) () -> startCheckWithDbVersion(isAutoUpdate));
    }


    private void startCheckWithDbVersion(boolean isAutoUpdate) {
        //本地VIN车型数据的最后更新时间（时间戳格式，单位毫秒）
        long lastUpdate = VciDBManager.getVinVehicleDbVersion();
        startCheck(isAutoUpdate,lastUpdate);
    }

    /**
     * Delay 0 makes the first check a normal message on the handler, so it follows the same path
     * as later retries.
     */
    private void startCheck(boolean isAutoUpdate,long lastUpdate) {
        //延长相应任务的执行,0为时长
        startCheckAgainDelay(isAutoUpdate, lastUpdate,0);
    }


    /**
     * The keys "auto_update" and "version" must match the ones `UpdateHandler` reads for
     * `CHECK_UPDATE_DELAY_MSG`. `lastUpdate` is carried unchanged across retries.
     */
    private void startCheckAgainDelay(boolean isAutoUpdate, long lastUpdate, long time) {
        Message message = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto_update", isAutoUpdate);
        bundle.putLong("version", lastUpdate);
        message.what = CHECK_UPDATE_DELAY_MSG;
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, time);
    }


    /**
     * Sends GET `dsPlatformUrl` with `method=ds.resource.vin.vehicle` and the local timestamp as
     * `lastUpdate`. `RxLife.asOnMain` delivers the result on the main thread and ties the
     * subscription to the lifecycle owner.
     */
    private void startCheckFromRx(boolean mIsAutoUpdate, long lastUpdate, IOnVinVehicleUpdateListener mListener) {
        RxHttp task = RxHttp.get(AppConfig.dsPlatformUrl);
        task.add("method", "ds.resource.vin.vehicle");
        task.add("lastUpdate", lastUpdate);
        ((ObservableLife)task.asObject(RspDsResourceVinVehicle.class).as(RxLife.asOnMain(mLifecycleOwner)))
                .subscribe((Consumer<RspDsResourceVinVehicle>) response -> handleCheckResponse(mIsAutoUpdate, lastUpdate, mListener, response),
                        (Consumer<Throwable>) throwable -> onCheckFailed(throwable));
    }

    private void handleCheckResponse(boolean mIsAutoUpdate, long lastUpdate, IOnVinVehicleUpdateListener mListener, RspDsResourceVinVehicle response) {
        handleCheckSuccess(response, mIsAutoUpdate, lastUpdate, mListener);
    }

    /**
     * A fresh `Progress` is passed, so the listener first receives `onProgress` with status ERROR,
     * then `onError` with the throwable.
     */
    private void onCheckFailed(Throwable throwable) {
        callbackError(new Progress(), throwable);
        Logger.d("TAG","throwable"+throwable.toString());
    }


    /**
     * Decides the outcome: only a successful response that needs an update goes further. "ready"
     * downloads or reports the info, "preparing" under the cap schedules another check, and
     * everything else ends with finish.
     */
    private void handleCheckSuccess(RspDsResourceVinVehicle response, boolean mIsAutoUpdate, long lastUpdate, IOnVinVehicleUpdateListener mListener)
    {
        //请求成功:有新版本且ready 回调
        if (response.isSuccess() && response.isNeedUpdate()) {
            if (STATUS_READY.equals(response.getStatus())) {
                VinLibInfo data = response.getData();
                if (mIsAutoUpdate) {  //直接下载
                    download(data);
                } else {
                    callbackUpdateInfo(data);//更新 一条信息
                }
            } else if (mPrepareTime <= PREPARE_DATA_TIME_OUT && STATUS_PREPARING.equals(response.getStatus())) {
                startCheckAgainDelay(mIsAutoUpdate, lastUpdate, 3000);
                mPrepareTime++;
            } else {
                // Reached for a status other than ready or preparing, or for preparing once
                // `mPrepareTime` has passed the cap (its 22nd preparing answer).
                callbackFinish(new Progress());
            }
        } else {
            callbackFinish(new Progress());
        }
    }


    /**
     * Turns queued messages into listener calls. `mListener` is read when a message is handled,
     * not when it is posted, so a null or replaced listener at that moment decides who, if anyone,
     * is called.
     */
    private static class UpdateHandler extends WeakRefHandler<VinVehicleUpdateManager> {
        UpdateHandler(VinVehicleUpdateManager ref) {
            super(ref);
        }

        /**
         * This field initializer runs after `super(ref)`, so `getRef()` already returns the
         * manager passed in.
         */
        private final VinVehicleUpdateManager mRef = getRef();

        @Override
        public void handleMessage(Message msg) {
            IOnVinVehicleUpdateListener listener;
            Bundle data = msg.getData();
            switch (msg.what) {
                case CALLBACK_ON_START_MSG:
                    if (mRef.mListener != null) {
                        mRef.mListener.onStart();
                    }
                    break;
                case CALLBACK_FINISH_MSG:
                    if (mRef.mListener != null) {
                        mRef.mListener.onFinish();
                    }
                    break;
                case CALLBACK_UPDATE_INFO_MSG:
                    // The "update_info" key is written by `callbackUpdateInfo`.
                    VinLibInfo vehicleLibInfo = data.getParcelable("update_info");
                    if (mRef.mListener != null)
                        mRef.mListener.checkResult(vehicleLibInfo);
                    break;

                case CALLBACK_ERROR_MSG:
                    // The "exception" and "progress" keys are written by `callbackError`; a null
                    // progress arrives as null.
                    Throwable throwable = (Throwable) data.getSerializable("exception");
                    Progress errorProgress = (Progress) data.getSerializable("progress");
                    listener = mRef.mListener;
                    if (listener != null) listener.onError(errorProgress,throwable);
                    break;

                case CALLBACK_PROGRESS_MSG:
                    Progress progress = (Progress) data.getSerializable("progress");
                    listener = mRef.mListener;
                    if (listener != null) listener.onProgress(progress);
                    break;

                case CHECK_UPDATE_DELAY_MSG:
                    boolean isAutoUpdate = data.getBoolean("auto_update");
                    long lastUpdate = data.getLong("version");
                    // Both the first check and every preparing retry reach the network from here.
                    mRef.startCheckFromRx(isAutoUpdate,lastUpdate,mRef.mListener);
                    break;
                default:
                    break;
            }
        }
    }


    private void callbackOnStart() {
        mHandler.sendEmptyMessage(CALLBACK_ON_START_MSG);
    }

    /**
     * The FINISH progress message is sent before the finish message on the same handler, so the
     * listener sees `onProgress(FINISH)` before `onFinish`.
     */
    private void callbackFinish(Progress progress) {
        if (progress != null) {
            progress.status = Progress.FINISH;
            callbackProgress(progress);
        }

        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    private void callbackUpdateInfo(VinLibInfo vehicleLibInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("update_info", vehicleLibInfo);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_UPDATE_INFO_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);

    }

    /**
     * The same `Progress` object goes into the ERROR progress message and the error message. The
     * progress message is queued first, so `onProgress` precedes `onError`.
     */
    private void callbackError(Progress progress, Throwable throwable) {
        if (progress != null) {
            progress.status = Progress.ERROR;
            callbackProgress(progress);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("progress", progress);
        bundle.putSerializable("exception", throwable);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_ERROR_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    private void callbackProgress(Progress progress) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("progress", progress);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_PROGRESS_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }


    /**
     * Resumes partial downloads: the local file's length (0 when the file is absent) becomes both
     * the Range start and the progress offset. Only the completed `Progress` passes the filter.
     * `onDownloadComplete` then posts WAITING for that item, and `doOnComplete` runs unzip and
     * install when the stream finishes. Any stream error goes to `VinUpdateErrorHandler`.
     */
    public void download(VinLibInfo data) {
        final RxDownloadInfo downloadInfo = formatDownloadInfo(data);
        // `filePath` stays null when `formatDownloadInfo` got null data or a name that resolves
        // outside the download directory, so both cases end here.
        if (TextUtils.isEmpty(downloadInfo.getUrl()) || TextUtils.isEmpty(downloadInfo.filePath)) {
            callbackError(new Progress(), new Throwable("请求参数错误"));
            return;
        }
        long localLength = new File(downloadInfo.filePath).length();
        RxHttp task = RxHttp.get(downloadInfo.getUrl());
        task.setRangeHeader(localLength);
        io.reactivex.disposables.Disposable downloadRxSub = ((ObservableLife) task.asDownloadProgress(downloadInfo.filePath, localLength)
                .doOnNext(downloadProgress -> onDownloadProgress(downloadInfo, downloadProgress))
                .filter(rxhttp.wrapper.entity.Progress::isCompleted)//过滤成功下载任务
                .map(rxhttp.wrapper.entity.Progress::getResult)
                .doOnComplete(() -> unzipFileSafely(downloadInfo, data))
                .as(RxLife.as(mLifecycleOwner)))
                .subscribe((Consumer<String>) (s) -> onDownloadComplete(downloadInfo, s), new VinUpdateErrorHandler(this, downloadInfo));

        // Status and disposable are set on `downloadInfo` only after `subscribe` has returned.
        downloadInfo.status = Progress.LOADING;
        downloadInfo.setDisposable(downloadRxSub);

    }

    /**
     * Always reports the failure through `callbackError` and returns true.
     */
    public boolean onDownloadError(RxDownloadInfo downloadInfo, Throwable throwable, String msg) {
        callbackError(downloadInfo,throwable);
        return true;
    }

    private void onDownloadComplete(RxDownloadInfo downloadInfo, String filePath) {
        downloadInfo.status = Progress.WAITING;
        callbackProgress(downloadInfo);
    }

    /**
     * Exceptions from `unzipFile` are printed here, so they never reach the Rx error path or
     * `VinUpdateErrorHandler`.
     */
    private void unzipFileSafely(RxDownloadInfo rxDownloadInfo, VinLibInfo vehicleLibInfo) {
        try {
            unzipFile(rxDownloadInfo, vehicleLibInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null data yields an info with no URL, which `download` rejects. For example, a name like
     * "../x.zip" resolves outside the download directory, so `filePath` is left unset.
     */
    @NonNull
    private RxDownloadInfo formatDownloadInfo(VinLibInfo data) {
        RxDownloadInfo downloadInfo = new RxDownloadInfo();
        if (data != null) {
            downloadInfo.setUrl(data.getUrl());
            downloadInfo.folder = getDownLoadDir();
            downloadInfo.fileName = data.getName();
            String filePath = getDownLoadDir() + data.getName();
            if (isInsideDir(getDownLoadDir(), filePath)) {
                downloadInfo.filePath = filePath;
            }
            downloadInfo.status= Progress.WAITING;
        }
        return downloadInfo;
    }

    /**
     * Compares canonical paths and requires a trailing separator on the base, so `/d/EXTEND2/f` is
     * not accepted as inside `/d/EXTEND`. Any `IOException` counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Completed events are skipped here because the filter and map below handle them; every other
     * tick refreshes `totalSize` and posts a LOADING progress.
     */
    private void onDownloadProgress(RxDownloadInfo downloadInfo, rxhttp.wrapper.entity.Progress downloadProgress) {
        if (!downloadProgress.isCompleted()){
            downloadInfo.status = Progress.LOADING;
            downloadInfo.totalSize = downloadProgress.getTotalSize();
            Progress progress = downloadInfo.changeProgress(downloadInfo, downloadProgress.getCurrentSize());
            callbackProgress(progress);
        }
    }

    private String getDownLoadDir() {
        return StoragePaths.customerDir + "VCI_DOWNLOAD" + File.separator + "EXTEND" + File.separator;
    }

    /**
     * The install steps run in order: post UNZIPPING; confine both the zip and unzip paths;
     * require the file to exist; compare MD5 case-insensitively (a null expected MD5 fails);
     * decrypt into the ZIP_PATH subfolder; unzip; load it into the database. On success it
     * confirms to the server, saves the version and posts finish.
     */
    private void unzipFile(RxDownloadInfo downloadInfo, VinLibInfo data) {
        downloadInfo.status = Progress.UNZIPPING;
        callbackProgress(downloadInfo);
        String targetDirPath = getUnzipPath(data);
        // Backslashes from the name are turned into the platform separator before the path is
        // checked.
        targetDirPath = targetDirPath.replaceAll("\\\\", File.separator);
        if (!isInsideDir(getDownLoadDir(), getDownLoadDir() + data.getName())
                || !isInsideDir(StoragePaths.customerDir + "VCI_UNZIP", targetDirPath)) {
            callbackError(downloadInfo, new JbtOkHttpException("请求参数错误"));
            return;
        }
        File zipFile = new File(getDownLoadDir(), data.getName());
        if (!zipFile.exists()) {
            callbackError(downloadInfo, new JbtOkHttpException("文件不存在"));
            return;
        }
        //校验下载文件的MD5
        String oldMD5 = data.getMd5();
        String newMd5 = MD5Utils.getMd5Hex(zipFile);
        String salt = SaltUtils.createSalt(data.getVersion(), false);
        if (oldMD5 != null && oldMD5.equalsIgnoreCase(newMd5)) {
            // `getVinVehicleDbVersion` here still returns the pre-install timestamp, because the
            // new version is saved only after a successful update.
            String keyPassword = String.format("PASSWORD_PREFIX^%s@%s", DeviceInfo.getDeviceId(), String.valueOf(VciDBManager.getVinVehicleDbVersion()));
            String keySaltPassword = String.format("SALT_PREFIX^%s", salt);
            try {
                byte[] bytes = FileUtils2.readBytes(zipFile);
                byte[] resultBytes = CryptoUtils.decrypt(bytes, keyPassword, keySaltPassword, "<RESOURCE_KEY>", 20202);
                String bufferFloder = zipFile.getParent() + File.separator + "ZIP_PATH" + File.separator;
                String filename = zipFile.getName();
                // The encrypted download is deleted before the decrypted copy is written, and
                // `zipFile` then points at that copy so cleanup removes it.
                FileUtils2.deleteFile(zipFile);
                FileUtils2.writeFile(resultBytes, bufferFloder, filename);
                zipFile = new File(bufferFloder, filename);
                DownloadTask.unzipFile(zipFile, targetDirPath);
                //上面是校验 下面是把解析过的本地库信息覆盖掉
                boolean result = VciDBManager.updateVinVehicleDB(targetDirPath);
                System.out.println("###VciDBManager.updateVciDB:" + result);
                if (!result) {
                    callbackError(downloadInfo, new JbtOkHttpException("文件更新失败"));
                } else {
                    confirmResult(getDownloadTarget(data));
                    // The saved version is the local install time, not a server version; the next
                    // query sends it as `lastUpdate`.
                    VciDBManager.saveVinVehicleDbVersion(System.currentTimeMillis());
                    callbackFinish(downloadInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.deleteFile(zipFile);
                callbackError(downloadInfo, e);
            }
        } else {
            callbackError(downloadInfo, new JbtOkHttpException(zipFile.toString() + "文件校验失败!"));
        }
        // Cleanup runs after success, after MD5 failure and after a caught exception, but the
        // early returns above skip it.
        FileUtils.deleteFile(zipFile);
        FileUtils.deleteFile(targetDirPath);
    }

    /**
     * Tells the platform which resource was installed; both the response and any error are
     * discarded.
     */
    private void confirmResult(String target) {
        RxHttp task = RxHttp.get(AppConfig.dsPlatformUrl);
        task.add("method", "ds.resource.confirm");
        task.add("type", "vinVehicle");
        task.add("target", target);
        ((ObservableLife) task.asString().as(RxLife.as(mLifecycleOwner)))
                .subscribe(
                        (Consumer<String>) s -> {
                        }
                        , (Consumer<Throwable>) throwable -> {
                        });
    }


    /**
     * Serializes the name and version as a `DsTarget` JSON string; null data gives an empty
     * target.
     */
    private String getDownloadTarget(VinLibInfo data) {
        String target = "";
        if (data != null) {
            DsTarget dsTarget = new DsTarget();
            dsTarget.setName(data.getName());
            dsTarget.setVersion(data.getVersion());
            target = GsonUtils.toJsonStr(dsTarget);
        }
        return target;
    }

    /**
     * Without a name and version, it falls back to the VCI_UNZIP root instead of an EXTEND
     * subfolder per name.
     */
    private String getUnzipPath(VinLibInfo data) {
        if (data == null || data.getName() == null || data.getVersion() == null) {
            return StoragePaths.customerDir + "VCI_UNZIP" + File.separator;
        }
        return StoragePaths.customerDir + "VCI_UNZIP" + File.separator + "EXTEND" + File.separator + data.getName() + File.separator;
    }


}
