/*
 * Checks the server for extension-library updates and, when asked to, downloads them, reporting to
 * an IOnExtendUpdateListener through mHandler. queryExtendUpdate sends the local extend version to
 * checkExtendDbUpdate, and a successful reply is filtered by VciDBManager on the thread pool. The
 * result is either handed to the listener or, in auto mode, turned into a JSON target and polled
 * through getExtendUpdateInfo every 3000 ms until the server reports it ready. A ready reply
 * starts one ExtendDownloadTask per path; each finished download is confirmed to the server, and
 * the extend version is refreshed once isAllTaskFinish allows it. Network callbacks, pool tasks
 * and download listeners share mListener and prepareTime, and all of them post to mHandler.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.jallalor.mds.sdk.vin.bean.ResDsResourceConfirm;
import com.jallalor.mds.sdk.vin.bean.RspExtendUpdateQuery;
import com.jallalor.mds.sdk.vin.bean.RspGetExtendUpdateInfo;
import com.jallalor.mds.sdk.vin.network.ExtendDownloadTask;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.jallalor.mds.sdk.vin.network.VciPathDownLoadTask;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 文件说明:扩展库升级管理类
 */

public class ExtendUpdateManager {
    /**
     * Message codes for mHandler. Codes 0 to 4 become listener calls in UpdateHandler, and code 5
     * triggers the next getExtendUpdateInfo poll.
     */
    private static final int CALLBACK_ON_START_MSG = 0;
    private static final int CALLBACK_FINISH_MSG = 1;
    private static final int CALLBACK_UPDATE_INFO_MSG = 2;
    private static final int CALLBACK_PROGRESS_MSG = 3;
    private static final int CALLBACK_ERROR_MSG = 4;
    private static final int CHECK_DOWNLOAD_INFO_MSG = 5;

    /**
     * Poll limit for "preparing" replies. At 3000 ms per poll, 500 polls give roughly 1500 s (25
     * minutes) of waiting, plus request time, before the query ends with onFinish.
     */
    private static final int PREPARE_DATA_TIME_OUT = 500;
    /**
     * Counts the "preparing" replies in the current query; checkUpdate resets it to 0, and the
     * info handler increments it on a pool thread.
     */
    private int prepareTime;

    private IOnExtendUpdateListener mListener;
    /**
     * 主线程handler
     */
    private Handler mHandler = new UpdateHandler(ExtendUpdateManager.this);
    /**
     * 网络接口类
     */
    private IVinService mVinService;
    /**
     * 线程池
     */
    private ExecutorService mThreadPool;
    /**
     * 下载管理
     */
    private OkHttpDownloadManager mDownloadManager;
    /**
     * 准备数据的延时查询定时器
     */
    private ScheduledExecutorService executorService;

    /**
     * The pool is sized to the number of available processors and runs reply processing and
     * confirm requests away from the network callbacks. The download manager is the shared
     * getInstance one, so tasks from other callers are visible in it.
     */
    public ExtendUpdateManager(IVinService mVinService) {
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        this.mVinService = mVinService;
        mDownloadManager = OkHttpDownloadManager.getInstance();
    }

    /**
     * Turns posted messages back into listener calls, reading mRef.mListener at delivery time.
     * Bundles are read with peekData, so codes sent with sendEmptyMessage carry none; their cases
     * do not read it, and the poll case checks for null first.
     */
    private static class UpdateHandler extends WeakRefHandler<ExtendUpdateManager> {
        private final ExtendUpdateManager mRef = getRef();

