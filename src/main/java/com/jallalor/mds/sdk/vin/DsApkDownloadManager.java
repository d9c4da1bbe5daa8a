/*
 * Downloads an app update that arrives as numbered parts, checks each part's MD5, then merges the
 * parts into one APK and checks that file's MD5. A single instance holds the shared state: the
 * waiting and running lists, the parts by index, the completion counters, the pause flag and a
 * static listener. checkApkUpdate asks the presenter for update info, and on a new version
 * startDownload builds one RxDownloadInfo per part and hands each to download, which runs at most
 * three at once and queues the rest. When a part finishes, the next waiting part starts; once
 * every part is counted, the merge runs on a worker thread and posts its result to
 * DownloadHandler, which reports the finish or the error.
 */
package com.jallalor.mds.sdk.vin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.bean.ApkUpdateInfo;
import com.jallalor.mds.sdk.vin.bean.ClientPartInfo;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;
import com.rxjava.rxlife.RxLife;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.RxHttp;

/**
 * 升级app下载管理器
 */
public class DsApkDownloadManager {
    /**
     * The what value for the message that carries the merge result from the worker thread to
     * DownloadHandler.
     */
    private static final int MERGE_APK_FILE_RESULT_MSG = 0;
    /**
     * Parts held back while three are running; they are taken from the front, so they start in the
     * order they were queued.
     */
    private List<RxDownloadInfo> mWaitTask = new ArrayList<>();
    /**
     * Parts with a live request; download compares its size with MAX_TASK_COUNT before it starts
     * another request.
     */
    private List<RxDownloadInfo> mDownloadingTask = new ArrayList<>();
    /**
     * Parts keyed by their index. Merging and resumeDownload() read keys 1 through size(), so part
     * indexes must run from 1 with no gaps.
     */
    private SparseArray<RxDownloadInfo> mBlockList = new SparseArray<>();
    /**
     * Receives the merge result posted from the merge thread.
     */
    private Handler mHandler = new DownloadHandler(this);
    /**
     * Its part list length is the count of verified parts needed before the merge starts.
     */
    private ApkUpdateInfo mApkUpdateInfo;
    /**
     * Created lazily by getInstance.
     */
    private static DsApkDownloadManager dsApkDownloadManager;
    /**
     * Static guard read by startDownload; the cancel, error and finish callbacks clear it so a
     * later start can run.
     */
    private static boolean mDownloadIsRunning;//下载总任务是否在运行
    /**
     * Static listener, replaced by setCallback, checkApkUpdate and startDownload.
     */
    private static IDsRxDownloadListener mCallback;
    private int mCompletedCount = 0;//完成的任务数量
    private long mCompletedSize = 0;//完成的总进度
    /**
     * Time of the last progress callback. Reset to 0 so the first progress event after a start
     * passes the 500 ms check.
     */
    private long mLastChangeTime;
    private static final int MAX_TASK_COUNT = 3;
    /**
     * Set by cancellation and by part errors. While it is true, a finished part neither starts the
     * next part nor triggers the merge.
     */
    private boolean mOnPause = false;
    /**
     * Read for the current verify value in checkApkUpdate and written after a successful merge.
     */
    private PreferenceStore mSharedFileUtils;
    /**
     * Each request is bound to this owner through RxLife.
     */
    private LifecycleOwner mLifecycleOwner;

    /**
     * Private, so instances come only from getInstance.
     */
    private DsApkDownloadManager() {
    }

    private void onBlockProgress(RxDownloadInfo downloadInfo, Progress<String> listResponse) {
        handleDownloadProgress(downloadInfo, listResponse);
    }

    /**
     * Called from doFinally, so it runs after a part completes, fails or is disposed; the pause
     * check in the handler separates these cases.
     */
    private void onBlockFinished(RxDownloadInfo downloadInfo) {
        handleBlackDownloadFinishAndStartNext(downloadInfo);
    }

    /**
     * Clearing the flag lets a later startDownload pass its guard.
     */
    private void callbackCancelDownload() {
        mDownloadIsRunning = false;
        if (mCallback != null) {
            mCallback.cancelDownload();
        }
    }

    /**
     * Sets the part's status and sends a progress callback before the error callback, so the
     * listener sees status 4 first. A null info skips the progress step.
     */
    private void callbackError(RxDownloadInfo downloadInfo, Throwable error) {
        mDownloadIsRunning = false;
        if (downloadInfo != null) {
            downloadInfo.status = 4;
            callbackProgress(downloadInfo);
        }
        if (mCallback != null) {
            mCallback.apkDownloadError(downloadInfo, error);
        }
    }

