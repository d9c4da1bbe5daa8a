/*
 * Checks the server for extend-path database entries newer than the local version. It then either
 * hands the outdated entries to the listener or, in auto mode, asks the server to prepare a
 * package, polls until it is ready and starts one download task per returned entry. Network
 * requests are submitted to a fixed thread pool, and results reach an IOnExtendUpdateListener.
 * Failures and "nothing to update" end with onFinish, manual mode ends with checkResult, and
 * downloads report onProgress and onError. A finished download is deleted from the download DB and
 * the manager, confirmed to the server, and onFinish fires once isAllTaskFinish finds no
 * VciPathDownLoadTask left.
 */
package com.jallalor.mds.sdk.vin;

import android.os.SystemClock;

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

public class VinInfoDbUpdateManager {

    /**
     * One worker per available processor; each checkUpdate call and every poll in
     * getExtendUpdateInfo submits a new runnable here.
     */
    private final ExecutorService mThreadPool = Executors
            .newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private IVinService mVinService;
    /**
     * Poll budget checked with <= before incrementing, so prepareTime passes at 0 through 20 and a
     * "preparing" package gets up to 21 extra polls, roughly 63 seconds at 3 seconds each.
     */
    private static final int PREPARE_DATA_TIME_OUT = 20;
    private OkHttpDownloadManager mDownloadManager;
    /**
     * Shared poll counter; only checkUpdate resets it, so calling getExtendUpdateInfo directly
     * continues from whatever count a previous run left.
     */
    private int prepareTime;
    private boolean isRetry;

    /**
     * The download manager is the shared singleton, so tasks added here sit in the same list that
     * isAllTaskFinish scans.
     */
    public VinInfoDbUpdateManager(IVinService mVinService) {
        this.mVinService = mVinService;
        this.mDownloadManager = OkHttpDownloadManager.getInstance();
    }

    /**
     * Entry point: with isAutoUpdate true the update is downloaded without asking; with false the
     * outdated entries go to listener.checkResult for the caller to decide.
     */
    public void queryIncrement(boolean isAutoUpdate,
                               IOnExtendUpdateListener listener) {
        isRetry = false;
        checkUpdate(isAutoUpdate, listener);
    }

    /**
     * 检查更新接口（分包）
     */
    private void checkUpdate(final boolean isAutoUpdate,
                             final IOnExtendUpdateListener listener) {
        // Resetting here gives each new check the full polling budget in getExtendUpdateInfo.
        this.prepareTime = 0;

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Sends the local extend-path DB version; VciDBManager.checkExtendUpdateList then
                // picks which returned entries need updating.
                mVinService.checkExtendDbUpdate(
                        VciDBManager.getExtendPathDbVersion(),
                        new SimpleOkHttpCallback<RspExtendUpdateQuery>() {
                            @Override
                            public void onError(Response response, int errorCode,
                                                Exception e) {
                                super.onError(response, errorCode, e);
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onRequestFailure(Request request,
                                                         IOException e) {
                                super.onRequestFailure(request, e);
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onTokenError(Response response, int errorCode) {
                                super.onTokenError(response, errorCode);
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onSuccess(Response response, RspExtendUpdateQuery obj) {
                                super.onSuccess(response, obj);
                                // Only a successful response carrying data goes on; any other
                                // outcome ends the flow with onFinish, as the error, failure and
                                // token callbacks above do.
                                if (obj.isSuccess() && obj.getData() != null) {
                                    List<DiagnosePathInfo> pathInfoList = VciDBManager
                                            .checkExtendUpdateList(obj
                                                    .getData());
                                    if (pathInfoList != null
                                            && pathInfoList.size() > 0) {

                                        if (isAutoUpdate) {
                                            // Blocks the callback's thread for 3 seconds before
                                            // requesting package info.
                                            SystemClock.sleep(3 * 1000);
                                            String target = formatDownloadTarget(pathInfoList);
                                            getExtendUpdateInfo(target, listener);

                                        } else {
                                            // Manual mode stops here without onFinish; the caller
                                            // must start any download itself, e.g. through
                                            // getExtendUpdateInfo or startUpdate.
                                            listener.checkResult(pathInfoList);
                                        }

                                    } else {
                                        // 无需更新
                                        if (listener != null) {
                                            listener.onFinish();
                                        }
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFinish();
                                    }
                                }

                            }
                        });

            }
        });

    }

    /**
     * Turns each entry into a DsTarget holding only country, brand and version and serialises the
     * list with Gson; two entries give a two-element JSON array, while a null or empty list gives
     * an empty string.
     */
    private String formatDownloadTarget(List<DiagnosePathInfo> pathInfos) {
        String target = "";
        if (pathInfos != null && pathInfos.size() > 0) {
            List<DsTarget> targets = new ArrayList<>();
            for (DiagnosePathInfo pathInfo : pathInfos) {
                DsTarget info = new DsTarget();
                info.setCountry(pathInfo.getCountry());
                info.setBrand(pathInfo.getBrand());
                info.setVersion(pathInfo.getVersion());
                targets.add(info);
            }
            target = GsonUtils.toJsonStr(targets);
        }
        return target;
    }

