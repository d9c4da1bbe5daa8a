/*
 * Checks online whether a newer APK exists and, if one does, downloads it through an OkHttp-based
 * download manager and database, reporting results to one registered listener. checkApkUpdate asks
 * DsApkUpdatePresenter, whose callback either reports a current app as finished or calls
 * startDownload. startDownload uses the isDownloading flag as a guard, then initDownloadTask
 * matches any stored Progress record against the file on disk, picks or builds a DownloadTask,
 * registers it and starts it. The shared DownloadListener turns task progress into listener
 * callbacks, and cancelDownload pauses or removes the current task depending on its status.
 */
package com.jallalor.mds.sdk.vin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.ApkUpdateInfo;

import java.io.File;

/**
 * 新版下载框架
 */
public class DsApkOkHttpNewDownloadManager {

    /**
     * Message code the handler maps to initDownloadTask.
     */
    private static final int MERGE_APK_START = 1;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static DsApkOkHttpNewDownloadManager singleton;
    private Handler mHandler = new OkHttpDownloadHandler(this);

    /**
     * 更新信息
     */
    private ApkUpdateInfo mApkUpdateInfo;
    /**
     * Receiver of every callBack* notification; each callback does nothing while this is null.
     */
    private IDsOkHttpNewDownloadListener mIDsOkhttpDownloadListener;
    private PreferenceStore mSharedFileUtils;
    /**
     * Guard against a second concurrent download: set true by initDownload, and set false by
     * cancelDownload or when the download address is empty.
     */
    public boolean isDownloading = false;
    /**
     * Task currently driven by this manager; every path through initDownloadTask assigns it before
     * changeDownloadState reads it.
     */
    private DownloadTask downloadTask;
    /**
     * One listener instance attached to every task this class builds, reuses or cancels, so all
     * progress reaches the same callbacks.
     */
    private DownloadListener mDownloadListener = new DownloadListener();

    private DsApkOkHttpNewDownloadManager() {}

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static DsApkOkHttpNewDownloadManager getInstance() {
        if (singleton == null) {
            synchronized (DsApkOkHttpNewDownloadManager.class) {
                if (singleton == null) {
                    singleton = new DsApkOkHttpNewDownloadManager();
                }
            }
        }

        return singleton;
    }

    /**
     * Requires a non-null downloadTask. A task whose status is ERROR is restarted; any other
     * status goes through start.
     */
    private void changeDownloadState() {
        if (downloadTask.progress.status == Progress.ERROR) {
            downloadTask.restart();
        } else {
            downloadTask.start();
        }
    }

    /**
     * The task always saves into StoragePaths.scanApkDir, whatever directory the record came from.
     */
    private void createNewDownloadTask(Progress tmpProgress) {
        DownloadTask.Builder builder = new DownloadTask.Builder();
        builder.setUrl(tmpProgress.url)
                .setTag(tmpProgress.tag)
                .setSavePath(StoragePaths.scanApkDir)
                .setFileName(tmpProgress.fileName)
                .setProgressListener(mDownloadListener);
        downloadTask = builder.build();
    }

    /**
     * 初始化下载状态
     */
    private void initDownload() {
        isDownloading = true;
    }

