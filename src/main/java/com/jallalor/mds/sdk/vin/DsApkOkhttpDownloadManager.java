package com.jallalor.mds.sdk.vin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.ApkUpdateInfo;
import com.jallalor.mds.sdk.vin.bean.ClientPartInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class DsApkOkhttpDownloadManager {
    /**
     * Message codes for mHandler: the merge result carries a Boolean, a failure carries a String,
     * and a start message carries the Progress to download.
     */
    private static final int MERGE_APK_DOWNLOAD_FAIL = 2;
    private static final int MERGE_APK_FILE_RESULT_MSG = 0;
    private static final int MERGE_APK_START = 1;
    private static volatile DsApkOkhttpDownloadManager singleton;
    private DownloadTask downloadTask;
    private ApkUpdateInfo mApkUpdateInfo;
    private Handler mHandler = new OkHttpDownloadHandler(this);
    private IDsOkhttpDownloadListener mIDsOkhttpDownloadListener;
    private long mLastChangeTime;
    private PreferenceStore mSharedFileUtils;
    /**
     * Finished blocks keyed by blockIndex; its size is the completed count, and a repeated index
     * replaces its entry instead of adding one, so a block reported finished twice is counted
     * once.
     */
    private SparseArray<Progress> mBlockList;
    private long mCompletedSize = 0;
    private int mCompletedCount = 0;
    public boolean isDownloading = false;
    /**
     * One Progress per part, in the order the server listed the parts; the next block is always
     * fetched by position mCompletedCount.
     */
    private List<Progress> mWaitTask;
    /**
     * Counts consecutive ERROR reports for the current block and is reset whenever any block
     * finishes.
     */
    private int intCount = 0;
    private DownloadListener mDownloadListener = new DownloadListener();

    /**
     * Runs the follow-up to posted messages: a good merge saves the verify value and version and
     * then reports finish, while a bad merge or a failure message reports an error and tears the
     * download down through pauseAllDownloadTask.
     */
    private static class OkHttpDownloadHandler extends WeakRefHandler<DsApkOkhttpDownloadManager> {
        private final DsApkOkhttpDownloadManager mRef;

        OkHttpDownloadHandler(DsApkOkhttpDownloadManager instance) {
            super(instance);
            this.mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MERGE_APK_FILE_RESULT_MSG) {
                boolean isSuccess = ((Boolean) msg.obj).booleanValue();
                if (isSuccess) {
                    if (this.mRef.mSharedFileUtils != null && this.mRef.mApkUpdateInfo != null) {
                        this.mRef.mSharedFileUtils.setApkVerify(this.mRef.mApkUpdateInfo.getVerifyValue());
                        this.mRef.mSharedFileUtils.setDsApkVersion(this.mRef.mApkUpdateInfo.getVersion());
                    }
                    this.mRef.callBackDownloadFinish();
                } else {
                    this.mRef.callBackDownloadError(new Progress(), new Throwable("文件合并失败,请重新下载"));
                    this.mRef.pauseAllDownloadTask();
                }
                this.mRef.isDownloading = false;
            } else if (what != MERGE_APK_START) {
                if (what == MERGE_APK_DOWNLOAD_FAIL) {
                    String errorMsg = (String) msg.obj;
                    this.mRef.callBackDownloadError(new Progress(), new Throwable(errorMsg));
                    this.mRef.pauseAllDownloadTask();
                    this.mRef.isDownloading = false;
                }
            } else {
                Progress progress = (Progress) msg.obj;
                this.mRef.initDownloadTask(progress);
            }
        }
    }

    private DsApkOkhttpDownloadManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static DsApkOkhttpDownloadManager getInstance() {
        if (singleton == null) {
            synchronized (DsApkOkhttpDownloadManager.class) {
                if (singleton == null) {
                    singleton = new DsApkOkhttpDownloadManager();
                }
            }
        }
        return singleton;
    }

    private void initDownloadTask(Progress progress) {
        OkHttpDownloadDB okHttpDownloadDB = OkHttpDownloadDB.getInstance();
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        // A record saved for this URL lets an earlier download resume, and the fresh block fields
        // are copied onto it so the path, MD5 and size match the current request.
        Progress _progress = okHttpDownloadDB.get(progress.url);
        if (_progress != null) {
            _progress.blockFilePath = progress.blockFilePath;
            _progress.blockMd5 = progress.blockMd5;
            _progress.blockSize = progress.blockSize;
            _progress.md5 = progress.md5;
            _progress.filePath = progress.filePath;
            File file = new File(_progress.blockFilePath);
            // A saved record is reused unless it says FINISH but the block file is gone; in that
            // case the record and the task are dropped and the block is fetched again.
            if (_progress.status != Progress.FINISH || file.exists()) {
                this.downloadTask = downloadManager.getDownloadTask(_progress.url);
                if (this.downloadTask == null) {
                    this.downloadTask = new DownloadTask(_progress, this.mDownloadListener);
                } else {
                    this.downloadTask.progress = _progress;
                    this.downloadTask.setProgressListener(this.mDownloadListener);
                }
            } else {
                okHttpDownloadDB.delete(_progress.url);
                downloadManager.removeDownloadTask(_progress.url);
                createNewDownloadTask(_progress);
            }
        } else {
            createNewDownloadTask(progress);
        }
        // progress.url equals the saved record's URL, since the lookup used it, so the task is
        // registered under the same key in every branch.
        downloadManager.addDownloadTask(progress.url, this.downloadTask);
        changeDownloadState();
    }

    private void createNewDownloadTask(Progress progress) {
        DownloadTask.Builder builder = new DownloadTask.Builder();
        // The tag is also the URL, which is the key pauseAllDownloadTask uses when it unregisters
        // ERROR tasks by tag.
        builder.setUrl(progress.url).setTag(progress.url).setSavePath(StoragePaths.scanApkDir).setFileName(progress.fileName).setBlockIndex(progress.blockIndex).setBlockMd5(progress.blockMd5).setBlockFilePath(progress.blockFilePath).setBlockSize(progress.blockSize).setProgressListener(this.mDownloadListener);
        this.downloadTask = builder.build();
    }

    /**
     * Status 5 is reported as finished without starting. Status 4 is restarted, and any other
     * status is started.
     */
    private void changeDownloadState() {
        int status = this.downloadTask.progress.status;
        if (status == Progress.NONE) {
            this.downloadTask.start();
        } else if (status != Progress.FINISH) {
            if (status == Progress.ERROR) {
                this.downloadTask.restart();
            } else {
                this.downloadTask.start();
            }
        } else {
            // A block that is already finished, such as one restored with its file present, skips
            // the network and is handled as if just completed, which starts the next block within
            // this same call.
            handleBlackDownloadFinishAndStartNext(this.downloadTask.progress);
        }
    }

    /**
     * The listener and store are replaced even while a download is running, so that download
     * reports to the new listener; the new request itself is dropped while isDownloading is true.
     */
    public synchronized void startDownload(ApkUpdateInfo apkUpdateInfo, PreferenceStore sharedFileUtils, IDsOkhttpDownloadListener callback) {
        this.mIDsOkhttpDownloadListener = callback;
        this.mSharedFileUtils = sharedFileUtils;
        if (!this.isDownloading) {
            if (apkUpdateInfo != null) {
                // initDownload sets isDownloading before the parts are read and empties the lists,
                // so each request starts again at block 0.
                initDownload();
                this.mApkUpdateInfo = apkUpdateInfo;
                ClientPartInfo[] clientPartInfoList = this.mApkUpdateInfo.getClientPartInfoList();
                if (clientPartInfoList != null) {
                    for (ClientPartInfo clientPartInfo : clientPartInfoList) {
                        Progress progress = new Progress();
                        progress.url = clientPartInfo.getUrl();
                        progress.blockName = clientPartInfo.getVerifyValue();
                        progress.blockMd5 = clientPartInfo.getVerifyValue();
                        progress.blockSize = clientPartInfo.getSize();
                        progress.blockFilePath = StoragePaths.scanApkDir + clientPartInfo.getVerifyValue();
                        progress.blockIndex = clientPartInfo.getIndex();
                        progress.fileName = clientPartInfo.getVerifyValue();
                        progress.totalSize = this.mApkUpdateInfo.getSize();
                        progress.blockCount = this.mApkUpdateInfo.getPartCount();
                        progress.md5 = this.mApkUpdateInfo.getVerifyValue();
                        progress.fileVersion = this.mApkUpdateInfo.getVersionName();
                        progress.versionCode = this.mApkUpdateInfo.getVersion();
                        progress.filePath = StoragePaths.scanApkDir + this.mApkUpdateInfo.getName();
                        this.mWaitTask.add(progress);
                    }
                    // The number of parts must equal getPartCount(); for example, three parts with
                    // a part count of 4 fail here and no block is started.
                    if (this.mWaitTask.size() == this.mApkUpdateInfo.getPartCount()) {
                        toDownLoad(50L);
                    } else {
                        this.isDownloading = false;
                        callBackDownloadError(new Progress(), new Throwable("下载信息无效"));
                    }
                } else {
                    this.isDownloading = false;
                    callBackDownloadError(new Progress(), new Throwable("下载信息无效"));
                }
            } else {
                // A null request leaves isDownloading as it was, since initDownload was not
                // called.
                callBackDownloadError(new Progress(), new Throwable("下载信息无效"));
            }
        }
    }

    /**
     * Walks mWaitTask backwards and calls remove(true) on each registered task. WAITING, LOADING,
     * FINISH and NET_ERROR tasks are also deleted from the database and unregistered by URL; ERROR
     * tasks keep their record and are unregistered by tag; tasks in any other status are left in
     * place.
     */
    public void pauseAllDownloadTask() {
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        OkHttpDownloadDB okHttpDownloadDB = OkHttpDownloadDB.getInstance();
        List<Progress> list = this.mWaitTask;
        if (list != null && list.size() != 0) {
            for (int i = this.mWaitTask.size() - 1; i >= 0; i--) {
                Progress progress = this.mWaitTask.get(i);
                DownloadTask downloadTask = downloadManager.getDownloadTask(progress.url);
                if (downloadTask != null) {
                    downloadTask.setProgressListener(this.mDownloadListener);
                    int status = downloadTask.progress.status;
                    if (status == Progress.WAITING || status == Progress.LOADING) {
                        downloadTask.remove(true);
                        okHttpDownloadDB.delete(progress.url);
                        downloadManager.removeDownloadTask(downloadTask.progress.url);
                    } else if (status != Progress.ERROR) {
                        if (status == Progress.FINISH || status == Progress.NET_ERROR) {
                            downloadTask.remove(true);
                            okHttpDownloadDB.delete(progress.url);
                            downloadManager.removeDownloadTask(downloadTask.progress.url);
                        }
                    } else {
                        downloadTask.remove(true);
                        downloadManager.removeDownloadTask(downloadTask.progress.tag);
                    }
                }
            }
            // The block directory is deleted and the counters reset, and isDownloading is cleared
            // last because initDownload sets it to true.
            FileUtils.deleteFile(StoragePaths.scanApkDir);
            initDownload();
            callBackCancelDownload();
            this.isDownloading = false;
            return;
        }
        callBackCancelDownload();
        this.isDownloading = false;
    }

    /**
     * Resets all per-download state and marks a download as running; both startDownload and
     * pauseAllDownloadTask call it.
     */
    private void initDownload() {
        this.isDownloading = true;
        this.mCompletedSize = 0L;
        this.mLastChangeTime = 0L;
        this.mCompletedCount = 0;
        this.intCount = 0;
        this.mBlockList = new SparseArray<>();
        this.mWaitTask = new ArrayList();
    }

    private void toDownLoad(long delay) {
        // mCompletedCount indexes the next block: with 3 parts and 2 finished, this starts
        // mWaitTask.get(2), and once the count reaches the list size nothing is started.
        if (this.mWaitTask.size() > 0 && this.mCompletedCount < this.mWaitTask.size()) {
            initDownloadTask(this.mWaitTask.get(this.mCompletedCount));
        }
    }

    /**
     * A FINISH report adds the block and then merges, fails or starts the next block. ERROR
     * retries the same block, and NET_ERROR fails at once. Other statuses only reach the throttled
     * progress report at the end.
     */
    private void handleBlackDownloadFinishAndStartNext(Progress progress) {
        int status = progress.status;
        int downloadProgressStatus = 2;
        if (status == Progress.FINISH) {
            // This guard ignores a FINISH that arrives after every position has been counted.
            if (this.mCompletedCount < this.mWaitTask.size()) {
                this.mCompletedSize += progress.blockSize;
                // The finished Progress replaces the waiting entry at its position, and
                // mCompletedCount becomes the number of distinct finished indexes.
                this.mWaitTask.set(this.mCompletedCount, progress);
                this.mBlockList.put(progress.blockIndex, progress);
                this.mCompletedCount = this.mBlockList.size();
                this.intCount = 0;
                // The last block reports status 6 directly, bypassing the 200 ms throttle, and
                // then starts the merge; more blocks than parts is treated as a failure.
                if (this.mBlockList.size() == this.mApkUpdateInfo.getPartCount()) {
                    handleDownloadProgress(progress, 6);
                    mergeApkFile();
                    return;
                } else if (this.mBlockList.size() > this.mApkUpdateInfo.getPartCount()) {
                    Message msg = this.mHandler.obtainMessage();
                    msg.what = MERGE_APK_DOWNLOAD_FAIL;
                    msg.obj = "下载错误";
                    this.mHandler.sendMessage(msg);
                } else {
                    toDownLoad(100L);
                }
            }
        } else if (status == Progress.ERROR) {
            // Errors one to five each raise intCount and start the same block again, since
            // mCompletedCount has not moved; the sixth consecutive error finds intCount at 5 and
            // posts the failure.
            if (this.intCount >= 5) {
                this.intCount = 0;
                Message msg = this.mHandler.obtainMessage();
                msg.what = MERGE_APK_DOWNLOAD_FAIL;
                msg.obj = "下载失败请重试";
                this.mHandler.sendMessage(msg);
                return;
            }
            this.intCount++;
            toDownLoad(300L);
        } else if (status == Progress.NET_ERROR) {
            downloadProgressStatus = 8;
            Message msg = this.mHandler.obtainMessage();
            msg.what = MERGE_APK_DOWNLOAD_FAIL;
            msg.obj = "网络错误下载失败，请重新尝试";
            this.mHandler.sendMessage(msg);
        }
        // Reports reach the listener at most once per 200 ms, with status 2, or 8 after a network
        // error; for example, reports at 0, 150 and 250 ms pass only at 0 and 250.
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.mLastChangeTime > 200) {
            this.mLastChangeTime = currentTime;
            handleDownloadProgress(progress, downloadProgressStatus);
        }
    }

    /**
     * fraction is reused for the number of finished blocks and currentSize for their summed
     * blockSize; for example, two finished 1000-byte blocks give fraction 2 and currentSize 2000.
     */
    private void handleDownloadProgress(Progress progress, int status) {
        progress.fraction = this.mCompletedCount;
        progress.currentSize = this.mCompletedSize;
        callBackDownloadProgress(progress, status);
    }

    /**
     * With no target path set, the download is reported finished without merging; otherwise a new
     * single-thread executor runs the merge off the calling thread.
     */
    private void mergeApkFile() {
        if (StoragePaths.scanApkFile != null) {
            Executors.newSingleThreadExecutor().execute(() -> DsApkOkhttpDownloadManager.this.mergeBlockFilesAndVerify());
            return;
        }
        callBackDownloadFinish();
    }

    private void mergeBlockFilesAndVerify() {
        File file = new File(StoragePaths.scanApkFile);
        List<File> fileList = new ArrayList<>();
        boolean verify = false;
        List<Integer> keyList = new ArrayList<>();
        for (int i = 0; i < this.mBlockList.size(); i++) {
            keyList.add(Integer.valueOf(this.mBlockList.keyAt(i)));
        }
        // Sorting makes the blocks join in blockIndex order, whatever order they finished in.
        Collections.sort(keyList);
        // every block must match its md5 before the blocks are merged
        boolean blocksValid = false;
        for (int i = 0; i < keyList.size(); i++) {
            Progress progress = this.mBlockList.get(keyList.get(i).intValue());
            // A block is added only after its file's MD5 matches blockMd5, and the first mismatch
            // ends the loop with blocksValid false, so nothing is merged.
            if (!TextUtils.equals(progress.blockMd5, MD5Utils.getMd5Hex(progress.blockFilePath))) {
                blocksValid = false;
                break;
            }
            fileList.add(new File(progress.blockFilePath));
            blocksValid = true;
        }
        if (blocksValid) {
            // Any earlier merged file is deleted first, and the joined file's MD5 must then equal
            // the update's verify value.
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
            FileUtils.mergeBlockFile(fileList, file);
            String apkServerVerify = this.mApkUpdateInfo.getVerifyValue();
            String apkFileVerify = MD5Utils.getMd5Hex(file);
            if (TextUtils.equals(apkFileVerify, apkServerVerify)) {
                verify = true;
            }
        }
        Message msg = this.mHandler.obtainMessage();
        msg.what = MERGE_APK_FILE_RESULT_MSG;
        msg.obj = Boolean.valueOf(verify);
        // The outcome goes back through mHandler one second later, and isDownloading stays true
        // until handleMessage processes it.
        this.mHandler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * Set on every task this class builds or reuses, so all block reports reach
     * handleBlackDownloadFinishAndStartNext.
     */
    private class DownloadListener implements ProgressListener {
        private DownloadListener() {
        }

        @Override
        public void onProgress(Progress progress) {
            DsApkOkhttpDownloadManager.this.handleBlackDownloadFinishAndStartNext(progress);
        }
    }

    /**
     * Each callBack method forwards to the current listener and does nothing when none is set.
     */
    public void callBackDownloadProgress(Progress progress, int progressStatus) {
        IDsOkhttpDownloadListener iDsOkhttpDownloadListener = this.mIDsOkhttpDownloadListener;
        if (iDsOkhttpDownloadListener != null) {
            iDsOkhttpDownloadListener.okApkDownloadProgress(progress, progressStatus);
        }
    }

    public void callBackDownloadError(Progress progress, Throwable error) {
        IDsOkhttpDownloadListener iDsOkhttpDownloadListener = this.mIDsOkhttpDownloadListener;
        if (iDsOkhttpDownloadListener != null) {
            iDsOkhttpDownloadListener.okApkDownloadError(progress, error);
        }
    }

    public void callBackDownloadFinish() {
        IDsOkhttpDownloadListener iDsOkhttpDownloadListener = this.mIDsOkhttpDownloadListener;
        if (iDsOkhttpDownloadListener != null) {
            iDsOkhttpDownloadListener.okApkDownloadFinish();
        }
    }

    public void callBackCancelDownload() {
        IDsOkhttpDownloadListener iDsOkhttpDownloadListener = this.mIDsOkhttpDownloadListener;
        if (iDsOkhttpDownloadListener != null) {
            iDsOkhttpDownloadListener.okCancelDownload();
        }
    }

    public boolean isDownloading() {
        return this.isDownloading;
    }

    public void setIDsOkhttpDownloadListener(IDsOkhttpDownloadListener iDsOkhttpDownloadListener) {
        this.mIDsOkhttpDownloadListener = iDsOkhttpDownloadListener;
    }

    public IDsOkhttpDownloadListener getIDsOkhttpDownloadListener() {
        return this.mIDsOkhttpDownloadListener;
    }

    /**
     * Sends the stored current verify value, or an empty string when there is no store. An
     * up-to-date answer is reported as finished, and a download answer calls startDownload with
     * the same store and listener. Any other state is not acted on here.
     */
    public void checkApkUpdate(Context context, LifecycleOwner lifecycleOwner, PreferenceStore sharedFileUtils, IDsOkhttpDownloadListener callback) {
        this.mIDsOkhttpDownloadListener = callback;
        this.mSharedFileUtils = sharedFileUtils;
        String apkVerifyValue = "";
        if (sharedFileUtils != null) {
            apkVerifyValue = sharedFileUtils.getApkCurrentVerify();
        }
        DsApkUpdatePresenter apkUpdatePresenter = new DsApkUpdatePresenter(lifecycleOwner, new IDsApkUpdateQueryCallback() {
            @Override
            public void checkApkUpdateFailure(Throwable throwable) {
                DsApkOkhttpDownloadManager.this.callBackDownloadError(new Progress(), throwable);
            }

            @Override
            public void apkUpdateInfo(int state, ApkUpdateInfo data) {
                if (state != DsApkUpdatePresenter.APP_VERSION_IS_NEW) {
                    if (state == DsApkUpdatePresenter.HAS_NEW_VERSION_APK_DOWNLOAD) {
                        DsApkOkhttpDownloadManager.this.startDownload(data, sharedFileUtils, callback);
                    }
                } else {
                    DsApkOkhttpDownloadManager.this.callBackDownloadFinish();
                }
            }
        });
        apkUpdatePresenter.checkUpdateOnline(context, apkVerifyValue);
    }
}