    private void callbackOnFinish() {
        mDownloadIsRunning = false;
        if (mCallback != null) {
            mCallback.apkDownloadFinish();
        }
    }

    private void callbackOnStart() {
        if (mCallback != null) {
            mCallback.startDownloadApk();
        }
    }

    private void callbackProgress(RxDownloadInfo downloadInfo) {
        if (mCallback != null) {
            mCallback.apkDownloadProgress(downloadInfo);
        }
    }

    /**
     * A queued part returns here with its status unchanged. A started part resumes from the length
     * of its file on disk: with blockSize 1000 and a 400-byte file, the request asks for bytes
     * from offset 400 onward and writes them from 400.
     */
    private void download(RxDownloadInfo blockFileInfo) {
        if (mDownloadingTask.size() >= MAX_TASK_COUNT) {
            mWaitTask.add(blockFileInfo);
            return;
        }
        if (TextUtils.isEmpty(blockFileInfo.getUrl()) || TextUtils.isEmpty(blockFileInfo.blockFilePath)) {
            callbackError(blockFileInfo, new Throwable("下载信息无效"));
            return;
        }
        File file = new File(blockFileInfo.blockFilePath);
        // File.length() gives 0 for a missing file, so a fresh part starts from the beginning.
        long startPosition = file.length();
        //此处分块文件完整
        if (blockFileInfo.blockSize == startPosition) {
            // A part already at full size skips the request. It goes straight to the MD5 check
            // without entering the running list, so removing it from that list later changes
            // nothing.
            handleDownloadProgress(blockFileInfo, new Progress<>(0, startPosition,
                    startPosition));
            handleBlackDownloadFinishAndStartNext(blockFileInfo);
            return;
        }
        RxHttp request = RxHttp.get(blockFileInfo.getUrl());
        request.setRangeHeader(startPosition);
        // Progress events are handled on the main thread and only the completed event passes the
        // filter. Errors go to DsApkUpdateErrorHandler.
        Disposable disposable = request
                .asDownloadProgress(blockFileInfo.blockFilePath, startPosition)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(listResponse -> onBlockProgress(blockFileInfo, listResponse))
                .filter(Progress::isCompleted)
                .map(Progress::getResult)
                .doFinally(() -> onBlockFinished(blockFileInfo))
                .as(RxLife.asOnMain(mLifecycleOwner))
                .subscribe(s -> {
                }, new DsApkUpdateErrorHandler(this, blockFileInfo));
        // The part enters the running list only after subscribe returns, and it keeps the
        // Disposable so that cancellation can stop it.
        blockFileInfo.status = 2;
        mDownloadingTask.add(blockFileInfo);
        blockFileInfo.setDisposable(disposable);
    }

    /**
     * Replaces the incoming throwable with a fixed message and ignores defaultTag. It deletes the
     * part file so the next attempt starts from zero, and it sets mOnPause so that running parts,
     * when they finish, take the paused path.
     */
    private boolean onBlockError(RxDownloadInfo downloadInfo, Throwable throwable, String defaultTag) {
        downloadInfo.status = 4;
        mOnPause = true;
        FileUtils2.deleteFile(new File(downloadInfo.blockFilePath));
        callbackError(downloadInfo, new Throwable("下载失败"));
        return true;
    }