    /**
     * Looks up the stored record keyed by the download address and takes one of three paths: a
     * finished record whose file is missing, any other existing record, or no record at all.
     */
    private void initDownloadTask() {
        OkHttpDownloadDB downloadDB = OkHttpDownloadDB.getInstance();
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();

        Progress tmpProgress = downloadDB.get(mApkUpdateInfo.getDownloadAddress());

        if (tmpProgress != null) {
            File checkFile = new File(tmpProgress.filePath);
            boolean isDownloaded = checkFile.exists();
            // 检测数据库和文件存储是否一致，否则删除后，重新创建路径下载
            if (tmpProgress.status == Progress.FINISH
                    && !isDownloaded) {
                // Removes the stale record and any registered task for that URL before building a
                // fresh task from the same URL, tag and file name.
                downloadDB.delete(tmpProgress.url);
                downloadManager.removeDownloadTask(tmpProgress.url);

                createNewDownloadTask(tmpProgress);
            } else {
                // 不存在下载管理器任务列表，同时存在数据库本地信息，取出数据库信息
                downloadTask = downloadManager.getDownloadTask(tmpProgress.url);
                // The manager holds no task for this URL, so one is rebuilt from the stored record
                // with its saved state.
                if (downloadTask == null) {
                    downloadTask = new DownloadTask(tmpProgress, mDownloadListener);
                } else {
                    // 复用已有任务，更新进度和监听
                    downloadTask.progress = tmpProgress;
                    downloadTask.setProgressListener(mDownloadListener);
                }
            }
        } else {
            // 新下载设置进度存储
            tmpProgress = new Progress();
            // URL and tag are both the download address, so for tasks created here
            // cancelDownload's lookup by address and removal by tag use the same key.
            tmpProgress.url = mApkUpdateInfo.getDownloadAddress();
            tmpProgress.fileName = "IMS_SCAN.apk";
            // The name is appended without a separator, so scanApkDir must end with one; a
            // directory of /apk/ gives /apk/IMS_SCAN.apk.
            tmpProgress.filePath = StoragePaths.scanApkDir + "IMS_SCAN.apk";
            tmpProgress.md5 = mApkUpdateInfo.getVerifyValue();
            tmpProgress.tag = mApkUpdateInfo.getDownloadAddress();

            // 创建新下载任务
            createNewDownloadTask(tmpProgress);
        }

        // Registers the task under its URL so that a later getDownloadTask with the same address,
        // as in cancelDownload, finds it.
        downloadManager.addDownloadTask(tmpProgress.url, downloadTask);
        changeDownloadState();
    }

    public void callBackCancelDownload() {
        if (mIDsOkhttpDownloadListener != null) {
            mIDsOkhttpDownloadListener.okCancelDownload();
        }
    }

    /**
     * Errors raised before any task exists pass a newly constructed Progress, not a task's own
     * progress.
     */
    public void callBackDownloadError(Progress progress, Throwable e) {
        if (mIDsOkhttpDownloadListener != null) {
            mIDsOkhttpDownloadListener.okApkDownloadError(progress, e);
        }
    }

    public void callBackDownloadProgress(Progress progress) {
        if (mIDsOkhttpDownloadListener != null) {
            mIDsOkhttpDownloadListener.okApkDownloadProgress(progress);
        }
    }

    /**
     * false means no download was needed because the app is current; true comes from
     * DownloadListener when a task reaches FINISH.
     */
    public void callBackDownloadFinish(boolean isShowDownloadFinishP) {
        if (mIDsOkhttpDownloadListener != null) {
            mIDsOkhttpDownloadListener.okApkDownloadFinish(isShowDownloadFinishP);
        }
    }

    /**
     * Without update info the task lookup is skipped, but isDownloading is still cleared and the
     * cancel callback still fires.
     */
    public void cancelDownload() {
        DownloadTask downloadTask;
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        OkHttpDownloadDB.getInstance();

        downloadTask = mApkUpdateInfo == null ? null
                : downloadManager.getDownloadTask(mApkUpdateInfo.getDownloadAddress());
        if (downloadTask != null) {
            // Re-attaches the shared listener so that changes caused by the pause or removal reach
            // the same callbacks.
            downloadTask.setProgressListener(mDownloadListener);
            Progress tmpProgress = downloadTask.progress;
            switch (tmpProgress.status) {
                case Progress.WAITING:
                case Progress.LOADING:
                    downloadTask.pause();
                    break;
                // A failed task is removed rather than paused, and is also deregistered from the
                // manager by its tag.
                case Progress.ERROR:
                    // 移除任务
                    downloadTask.remove(true);
                    downloadManager.removeDownloadTask(tmpProgress.tag);
                    break;
                // Any status not listed in this switch leaves the task untouched.
                case Progress.FINISH:
                case Progress.NET_ERROR:
                    downloadTask.pause();
                    break;
            }
        }
        isDownloading = false;

        callBackCancelDownload();
    }

