/*
 * Downloads vehicle resource archives, checks each one's MD5, unpacks it and reports every status
 * change to one listener, all through one shared instance. Callers build tasks with
 * createDownloadInfo, then start them with startDownload or singleDownload; at most MAX_TASK_COUNT
 * run at once and the rest queue in mWaitTask. Byte progress is observed on the Android main
 * thread, while verification and unzipping run on mThreadPool and report back through
 * DownloadHandler messages that carry only the task tag, so a task must still be in mAllTaskMap
 * for its message to reach the listener. Success, MD5 mismatch, unzip errors and onDownloadFailure
 * all end in startNextTask, which frees the slot and starts the next queued task or, once nothing
 * runs, sends the finish callback.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.exception.JbtOkHttpException;
import com.jallalor.mds.sdk.okhttp.utils.IOUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.param.RxHttp;

public class DsDiagnoseResourceDownloadManager{
    /**
     * Message codes for DownloadHandler; worker-thread steps send these instead of calling the
     * listener directly.
     */
    private static final int CALLBACK_PROGRESS_MSG = 0;
    private static final int CALLBACK_ERROR_MSG = 1;
    private static final int CALLBACK_FINISH_MSG = 2;
    private static final int DOWNLOAD_NEXT_MSG = 3;
    /**
     * Upper bound on entries in mDownloadingTask; download() queues anything beyond it with status
     * 1.
     */
    private static final int MAX_TASK_COUNT = 3;
    /**
     * Tasks queued because the running limit was reached; startNextTask and cancelDownload(task)
     * take from the front, so they start in arrival order.
     */
    private List<RxDownloadInfo<VehicleData>> mWaitTask = new ArrayList<>();
    /**
     * Tasks with a live subscription; a task is added only after its request is subscribed, so
     * tasks rejected by validation never hold a slot.
     */
    private List<RxDownloadInfo<VehicleData>> mDownloadingTask = new ArrayList<>();
    //下载数据 + 等待下载 + 下载中
    private HashMap<String, RxDownloadInfo<VehicleData>> mAllTaskMap = new HashMap<>();
    /**
     * One listener shared by all tasks; each start call replaces it, so an earlier caller stops
     * getting callbacks.
     */
    private IDsRxDownloadListener<VehicleData> mCallback;
    private Handler mHandler = new DownloadHandler(this);
    private LifecycleOwner mLifecycleOwner;
    /**
     * Pool sized to the processor count; runs verifyAndUnzip so hashing and unpacking stay off the
     * main thread.
     */
    private final ExecutorService  mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Time of the last throttled progress callback, shared by all tasks rather than kept per task.
     */
    private long mLastChangeTime;
    private final DsDiagnoseResourceUpdatePresenter mUpdatePresenter = new DsDiagnoseResourceUpdatePresenter();

    private DsDiagnoseResourceDownloadManager(){

    }

    private void reportProgress(RxDownloadInfo<VehicleData> data, Progress<String> progress) {
        handleDownloadProgress(data, progress);
    }

    private void reportFinish(RxDownloadInfo<VehicleData> data) {
        handleDownloadFinish(data);
    }

    private void callbackCancelDownload() {
        if (mCallback != null){
            mCallback.cancelDownload();
        }
    }

    /**
     * Marks the task failed (status 4), pushes that state through callbackProgress, drops it from
     * mAllTaskMap so later messages for its tag resolve to null, then notifies the listener; a
     * null data still reaches apkDownloadError.
     */
    private void callbackError(RxDownloadInfo<VehicleData> data, Throwable throwable) {
        if (data != null){
            data.status = 4;
            data.exception = throwable;
            callbackProgress(data);
        }
        if (data != null && data.getOriginInfo() != null){
            removeDownloadTask(data.getOriginInfo().getVehiclenum());
        }
        if (mCallback != null){
            mCallback.apkDownloadError(data, throwable);
        }
    }

    private void callbackOnFinish() {
        if (mCallback != null){
            mCallback.apkDownloadFinish();
        }
    }

    private void callbackOnStart() {
        if (mCallback != null){
            mCallback.startDownloadApk();
        }
    }

    private void callbackProgress(RxDownloadInfo<VehicleData> data) {
        // status 5: resource fully installed, confirm the update on the server
        if (data != null && data.status == 5){
            mUpdatePresenter.confirmUpdate(mLifecycleOwner, data.getOriginInfo().getEnCountry(),
                    data.getOriginInfo().getEnBrand(),data.getOriginInfo().getMaxver());
        }

        if (mCallback != null){
            mCallback.apkDownloadProgress(data);
        }
    }

    /**
     * Looks up a known task by vehicle number. Same maxver and MD5 returns it unchanged with its
     * status; otherwise the old object is refilled from the new data, which resets status to 0,
     * and that same object is returned. Null when nothing is known or the input is null.
     */
    private RxDownloadInfo<VehicleData> checkDownloadTask(VehicleData vehicleData) {
        RxDownloadInfo<VehicleData> oldRxDownLoadInfo = null;
        if (mAllTaskMap.size() > 0 && vehicleData != null){
            oldRxDownLoadInfo = mAllTaskMap.get(vehicleData.getVehiclenum());
            if (oldRxDownLoadInfo != null){
                if (TextUtils.equals(oldRxDownLoadInfo.getOriginInfo().getMaxver(), vehicleData.getMaxver())
                        && TextUtils.equals(oldRxDownLoadInfo.getOriginInfo().getMd5(),
                        vehicleData.getMd5())){
                    return oldRxDownLoadInfo;
                }

                formatDownloadData(vehicleData, oldRxDownLoadInfo);
            }
        }
        return oldRxDownLoadInfo;
    }

    /**
     * Synchronized so concurrent starts see consistent list sizes. Example: with three entries in
     * mDownloadingTask, a fourth call appends the task to mWaitTask with status 1 and returns
     * without sending a request.
     */
    private synchronized void download(RxDownloadInfo<VehicleData> taskDownloadItem) {
        //如果正在下载, 直接退出
        if (mDownloadingTask.contains(taskDownloadItem)) {
            return;
        }

        if (mDownloadingTask.size() >= MAX_TASK_COUNT) {
            mWaitTask.add(taskDownloadItem);
            taskDownloadItem.status = 1;
            callbackProgress(taskDownloadItem);
            return;
        }

        // Registers the task so messages carrying its tag can find it; an entry already stored for
        // the tag is not replaced.
        if (!mAllTaskMap.containsKey(taskDownloadItem.tag)){
            mAllTaskMap.put(taskDownloadItem.tag, taskDownloadItem);
        }

        // Status 10 is reported before validation, so the listener may see it even for a task that
        // is rejected just after.
        taskDownloadItem.status = 10;
        callbackProgress(taskDownloadItem);

        // Rejected only when both URL and save path are empty; the error is raised on a new empty
        // RxDownloadInfo, so this task keeps status 10 and stays in mAllTaskMap.
        if (TextUtils.isEmpty(taskDownloadItem.getUrl()) && TextUtils.isEmpty(taskDownloadItem.filePath)) {
            callbackError(new RxDownloadInfo<>(), new Throwable("下载数据无效"));
            return;
        }

        // Rejects any path with a '..' segment, such as 'a/../b', before a file is opened or
        // written.
        if (hasParentSegment(taskDownloadItem.filePath) || hasParentSegment(taskDownloadItem.unzipPath)) {
            callbackError(taskDownloadItem, new Throwable("下载数据无效"));
            return;
        }

        // File.length() is 0 for a missing file, so a fresh download sends a range starting at 0.
        File file = new File(taskDownloadItem.filePath);
        long downloadedBytes = file.length();
        // resume from the bytes already on disk
        RxHttp request = RxHttp.get(taskDownloadItem.getUrl());
        request.setRangeHeader(downloadedBytes);
        // Only the completed event passes the filter, and doFinally runs after completion, error
        // or dispose alike, so handleDownloadFinish must decide whether the file is whole. RxLife
        // ties the subscription to mLifecycleOwner, and errors go to DsDiagnoseUpdateErrorHandler
        // built with this manager and the task.
        Disposable disposable = request
                        .asDownloadProgress(taskDownloadItem.filePath, downloadedBytes)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(progress -> reportProgress(taskDownloadItem, progress))
                        .filter(Progress::isCompleted)
                        .map(Progress::getResult)
                        .doFinally(() -> reportFinish(taskDownloadItem))
                        .as(com.rxjava.rxlife.RxLife.asOnMain(mLifecycleOwner))
                        .subscribe(s -> {}, new DsDiagnoseUpdateErrorHandler(this,taskDownloadItem));

        // Added after subscribing so the disposable is set when cancelDownload disposes it and
        // when startNextTask checks it before finishing.
        mDownloadingTask.add(taskDownloadItem);
        taskDownloadItem.setDisposable(disposable);
    }

    /**
     * Deletes the partial file, so a retry starts from byte 0 instead of resuming, reports the
     * failure, then frees the slot. Always returns true; e and method are not used.
     */
    private boolean handleDownloadFailure(RxDownloadInfo<VehicleData> progress, Throwable e, String method) {
        progress.status = 4;
        FileUtils2.deleteFile(new File(progress.filePath));
        callbackError(progress, new Throwable("下载失败"));
        startNextTask(progress);
        return true;
    }


    /**
     * Copies every download field from the vehicle data and resets status to 0; tag and the
     * mAllTaskMap key both come from getVehiclenum. Does nothing for null data.
     */
    private void formatDownloadData(VehicleData data, RxDownloadInfo<VehicleData> download) {
        if (data != null){
            download.setUrl(data.getVersionPath());
            download.totalSize = data.getFilesize();
            download.fileName = data.getVehicleBrand();
            download.filePath = getSavePath(data);
            download.unzipPath = getUnzipPath(data);
            download.fileSecret = data.getCipherCode();
            download.tag = data.getVehiclenum();
            download.md5 = data.getMd5();
            download.status = 0;
            download.setOriginInfo(data);
        }
    }

    /**
     * Lazily creates the single instance under the class lock; the inner null check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static DsDiagnoseResourceDownloadManager getInstance() {
        if (mDownloadManager == null){
            synchronized (DsDiagnoseResourceDownloadManager.class){
                if (mDownloadManager == null){
                    mDownloadManager = new DsDiagnoseResourceDownloadManager();
                }
            }
        }
        return mDownloadManager;
    }

    /**
     * Keeps everything from the last '/' on, slash included: 'x/y/pack.zip' gives '/pack.zip',
     * appended to StoragePaths.downloadDir. A URL without '/' yields an empty path.
     */
    private String getSavePath(VehicleData vehicleData) {
        String url = vehicleData.getVersionPath();
        String path = "";
        if (url.lastIndexOf("/") >= 0) {
            String fileName = url.substring(url.lastIndexOf("/"));
            path = StoragePaths.downloadDir + fileName;
        }
        return path;
    }

    private String getUnzipPath(VehicleData vehicleData) {
        return StoragePaths.diagnosisProgramDir + vehicleData.getClientPath();
    }

    /**
     * Splits on both '/' and '\' and matches whole segments only: 'a\..\b' gives true, 'a..b'
     * false, null false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on mThreadPool, so it reports only through handler messages and posts startNextTask to
     * the handler instead of touching the task lists from the worker thread.
     */
    private void verifyAndUnzip(RxDownloadInfo<VehicleData> data){
        try {
            data.status = 9;
            sendProgressMsg(data);
            //验证md5
            if (TextUtils.equals(data.md5, MD5Utils.getFileMd5Hex(data.filePath))){
                unzipFile(data, new File(data.filePath));
            }else{
                data.status = 4;
                FileUtils2.deleteFile(new File(data.filePath));
                sendErrorMsg(data, new Throwable("md5_unknown"));
                mHandler.post(() -> startNextTask(data));
            }
        } catch (Exception e) {
            e.printStackTrace();

            data.status = 4;
            sendErrorMsg(data, new Throwable("unzip file failed!"));

            // The slot is freed after the error is reported, so a waiting task can start even
            // though this one failed.
            mHandler.post(() -> startNextTask(data));

        }
    }

    /**
     * Called from doFinally, so it also runs after errors and cancellation; only a task whose
     * fraction has reached 1 is handed to the pool.
     */
    private void handleDownloadFinish(RxDownloadInfo<VehicleData> data) {
        if (data.fraction < 1){
            return;
        }

        mThreadPool.execute(() -> verifyAndUnzip(data));
    }

    /**
     * Completed events are left to doFinally, so only in-flight events set status 2, blockSize and
     * the task's progress.
     */
    private void handleDownloadProgress(RxDownloadInfo<VehicleData> task, Progress<String> downloadInfo) {
        if (!downloadInfo.isCompleted()){
            task.status = 2;
            task.blockSize = downloadInfo.getTotalSize();
            task.changeProgress(task, downloadInfo.getCurrentSize());

            // throttle progress callbacks to one per 100 ms
            long currentChangeTime = System.currentTimeMillis();
            // Because the timestamp is shared, one task's callback can suppress another's: a
            // callback at 1000 ms drops any other task's update until after 1100 ms.
            if (currentChangeTime - mLastChangeTime > 100) {
                mLastChangeTime = currentChangeTime;
                callbackProgress(task);
            }
        }
    }

    /**
     * Replaces both lists before a batch; mAllTaskMap and any running subscriptions are left as
     * they are.
     */
    private void initDownload(){
        mWaitTask = new ArrayList<>();
        mDownloadingTask = new ArrayList<>();
    }

    private void removeDownloadTask(String vehicleNum) {
        if (vehicleNum != null){
            mAllTaskMap.remove(vehicleNum);
        }
    }

    /**
     * Only the tag travels in the message; the handler looks the task up in mAllTaskMap, so a task
     * removed from the map in between is not started.
     */
    private void sendDownloadNextTaskMsg(RxDownloadInfo<VehicleData> nextTask) {
        Bundle bundle = new Bundle();
        bundle.putString("vehicleNum", nextTask.tag);
        Message message = mHandler.obtainMessage();
        message.what = DOWNLOAD_NEXT_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * The throwable is stored as Serializable and read back by DownloadHandler.
     */
    private void sendErrorMsg(RxDownloadInfo<VehicleData> data, Throwable throwable) {
        Bundle bundle = new Bundle();
        bundle.putString("vehicleNum", data.tag);
        bundle.putSerializable("throwable", throwable);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_ERROR_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Removes the task from mAllTaskMap before the finish callback; the message carries no bundle.
     */
    private void sendFinishMsg(RxDownloadInfo<VehicleData> data) {
        removeDownloadTask(data.tag);
        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    private void sendProgressMsg(RxDownloadInfo<VehicleData> data) {
        Bundle bundle = new Bundle();
        bundle.putString("vehicleNum", data.tag);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_PROGRESS_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Frees the task's slot, then starts the oldest waiting task by message. With none waiting and
     * none running, the batch finishes, but only if this task ever got a subscription (non-null
     * disposable).
     */
    private void startNextTask(RxDownloadInfo<VehicleData> progress) {
        mDownloadingTask.remove(progress);
        if (mWaitTask.size() > 0){
            sendDownloadNextTaskMsg(mWaitTask.remove(0));
        }else if (mDownloadingTask.size() == 0 && progress.getDisposable() != null){
            sendFinishMsg(progress);
        }
    }

    /**
     * Clears mAllTaskMap first, so messages still in flight from the pool resolve to null tasks.
     * With nothing queued or running the listener gets cancelDownload; otherwise each task is set
     * to status 3 and reported, and running requests are disposed.
     */
    public void cancelDownload() {
        mAllTaskMap.clear();
         if (mWaitTask != null && mWaitTask.size() != 0 ||
            mDownloadingTask != null && mDownloadingTask.size() != 0){

            if (mWaitTask != null && mDownloadingTask != null){
                Iterator<RxDownloadInfo<VehicleData>> iterator = mWaitTask.iterator();
                while (iterator.hasNext()){
                    RxDownloadInfo<VehicleData> progress = iterator.next();
                    progress.status = 3;
                    iterator.remove();
                    callbackProgress(progress);
                }

                Iterator<RxDownloadInfo<VehicleData>> downloadIterator = mDownloadingTask.iterator();
                while (downloadIterator.hasNext()){
                    RxDownloadInfo<VehicleData> progress = downloadIterator.next();
                    downloadIterator.remove();

                    Disposable disposable = progress.getDisposable();
                    // Disposing runs the stream's doFinally; handleDownloadFinish then skips any
                    // task whose fraction is below 1.
                    if (disposable != null && !disposable.isDisposed()){
                        disposable.dispose();
                    }
                    progress.status = 3;
                    callbackProgress(progress);
                }
            }
        }else{
            callbackCancelDownload();
        }
    }

    /**
     * Reuses a matching task or returns a refilled or new one, and maps it by vehicle number so
     * later messages can find it.
     */
    public RxDownloadInfo<VehicleData> createDownloadInfo(VehicleData data) {
        RxDownloadInfo<VehicleData> task = checkDownloadTask(data);
        if (task == null){
            task = new RxDownloadInfo<>();
            formatDownloadData(data, task);
        }
        if (data != null && data.getVehiclenum() != null){
            mAllTaskMap.put(data.getVehiclenum(), task);
        }
        return task;
    }

    public IDsRxDownloadListener<VehicleData> getCallback() {
        return mCallback;
    }

    public void setDownloadListener(IDsRxDownloadListener< VehicleData > listener) {
        mCallback = listener;
    }

    /**
     * Replaces the lifecycle owner and listener used for all tasks. A task at status 5 or 6 is
     * skipped only when its unzip directory exists; otherwise it is downloaded again.
     */
    public void singleDownload(LifecycleOwner lifecycleOwner,RxDownloadInfo<VehicleData> availbaleItem, IDsRxDownloadListener< VehicleData > listener) {
        mLifecycleOwner = lifecycleOwner;
        mCallback = listener;
        if (availbaleItem != null){
            //已下载 已解压
            if ((availbaleItem.status == 6 || availbaleItem.status == 5)){
                File file = new File(availbaleItem.unzipPath);
                if (file.exists()){
                    return;
                }
            }

            download(availbaleItem);
        }else{
            callbackError(new RxDownloadInfo<>(), new Throwable("下载数据无效"));
        }
    }

    /**
     * Start is reported before the list is checked, so a null or empty list gives startDownloadApk
     * followed by an error.
     */
    public void startDownload(LifecycleOwner lifecycleOwner,List<RxDownloadInfo<VehicleData>> mDownloadItem, IDsRxDownloadListener<VehicleData> listener) {
        mCallback = listener;
        mLifecycleOwner = lifecycleOwner;
        callbackOnStart();
        if (mDownloadItem != null && mDownloadItem.size() > 0){
            initDownload();

            for (RxDownloadInfo<VehicleData> item : mDownloadItem) {
                singleDownload(lifecycleOwner,item, listener);
            }
        }else{
            callbackError(new RxDownloadInfo<>(), new Throwable("下载数据无效"));
        }
    }

    /**
     * Status goes to 6 while unpacking, then 5 when no secret is set or the authentication file is
     * written, or 4 if writing it fails. If nothing throws, the archive is deleted and the slot
     * freed; a thrown exception leaves that to the caller.
     */
    public void unzipFile(RxDownloadInfo<VehicleData> data, File file) throws JbtOkHttpException, IOException {
        data.status = 6;
        sendProgressMsg(data);
        String localPath = data.unzipPath.replaceAll("\\\\", File.separator);
        if (hasParentSegment(localPath)) {
            throw new IOException("invalid unzip path: " + localPath);
        }
        DownloadTask.unzipFile(file, localPath);

        if (data.lifeCycle == 0){
            DownloadTask.createLifeCycleFile(localPath);
        }

        String secret = data.fileSecret;
        if (secret == null){
            data.status = 5;
            sendProgressMsg(data);
        }else{

            boolean result = DownloadTask.createAuthenticationFile(localPath, secret);
            if (result){
                data.status = 5;
                sendProgressMsg(data);
            }else{
                data.status = 4;
                sendErrorMsg(data, JbtOkHttpException.UNZIP_FAILED());
            }
        }

        IOUtils.delFileOrFolder(data.filePath);
        mHandler.post(() -> startNextTask(data));
    }

    /**
     * Matches by tag, so another object for the same vehicle still cancels the queued or running
     * entry. The listener receives cancelTask itself, and the next waiting task starts directly
     * rather than by message.
     */
    public void cancelDownload(RxDownloadInfo<VehicleData> cancelTask) {
        if (cancelTask == null){
            return;
        }
        Iterator<RxDownloadInfo<VehicleData>> iterator = mWaitTask.iterator();
        while (iterator.hasNext()){
            RxDownloadInfo<VehicleData> progress = iterator.next();
            if (TextUtils.equals(progress.tag, cancelTask.tag)){
                progress.status = 3;
                iterator.remove();

                removeDownloadTask(cancelTask.getOriginInfo().getVehiclenum());

                callbackProgress(cancelTask);
            }
        }

        Iterator<RxDownloadInfo<VehicleData>> downloadIterator = mDownloadingTask.iterator();
        while (downloadIterator.hasNext()){
            RxDownloadInfo<VehicleData> progress = downloadIterator.next();
            if (TextUtils.equals(progress.tag, cancelTask.tag)){
                downloadIterator.remove();
                removeDownloadTask(cancelTask.getOriginInfo().getVehiclenum());

                Disposable disposable = progress.getDisposable();
                if (disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }

                progress.status = 3;
                callbackProgress(cancelTask);
            }
        }

        if (mWaitTask.size() > 0){
            download(mWaitTask.remove(0));
        }
    }

    /**
     * Entry point for download failures; delegates to handleDownloadFailure and always returns
     * true.
     */
    public boolean onDownloadFailure(RxDownloadInfo<VehicleData> info, Throwable e, String action) {
        return handleDownloadFailure(info, e,action);
    }

    private static DsDiagnoseResourceDownloadManager mDownloadManager;

    /**
     * Turns messages from worker steps into listener calls on the handler's thread; each message
     * names its task by tag only.
     */
    private static class DownloadHandler extends WeakRefHandler<DsDiagnoseResourceDownloadManager>{
        private final DsDiagnoseResourceDownloadManager mRef;
        private RxDownloadInfo<VehicleData> mProgress;
        private Throwable mThrowable;

        DownloadHandler(DsDiagnoseResourceDownloadManager callbackWeakReference) {
            super(callbackWeakReference);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            // peekData is null for the empty finish message, so mProgress and mThrowable keep
            // their previous values there; the finish case reads neither.
            Bundle dataBundle = msg.peekData();
            if (dataBundle != null){
                String vehicleNum = dataBundle.getString("vehicleNum");
                // A tag no longer in mAllTaskMap gives null: error and progress callbacks then
                // receive null, and DOWNLOAD_NEXT_MSG does nothing.
                mProgress = mRef.mAllTaskMap.get(vehicleNum);
                mThrowable = (Throwable) dataBundle.getSerializable("throwable");
            }

            switch (msg.what){
                case CALLBACK_ERROR_MSG:
                    mRef.callbackError(mProgress, mThrowable);
                    break;
                case CALLBACK_FINISH_MSG:
                    mRef.callbackOnFinish();
                    break;
                case DOWNLOAD_NEXT_MSG:
                    if (mProgress != null){
                        mRef.download(mProgress);
                    }
                    break;
                case CALLBACK_PROGRESS_MSG:
                    mRef.callbackProgress(mProgress);
                    break;
                default:
            }
        }
    }
}