        UpdateHandler(ExtendUpdateManager manager) {
            super(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.peekData();
            Progress progress;
            Throwable t;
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
                    ArrayList<DiagnosePathInfo> list = bundle.getParcelableArrayList("update_info");
                    if (mRef.mListener != null) {
                        mRef.mListener.checkResult(list);
                    }
                    break;
                case CALLBACK_PROGRESS_MSG:
                    progress = (Progress) bundle.getSerializable("progress");
                    if (mRef.mListener != null) {
                        mRef.mListener.onProgress(progress);
                    }
                    break;
                case CALLBACK_ERROR_MSG:
                    t = (Throwable) bundle.getSerializable("exception");
                    progress = (Progress) bundle.getSerializable("progress");
                    if (mRef.mListener != null) {
                        mRef.mListener.onError(progress, t);
                    }
                    break;
                case CHECK_DOWNLOAD_INFO_MSG:
                    if (bundle != null) {
                        String target = bundle.getString("target");
                        // The poll runs here only after the delay set in
                        // getExtendUpdateInfoExecutor, which is what spaces requests 3000 ms
                        // apart.
                        mRef.getExtendUpdateInfo(target);
                    }
                    break;
            }
        }
    }

    /**
     * Single end signal for network failures, unsuccessful or empty replies, the poll timeout and
     * completed downloads.
     */
    private void callbackFinish() {
        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    private void callbackOnStart() {
        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    /**
     * Used when isAutoSure is false: the pending paths go to checkResult and nothing is
     * downloaded, leaving the decision to the caller.
     */
    private void callbackUpdateInfo(ArrayList<DiagnosePathInfo> packageList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("update_info", packageList);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_UPDATE_INFO_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Posted for every update, including ERROR and FINISH, before the switch in startUpdate, so
     * onProgress arrives ahead of that task's onError or onFinish on the same queue.
     */
    private void callbackProgress(Progress progress) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("progress", progress);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_PROGRESS_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Both values travel through putSerializable, so the Progress and the Throwable must be
     * serializable to reach the handler.
     */
    private void callbackError(Progress progress, Throwable e) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("progress", progress);
        bundle.putSerializable("exception", e);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_ERROR_MSG;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    // 对外API
    public void queryExtendUpdate(boolean isAutoSure, IOnExtendUpdateListener extendUpdateListener) {
        // Replaces any earlier listener; messages still queued from a previous query are delivered
        // to this one.
        mListener = extendUpdateListener;
        checkUpdate(isAutoSure);
    }

    private void checkUpdate(final boolean isAutoSure) {
        // Gives the new query the full PREPARE_DATA_TIME_OUT budget.
        prepareTime = 0;
        // Sends the stored extend path database version. Every failure kind, whether an error
        // code, a transport failure or a token error, ends the query with onFinish only; check
        // failures never reach onError.
        mVinService.checkExtendDbUpdate(VciDBManager.getExtendPathDbVersion(),new SimpleOkHttpCallback<RspExtendUpdateQuery>() {
            @Override
            public void onError(Response call, int errno, Exception e) {
                super.onError(call, errno, e);
                callbackFinish();
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                callbackFinish();
            }

            @Override
            public void onTokenError(Response call, int respCode) {
                super.onTokenError(call, respCode);
                callbackFinish();
            }

            @Override
            public void onSuccess(Response call, RspExtendUpdateQuery rspExtendUpdateQuery) {
                super.onSuccess(call, rspExtendUpdateQuery);
                handleCheckSuccess(rspExtendUpdateQuery, isAutoSure);
            }
        });
    }

    private void handleCheckSuccess(final RspExtendUpdateQuery rspIncrementDbQuery, final boolean isAutoSure) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // An unsuccessful reply or one without data ends the query the same way as a
                // network failure.
                if (!rspIncrementDbQuery.isSuccess() || rspIncrementDbQuery.getData() == null) {
                    callbackFinish();
                    return;
                }
                // VciDBManager picks the returned paths that need updating; a null or empty result
                // means nothing to do.
                ArrayList<DiagnosePathInfo> list = VciDBManager.checkExtendUpdateList(rspIncrementDbQuery.getData());
                if (list == null || list.size() <= 0) {
                    callbackFinish();
                    return;
                } else {
                    // Auto mode skips the listener's checkResult step and goes straight to polling
                    // for download information.
                    if (isAutoSure) {
                        String target = formatDownloadTarget(list);
                        getExtendUpdateInfoExecutor(target);
                    } else {
                        callbackUpdateInfo(list);
                    }
                }

            }
        });
    }

    /**
     * Builds the target sent to getExtendUpdateInfo: a JSON array produced by GsonUtils, with one
     * country/brand/version object per non-null path; e.g. two paths give an array of two objects.
     * A null or empty input gives an empty string, not null.
     */
    private String formatDownloadTarget(List<DiagnosePathInfo> downloadsDataList) {
        String target = "";
        if (downloadsDataList != null && downloadsDataList.size() > 0) {
            List<DsTarget> dsTargetList = new ArrayList<>();
            for (DiagnosePathInfo item : downloadsDataList) {
                if (item == null) {
                    continue;
                }
                DsTarget dsTarget = new DsTarget();
                dsTarget.setCountry(item.getCountry());
                dsTarget.setBrand(item.getBrand());
                dsTarget.setVersion(item.getVersion());
                dsTargetList.add(dsTarget);
            }
            target = GsonUtils.toJsonStr(dsTargetList);
        }
        return target;
    }

    /**
     * Schedules the request instead of sending it now, so even the first call from
     * handleCheckSuccess waits 3000 ms. Once prepareTime reaches the limit, it cancels queued
     * polls and finishes instead of posting.
     */
    private void getExtendUpdateInfoExecutor(String target) {
        if (prepareTime >= PREPARE_DATA_TIME_OUT) {
            cleanTimerTask();
            callbackFinish();
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = CHECK_DOWNLOAD_INFO_MSG;
            Bundle bundle = new Bundle();
            bundle.putString("target", target);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * A null target is dropped without any listener call. Request failures end the query with
     * onFinish.
     */
    private void getExtendUpdateInfo(final String target) {
        if (target == null) {
            return;
        }
        mVinService.getExtendUpdateInfo(target, new SimpleOkHttpCallback<RspGetExtendUpdateInfo>() {
            @Override
            public void onError(Response call, int errno, Exception e) {
                super.onError(call, errno, e);
                callbackFinish();
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                callbackFinish();
            }

            @Override
            public void onTokenError(Response call, int respCode) {
                super.onTokenError(call, respCode);
                callbackFinish();
            }

            @Override
            public void onSuccess(Response call, RspGetExtendUpdateInfo rspGetExtendUpdateInfo) {
                super.onSuccess(call, rspGetExtendUpdateInfo);
                handleGetUpdateInfoSuccess(target, rspGetExtendUpdateInfo);
            }
        });
    }

    /**
     * The server status drives the poll loop. "preparing" within the limit increments prepareTime
     * and reschedules, and getExtendUpdateInfoExecutor finishes once the count reaches the limit.
     * "ready" cancels queued polls and starts one download per returned path. Any other status, or
     * an unsuccessful reply, finishes.
     */
    private void handleGetUpdateInfoSuccess(final String target, final RspGetExtendUpdateInfo rspGetExtendUpdateInfo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (rspGetExtendUpdateInfo == null || !rspGetExtendUpdateInfo.isSuccess()) {
                    callbackFinish();
                } else {
                    String status = rspGetExtendUpdateInfo.getStatus();
                    if (prepareTime <= PREPARE_DATA_TIME_OUT && "preparing".equals(status)) {
                        prepareTime++;
                        getExtendUpdateInfoExecutor(target);
                    } else if ("ready".equals(status)) {
                        cleanTimerTask();
                        // getData is iterated directly, so a "ready" reply must carry a non-null
                        // list.
                        List<DiagnosePathInfo> list = rspGetExtendUpdateInfo.getData();
                        for (DiagnosePathInfo item : list) {
                            startUpdate(item);
                        }
                    } else {
                        callbackFinish();
                    }
                }
            }
        });
    }

    /**
     * Builds an ExtendDownloadTask for one path, registers it with the shared download manager
     * under its URL, then starts it. Registration comes before start, so the task is already
     * listed when its first progress arrives.
     */
    private void startUpdate(final DiagnosePathInfo item) {

        ExtendDownloadTask.Builder builder = new ExtendDownloadTask.Builder();
        builder.setPathInfo(item)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        System.out.println("###apkDownloadProgress:" + progress.tag + "->" + progress.status);
                        callbackProgress(progress);
                        switch (progress.status) {
                            // On error, the stored record, the task and its registry entry are
                            // removed, so the manager and database stop tracking this tag. The
                            // listener then gets onError, and this branch sends no onFinish.
                            case Progress.ERROR:
                                //下载出错
                                //手动删除
                                OkHttpDownloadDB.getInstance().delete(progress.tag);
                                DownloadTask downloadTask = mDownloadManager.getDownloadTask(progress.tag);
                                if (downloadTask != null) {
                                    downloadTask.remove();
                                }
                                mDownloadManager.removeDownloadTask(progress.tag);
                                if (progress.exception != null) {
                                    progress.exception.printStackTrace();
                                }
                                callbackError(progress, progress.exception);
                                break;
                            // The record and registry entry are removed before the confirm and the
                            // scan in isAllTaskFinish, so that scan no longer sees this task.
                            case Progress.FINISH:
                                //下载完成
                                //手动删除
                                OkHttpDownloadDB.getInstance().delete(progress.tag);
                                mDownloadManager.removeDownloadTask(progress.tag);
                                // Tells the server that the "extend" resource for this download
                                // target was received. The request runs on the pool, and its
                                // result is only logged.
                                resourceDownloadConfirm("extend", progress.downloadTarget);

                                // Only when the scan finds no pending task does the listener get
                                // onFinish and the stored version become the current time in
                                // milliseconds.
                                if (isAllTaskFinish()) {
                                    callbackFinish();
                                    //升级完成刷新扩展库版本号
                                    VciDBManager.saveExtendDbVersion(System.currentTimeMillis());
                                }
                                break;
                        }
                    }
                });
        ExtendDownloadTask task = builder.build();
        mDownloadManager.addDownloadTask(task.getUrl(), task);
        task.start();
    }

    /**
     * Scans the shared download manager, skipping null entries. It returns false at the first
     * VciPathDownLoadTask and true otherwise, including for an empty list.
     */
    public boolean isAllTaskFinish() {
        boolean isFinish = true;
        List<DownloadTask> list = mDownloadManager.getDownLoadTaskList();
        for (DownloadTask item : list) {
            if (item == null) {
                continue;
            }
            if (item instanceof VciPathDownLoadTask) {
                isFinish = false;
                break;
            }
        }
        return isFinish;
    }

    /**
     * Runs the confirm request on the pool rather than on the caller's thread, such as a download
     * callback. The given callback receives the result.
     */
    public void resourceDownloadConfirm(final String type, final String target, final BaseOkHttpCallback<ResDsResourceConfirm> callback) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mVinService.dsResourceConfirm(type, target, callback);
            }
        });
    }

    /**
     * Drops any queued poll message so no further getExtendUpdateInfo call runs, and shuts down
     * and clears the scheduled executor if one is set.
     */
    public void cleanTimerTask() {
        mHandler.removeMessages(CHECK_DOWNLOAD_INFO_MSG);
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * Confirm used after each finished download. Failures get only SimpleOkHttpCallback's default
     * handling, and success is logged with the target.
     */
    private void resourceDownloadConfirm(final String type, final String target) {
        resourceDownloadConfirm(type, target, new SimpleOkHttpCallback<ResDsResourceConfirm>() {
            @Override
            public void onError(Response call, int errno, Exception e) {
                super.onError(call, errno, e);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
            }

            @Override
            public void onTokenError(Response call, int respCode) {
                super.onTokenError(call, respCode);
            }

            @Override
            public void onSuccess(Response call, ResDsResourceConfirm resDsResourceConfirm) {
                super.onSuccess(call, resDsResourceConfirm);
                Logger.d("TAG", "resourceDownloadConfirm onSuccess: " + target);
            }
        });
    }

}