    /**
     * 开启检查升级
     */
    public void checkApkUpdate(final Context context,
                               LifecycleOwner lifecycleOwner,
                               final PreferenceStore sharedFileUtils,
                               final IDsOkHttpNewDownloadListener listener) {
        // A null listener keeps the one registered earlier.
        if (listener != null) {
            mIDsOkhttpDownloadListener = listener;
        }
        mSharedFileUtils = sharedFileUtils;

        String currentVersion = "";
        // Without a PreferenceStore the current version is sent as an empty string.
        if (sharedFileUtils != null) {
            currentVersion = sharedFileUtils.getApkCurrentVerify();
        }

        Logger.d("TAG", "checkApkUpdate ----- currentVersion : " + currentVersion);

        DsApkUpdatePresenter presenter = new DsApkUpdatePresenter(lifecycleOwner, new IDsApkUpdateQueryCallback() {
            @Override
            public void apkUpdateInfo(int state, ApkUpdateInfo apkUpdateInfo) {
                switch (state) {
                    case DsApkUpdatePresenter.APP_VERSION_IS_NEW:
                        DsApkOkHttpNewDownloadManager.this.callBackDownloadFinish(false);
                        break;
                    case DsApkUpdatePresenter.HAS_NEW_VERSION_APK_DOWNLOAD:
                        // The same listener is passed on; if a download is already running,
                        // startDownload ignores the call.
                        DsApkOkHttpNewDownloadManager.this.startDownload(apkUpdateInfo, sharedFileUtils, listener);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void checkApkUpdateFailure(Throwable throwable) {
                // A failed online check goes through the same error callback as a failed download.
                DsApkOkHttpNewDownloadManager.this.callBackDownloadError(new Progress(), throwable);
            }
        });

        presenter.checkUpdateOnline(context, currentVersion);
    }

    /**
     * Holds the manager through WeakRefHandler and forwards MERGE_APK_START to initDownloadTask.
     */
    private static class OkHttpDownloadHandler extends WeakRefHandler<DsApkOkHttpNewDownloadManager> {

        /**
         * Read once, after the superclass constructor has run, and then used for every later
         * message.
         */
        private final DsApkOkHttpNewDownloadManager mRef = getRef();
        OkHttpDownloadHandler(DsApkOkHttpNewDownloadManager dsApkOkhttpDownloadManager) {
            super(dsApkOkhttpDownloadManager);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MERGE_APK_START:
                    mRef.initDownloadTask();
                    break;
                default:
                    break;
            }
        }
    }

    public IDsOkHttpNewDownloadListener getIDsOkhttpDownloadListener() {
        return mIDsOkhttpDownloadListener;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIDsOkhttpDownloadListener(IDsOkHttpNewDownloadListener IDsOkhttpDownloadListener) {
        mIDsOkhttpDownloadListener = IDsOkhttpDownloadListener;
    }

    /**
     * synchronized so that two concurrent calls cannot both see isDownloading as false and both
     * start a task; the listener and store are updated even when the call is ignored.
     */
    public synchronized void startDownload(ApkUpdateInfo apkUpdateInfo,
                                           PreferenceStore preferenceStore,
                                           IDsOkHttpNewDownloadListener listener) {

        if (listener != null) {
            setIDsOkhttpDownloadListener(listener);
        }
        mSharedFileUtils = preferenceStore;

        // 判断是否在下载中
        if (!isDownloading) {
            // A null update info reports an error and leaves isDownloading false, because
            // initDownload has not run yet.
            if (apkUpdateInfo != null) {
                initDownload();
                if (!TextUtils.isEmpty(apkUpdateInfo.getDownloadAddress())) {
                    mApkUpdateInfo = apkUpdateInfo;
                    // 开始下载
                    initDownloadTask();
                } else {
                    // Clears the flag that initDownload just set, so a later call with a valid
                    // address can go ahead.
                    isDownloading = false;
                    // 通知下载出错
                    callBackDownloadError(new Progress(), new Throwable("下载信息无效"));
                }
            } else {
                // 通知下载出错
                callBackDownloadError(new Progress(), new Throwable("下载信息无效"));
            }
        }
    }

    /**
     * A FINISH status reports completion with true; every other status received through onProgress
     * is forwarded as progress.
     */
    private class DownloadListener implements ProgressListener {

        @Override
        public void onProgress(Progress progress) {
            if (progress.status == Progress.FINISH) {
                callBackDownloadFinish(true);
            } else {
                callBackDownloadProgress(progress);
            }
        }
    }
}