    /**
     * 查询升级包信息接口(分包式)
     */
    public void getExtendUpdateInfo(final String target,
                                    final IOnExtendUpdateListener listener) {
        // A null target submits nothing to the service, so the listener gets no callback at all on
        // that path.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    mVinService.getExtendUpdateInfo(target,
                            new SimpleOkHttpCallback<RspGetExtendUpdateInfo>() {
                                @Override
                                public void onError(Response response,
                                                    int errorCode, Exception e) {
                                    super.onError(response, errorCode, e);
                                    callbackFinish(listener);
                                }

                                @Override
                                public void onRequestFailure(Request request,
                                                             IOException e) {
                                    super.onRequestFailure(request, e);
                                    callbackFinish(listener);
                                }

                                @Override
                                public void onTokenError(Response response,
                                                         int errorCode) {
                                    super.onTokenError(response, errorCode);
                                    callbackFinish(listener);
                                }

                                @Override
                                public void onSuccess(Response response,
                                                      RspGetExtendUpdateInfo obj) {
                                    super.onSuccess(response, obj);
                                    if (obj != null && obj.isSuccess()) {
                                        // With status "preparing" and budget left, the counter
                                        // rises, the thread sleeps 3 seconds and the request is
                                        // reissued recursively; once prepareTime reaches 21,
                                        // "preparing" falls to the final else and onFinish is
                                        // sent.
                                        String status = obj.getStatus();
                                        // 数据未准备好，延迟正在准备中
                                        if (prepareTime <= PREPARE_DATA_TIME_OUT
                                                && "preparing".equals(status)) {
                                            ++prepareTime;
                                            SystemClock.sleep(3 * 1000);
                                            getExtendUpdateInfo(target,
                                                    listener);
                                        } else if ("ready".equals(status)) {
                                            // "ready" starts one download per entry; onFinish is
                                            // not sent here but later from the download progress
                                            // listener once no VciPathDownLoadTask remains.
                                            List<DiagnosePathInfo> pathInfoList = obj
                                                    .getData();
                                            for (DiagnosePathInfo pathInfo : pathInfoList) {
                                                startUpdate(pathInfo, listener);
                                            }
                                        } else {
                                            // 回调通知更新结束
                                            callbackFinish(listener);
                                        }

                                    } else {
                                        callbackFinish(listener);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Null-safe wrapper so every exit path can signal the end without repeating the check.
     */
    private void callbackFinish(IOnExtendUpdateListener listener) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Scans the manager's task list and returns false at the first VciPathDownLoadTask; an empty
     * list, or one holding only other task types, returns true.
     */
    public boolean isAllTaskFinish() {
        boolean result = true;
        List<DownloadTask> taskList = mDownloadManager.getDownLoadTaskList();
        for (DownloadTask task : taskList) {
            if (task != null && task instanceof VciPathDownLoadTask) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Builds a download task for one entry, registers it in the manager under its URL and starts
     * it; every progress update is forwarded to listener.onProgress before the status is handled.
     */
    public void startUpdate(DiagnosePathInfo info,
                            final IOnExtendUpdateListener listener) {
        ExtendDownloadTask.Builder builder = new ExtendDownloadTask.Builder();
        builder.setPathInfo(info).setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                System.out.println("###apkDownloadProgress:" + progress.tag
                        + "->" + progress.status);
                if (listener != null) {
                    listener.onProgress(progress);
                }

                switch (progress.status) {
                    // On error the persisted record and manager entry for the tag are both removed
                    // and the exception is passed to listener.onError; onFinish is not sent on
                    // this path.
                    case Progress.ERROR:
                        // 下载出错
                        OkHttpDownloadDB.getInstance().delete(progress.tag);
                        mDownloadManager.removeDownloadTask(progress.tag);
                        if (progress.exception != null) {
                            progress.exception.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onError(progress, progress.exception);
                        }

                        break;
                    // The finished task must leave the manager before isAllTaskFinish runs,
                    // otherwise it would still be found in the task list.
                    case Progress.FINISH:
                        // 下载完成
                        OkHttpDownloadDB.getInstance().delete(progress.tag);
                        mDownloadManager.removeDownloadTask(progress.tag);
                        // 通知服务器资源下载完成
                        resourceDownloadConfirm("full",
                                progress.downloadTarget);

                        // onFinish fires only when this completion leaves no VciPathDownLoadTask
                        // in the manager.
                        if (isAllTaskFinish()) {
                            callbackFinish(listener);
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
     * Public form that lets the caller supply its own callback for the confirmation request.
     */
    public void resourceDownloadConfirm(String downloadtype,
                                        String downloadTarget, BaseOkHttpCallback<ResDsResourceConfirm> callback) {
        mVinService.dsResourceConfirm(downloadtype, downloadTarget, callback);

    }

    /**
     * Internal form used after each completed download; error, failure and token results go only
     * to the superclass handlers, and success is just logged, so the outcome never reaches the
     * update listener.
     */
    private void resourceDownloadConfirm(String downloadtype,
                                         final String target) {
        resourceDownloadConfirm(downloadtype, target,
                new SimpleOkHttpCallback<ResDsResourceConfirm>() {
                    @Override
                    public void onError(Response response, int errorCode,
                                        Exception e) {
                        super.onError(response, errorCode, e);
                    }

                    @Override
                    public void onRequestFailure(Request request,
                                                 IOException e) {
                        super.onRequestFailure(request, e);
                    }

                    @Override
                    public void onTokenError(Response response, int errorCode) {
                        super.onTokenError(response, errorCode);
                    }

                    @Override
                    public void onSuccess(Response response,
                                          ResDsResourceConfirm obj) {
                        super.onSuccess(response, obj);
                        Logger.d("TAG", "resourceDownloadConfirm onSuccess: " + target);
                    }
                });
    }

}