    public static IDsRxDownloadListener getCallback() {
        return mCallback;
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static DsApkDownloadManager getInstance() {
        if (dsApkDownloadManager == null) {
            synchronized (DsApkDownloadManager.class) {
                if (dsApkDownloadManager == null) {
                    dsApkDownloadManager = new DsApkDownloadManager();
                }
            }
        }
        return dsApkDownloadManager;
    }

    /**
     * Runs on the merge thread. It passes the part files in index order 1..n to mergeBlockFiles,
     * compares the MD5 of the result with the whole-file md5 copied from the update info, and
     * posts the boolean result with info.
     */
    private void mergeBlockFiles(final RxDownloadInfo info) {
        File destFile = new File(StoragePaths.scanApkFile);
        List<File> blockFileList = new ArrayList<>();
        for (int i = 1; i <= mBlockList.size(); i++) {
            RxDownloadInfo info1 = mBlockList.get(i);
            File file = new File(info1.blockFilePath);
            blockFileList.add(file);
        }
        // Deleting any earlier file keeps an old APK from being counted as the merged result.
        if (destFile.exists()) {
            FileUtils.deleteFile(destFile);
        }
        FileUtils.mergeBlockFile(blockFileList, destFile);
        String newMD5 = MD5Utils.getMd5Hex(destFile);
        boolean result = TextUtils.equals(newMD5, info.md5);
        Bundle bundle = new Bundle();
        // The info travels in the Bundle under "data", which DownloadHandler reads back.
        bundle.putSerializable("data", info);
        Message message = mHandler.obtainMessage();
        message.what = MERGE_APK_FILE_RESULT_MSG;
        message.obj = result;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * In the paused branch, cancellation is reported only when no part is still running and this
     * part's Disposable reports disposed; any other paused finish just returns.
     */
    private void handleBlackDownloadFinishAndStartNext(RxDownloadInfo downloadInfo) {
        if (mOnPause) {
            if (mDownloadingTask.size() == 0 && downloadInfo.getDisposable() != null && downloadInfo.getDisposable().isDisposed()) {
                downloadInfo.status = 3;
                callbackCancelDownload();
            }
            return;
        }
        // blockMd5 was filled from the part's verify value in startDownload. TextUtils.equals is
        // null-safe, so two nulls count as equal.
        String blockMd5 = MD5Utils.getMd5Hex(downloadInfo.blockFilePath);
        boolean equals = TextUtils.equals(downloadInfo.blockMd5, blockMd5);
        if (!equals) {
            // A block whose MD5 differs is removed from the running list and not counted. Its file
            // is deleted and the error is reported at once.
            mDownloadingTask.remove(downloadInfo);
            mOnPause = true;
            FileUtils2.deleteFile(new File(downloadInfo.blockFilePath));
            downloadInfo.status = 4;
            callbackError(downloadInfo, new Throwable("文件MD5校验失败"));
            return;
        }
        // Counts the verified part. fraction is the count over 100, so three verified parts give
        // 0.03. currentSize is the sum of the verified blockSize values.
        mDownloadingTask.remove(downloadInfo);
        mCompletedCount += 1;
        mCompletedSize += downloadInfo.blockSize;
        downloadInfo.fraction = (float) (mCompletedCount / 100.0);
        downloadInfo.currentSize = mCompletedSize;
        if (mWaitTask.size() > 0) {
            RxDownloadInfo nextTask = mWaitTask.remove(0);
            //启动下一个任务
            download(nextTask);
        } else {
            if (mDownloadingTask.size() == 0) {//全部下载完成
                // The merge starts only when nothing is waiting or running and every part has
                // been counted as complete.
                if (mApkUpdateInfo != null && mCompletedCount == mApkUpdateInfo.getClientPartInfoList().length) {
                    // Status 6 is reported before the merge thread starts.
                    downloadInfo.status = 6;
                    callbackProgress(downloadInfo);
                    mergeApkFile(downloadInfo);
                }
            }
        }
    }

    /**
     * The completed event is skipped here because completion is handled in the finish handler.
     * blockSize takes the total size the server reports. Every event updates the part's fields,
     * but the listener hears of them at most once every 500 ms: with the last callback at 1000 ms,
     * an event at 1400 is not sent and one at 1600 is.
     */
    private void handleDownloadProgress(RxDownloadInfo info, Progress<String> listResponse) {
        if (listResponse.isCompleted()) {
            return;
        }
        info.status = 2;
        info.blockSize = listResponse.getTotalSize();
        info.blockCompletedCount = mCompletedCount;
        info.changeBlockProgress(info, listResponse.getCurrentSize());
        info.fraction = (float) (mCompletedCount / 100.0);
        info.currentSize = mCompletedSize;
        long curTime = System.currentTimeMillis();
        //每500毫秒最多更新一次
        if (curTime - mLastChangeTime > 500) {
            mLastChangeTime = curTime;
            callbackProgress(info);
        }
    }

    /**
     * Replaces the lists with new objects and clears the counters and the pause flag; called only
     * from startDownload.
     */
    private void initDownload() {
        mCompletedCount = 0;
        mCompletedSize = 0;
        mLastChangeTime = 0;
        mOnPause = false;
        mWaitTask = new ArrayList<>();
        mDownloadingTask = new ArrayList<>();
        mBlockList = new SparseArray<>();
    }

    /**
     * Each merge gets its own single-thread executor. With no target path set, finish is reported
     * without merging or an MD5 check.
     */
    private void mergeApkFile(final RxDownloadInfo info) {
        if (StoragePaths.scanApkFile != null) {
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            singleThreadExecutor.execute(() -> mergeBlockFiles(info));
        } else {
            callbackOnFinish();
        }
    }

    /**
     * mOnPause is set first, so any finish handler that runs during the disposal below takes the
     * paused path. With nothing waiting or running, cancellation is reported at once.
     */
    public void cancelDownload() {
        mOnPause = true;
        if ((mWaitTask == null || mWaitTask.size() == 0) && (mDownloadingTask == null || mDownloadingTask.size() == 0)) {
            callbackCancelDownload();
            return;
        }
        if (mWaitTask != null && mDownloadingTask != null) {
            Iterator<RxDownloadInfo> iterator = mWaitTask.iterator();
            while (iterator.hasNext()) {
                RxDownloadInfo info = iterator.next();
                info.status = 3;
                iterator.remove();
            }
            // Each running part is removed before it is disposed, so the running list is empty
            // once the last part is removed, which the paused finish check requires.
            Iterator<RxDownloadInfo> downloadIterator = mDownloadingTask.iterator();
            while (downloadIterator.hasNext()) {
                RxDownloadInfo info = downloadIterator.next();
                downloadIterator.remove();
                Disposable disposable = info.getDisposable();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                info.status = 3;
            }
        }
    }

    /**
     * currentVerify comes from the stored mSharedFileUtils, not from the sharedFileUtils argument,
     * so it stays an empty string until a startDownload has set the field. A new version goes to
     * startDownload with the same arguments, an up-to-date app reports finish, and a failed query
     * reports an error with a blank info. Other statuses do nothing.
     */
    public void checkApkUpdate(Context context, LifecycleOwner lifecycleOwner, PreferenceStore sharedFileUtils, IDsRxDownloadListener callback) {
        mCallback = callback;
        String currentVerify = "";
        if (mSharedFileUtils != null) {
            currentVerify = mSharedFileUtils.getApkCurrentVerify();
        }
        DsApkUpdatePresenter dsApkUpdatePresenter = new DsApkUpdatePresenter(lifecycleOwner, new IDsApkUpdateQueryCallback() {
            @Override
            public void apkUpdateInfo(int updateStatus, ApkUpdateInfo updateInfo) {
                switch (updateStatus) {
                    case DsApkUpdatePresenter.APP_VERSION_IS_NEW: {
                        callbackOnFinish();
                        break;
                    }
                    case DsApkUpdatePresenter.HAS_NEW_VERSION_APK_DOWNLOAD: {
                        startDownload(lifecycleOwner, sharedFileUtils, updateInfo, callback);
                        break;
                    }
                }
            }

            @Override
            public void checkApkUpdateFailure(Throwable throwable) {
                callbackError(new RxDownloadInfo(), throwable);
            }
        });
        dsApkUpdatePresenter.checkUpdateOnline(context, currentVerify);
    }

    /**
     * Restarts every registered part in index order after resetting the counters, lists and pause
     * flag. Parts beyond the third are queued, and parts whose file is already complete are
     * counted without a request. mDownloadIsRunning is left as it is.
     */
    public void resumeDownload() {
        mCompletedCount = 0;
        mCompletedSize = 0;
        mOnPause = false;
        mWaitTask.clear();
        mDownloadingTask.clear();
        if (mBlockList != null) {
            for (int i = 1; i <= mBlockList.size(); i++) {
                RxDownloadInfo blockInfo = mBlockList.get(i);
                //启动下一个任务
                download(blockInfo);
            }
        }

    }

    public void setCallback(IDsRxDownloadListener callback) {
        mCallback = callback;
    }

    /**
     * startDownload replaces the listener, store and owner before the guard, even when a run is
     * already active and the call returns. Each part copies the whole-file fields, and its file is
     * named by its verify value under scanApkDir. A null part list reports an error; an empty
     * array starts nothing and reports nothing.
     */
    public synchronized void startDownload(LifecycleOwner lifecycleOwner, PreferenceStore sharedFileUtils, ApkUpdateInfo apkUpdateInfo, IDsRxDownloadListener callback) {
        mCallback = callback;
        mSharedFileUtils = sharedFileUtils;
        mLifecycleOwner = lifecycleOwner;
        //不能重复开启下载总任务
        synchronized (DsApkDownloadManager.class) {
            if (mDownloadIsRunning) return;
            mDownloadIsRunning = true;
        }
        initDownload();
        mApkUpdateInfo = apkUpdateInfo;
        if (mApkUpdateInfo != null) {
            callbackOnStart();
            ClientPartInfo[] blockFileInfoList = mApkUpdateInfo.getClientPartInfoList();
            if (blockFileInfoList != null) {
                for (ClientPartInfo blockFileInfo : blockFileInfoList) {
                    RxDownloadInfo downloadInfo = new RxDownloadInfo();
                    downloadInfo.setUrl(blockFileInfo.getUrl());
                    downloadInfo.blockName = blockFileInfo.getVerifyValue();
                    downloadInfo.blockMd5 = blockFileInfo.getVerifyValue();
                    downloadInfo.blockSize = blockFileInfo.getSize();
                    downloadInfo.blockFilePath = StoragePaths.scanApkDir + blockFileInfo.getVerifyValue();
                    downloadInfo.blockIndex = blockFileInfo.getIndex();

                    downloadInfo.fileName = mApkUpdateInfo.getName();
                    downloadInfo.totalSize = mApkUpdateInfo.getSize();
                    downloadInfo.blockCount = mApkUpdateInfo.getPartCount();
                    downloadInfo.md5 = mApkUpdateInfo.getVerifyValue();
                    downloadInfo.fileVersion = mApkUpdateInfo.getVersionName();
                    downloadInfo.versionCode = mApkUpdateInfo.getVersion();
                    downloadInfo.filePath = StoragePaths.scanApkDir + mApkUpdateInfo.getName();

                    // Registered before download, so queued parts are also found by the merge and
                    // by resumeDownload().
                    mBlockList.put(blockFileInfo.getIndex(), downloadInfo);
                    download(downloadInfo);
                }
            } else {
                callbackError(new RxDownloadInfo(), new Throwable("下载信息无效"));
            }

        } else {
            callbackError(new RxDownloadInfo(), new Throwable("下载信息无效"));
        }
    }

    /**
     * Goes through download, so the three-request cap and the full-size check still apply.
     */
    public void resumeDownload(RxDownloadInfo info) {
        if (info == null) return;
        download(info);
    }

    /**
     * Matches parts by blockFilePath. Unlike cancelDownload(), it leaves mOnPause unchanged, so
     * when a disposed part's finish handler runs, it takes the non-paused path.
     */
    public void cancelDownload(RxDownloadInfo downloadInfo) {
        if (downloadInfo == null) return;
        Iterator<RxDownloadInfo> iterator = mWaitTask.iterator();
        while (iterator.hasNext()) {
            RxDownloadInfo info = iterator.next();
            if (TextUtils.equals(info.blockFilePath, downloadInfo.blockFilePath)) {
                info.status = 3;
                iterator.remove();
            }
        }
        Iterator<RxDownloadInfo> downloadIterator = mDownloadingTask.iterator();
        while (downloadIterator.hasNext()) {
            RxDownloadInfo info = downloadIterator.next();
            if (TextUtils.equals(info.blockFilePath, downloadInfo.blockFilePath)) {
                downloadIterator.remove();
                Disposable disposable = info.getDisposable();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                info.status = 3;
            }
        }
    }

    /**
     * Always returns true after the error handling runs.
     */
    public boolean onDownloadError(RxDownloadInfo downloadInfo, Throwable throwable, String defaultTag) {
        return onBlockError(downloadInfo, throwable, defaultTag);
    }

    /**
     * mRef is read once, when the handler is built with the manager.
     */
    private static class DownloadHandler extends WeakRefHandler<DsApkDownloadManager> {
        private final DsApkDownloadManager mRef = getRef();

        DownloadHandler(DsApkDownloadManager instance) {
            super(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MERGE_APK_FILE_RESULT_MSG:
                    // msg.obj holds the Boolean from the MD5 comparison.
                    boolean mergeResult = (boolean) msg.obj;
                    RxDownloadInfo downloadInfo = (RxDownloadInfo) msg.getData().getSerializable("data");
                    if (mergeResult) {
                        // A missing "data" entry is replaced by a blank info, so the listener gets
                        // a non-null argument.
                        if (downloadInfo != null) {
                            downloadInfo.status = 5;
                        } else {
                            downloadInfo = new RxDownloadInfo();
                        }
                        mRef.callbackProgress(downloadInfo);
                        // The verify value and version are stored only after the merged file has
                        // matched its MD5.
                        if (mRef.mSharedFileUtils != null && mRef.mApkUpdateInfo != null) {
                            mRef.mSharedFileUtils.setApkVerify(mRef.mApkUpdateInfo.getVerifyValue());
                            //最新版本号记录在本地
                            mRef.mSharedFileUtils.setDsApkVersion(mRef.mApkUpdateInfo.getVersion());
                        }
                        mRef.callbackOnFinish();
                    } else {
                        // The message is fixed; the stored verify value and version are left
                        // unchanged.
                        mRef.callbackError(new RxDownloadInfo(), new Throwable("文件合并失败"));
                    }
            }
        }

    }
}
