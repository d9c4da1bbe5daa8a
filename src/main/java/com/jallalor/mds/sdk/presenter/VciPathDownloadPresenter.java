/*
 * Starts, resumes, pauses and removes downloads of vehicle path packages, keyed by each route's
 * URL in the shared OkHttpDownloadManager. addOrResume finds the route's Progress from a live task
 * or from the OkHttpDownloadDB record. It then decides whether to build a new VciPathDownLoadTask
 * or wrap the saved progress, registers the task and passes it to dispatchTask, which starts,
 * restarts or pauses it by status. pauseOrRemove acts on the live task only. Every task this class
 * creates reports through the listener given to the constructor.
 */
package com.jallalor.mds.sdk.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.network.VciPathDownLoadTask;

public class VciPathDownloadPresenter {

    private OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
    private ProgressListener listener;

    public VciPathDownloadPresenter(Context context, final ProgressListener listener) {
        // Only the call's effect is wanted; the returned OkHttpRequest isn't kept.
        OkHttpRequest.getInstance();
        this.listener = listener;
    }

    /**
     * 创建下载任务
     *
     * @return 下载任务
     */
    private VciPathDownLoadTask createTask(RouteVersionInfo routeVersionInfo) {
        VciPathDownLoadTask.Builder builder = new VciPathDownLoadTask.Builder();
        builder.setRouteInfo(routeVersionInfo);
        builder.setProgressListener(listener);
        return builder.build();
    }

    /**
     * 任务分发，根据不同的状态启动不同的下载操作
     *
     * @param downloadTask 下载任务
     */
    private void dispatchTask(VciPathDownLoadTask downloadTask) {
        // Acts as a toggle: WAITING and LOADING pause, NONE and PAUSE start, NET_ERROR pauses, and
        // ERROR starts or restarts. FINISH and other statuses do nothing.
        Progress progress = downloadTask.progress;
        switch (progress.status) {
            case Progress.WAITING:
            case Progress.LOADING:
                downloadTask.pause();
                break;
            case Progress.ERROR:
                // A missing exception or message, or a message outside the retryable set, leads to
                // start; the four retryable messages lead to restart.
                if (progress.exception == null || progress.exception.getMessage() == null || !isRetryableError(downloadTask.progress.exception.getMessage())) {
                    downloadTask.start();
                } else {
                    downloadTask.restart();
                }
                break;
            case Progress.NONE:
            case Progress.PAUSE:
                downloadTask.start();
                break;
            case Progress.NET_ERROR:
                downloadTask.pause();
                break;
        }
    }

    private boolean isRetryableError(String message) {
        // An exact, case-sensitive match against four fixed messages.
        return "breakpoint file does not exist!".equals(message)
                || "breakpoint file has expired!".equals(message)
                || "unzip file failed!".equals(message)
                || "response_illegal".equals(message);
    }

    public void addOrResume(DownloadVinDbData data) {
        RouteVersionInfo routeVersionInfo = data.getRouteInfo();
        // A live task's progress wins over the saved database record for the same URL.
        DownloadTask task = downloadManager.getDownloadTask(routeVersionInfo.getUrl());
        Progress progress;
        if (task != null) {
            progress = task.progress;
        } else {
            progress = OkHttpDownloadDB.getInstance().get(routeVersionInfo.getUrl());
        }

        VciPathDownLoadTask downloadTask = null;
        //若该路径不在下载队列中（首次下载）
        if (progress == null) {
            downloadTask = createTask(data.getRouteInfo());
            downloadManager.addDownloadTask(routeVersionInfo.getUrl(), downloadTask);
        }
        //若该路径在下载队列中
        else {

            //若版本较新且lifecycle为1，删除之前的断点，重新创建任务
            if (VersionUtil.isOlderThan(progress.fileVersion, routeVersionInfo.getVersion()) && data.getLifecycle() == 1) {
                OkHttpDownloadDB.getInstance().delete(routeVersionInfo.getUrl());
                downloadManager.removeDownloadTask(routeVersionInfo.getUrl());
                downloadTask = createTask(data.getRouteInfo());
            } else {
                // Otherwise, ERROR and NET_ERROR are also rebuilt from scratch, so dispatchTask
                // sees the new task's status. FINISH returns without queuing. Any other status
                // wraps the saved progress so the download continues from it.
                switch (progress.status) {
                    case Progress.ERROR:
                    case Progress.NET_ERROR:
                        OkHttpDownloadDB.getInstance().delete(routeVersionInfo.getUrl());
                        downloadManager.removeDownloadTask(routeVersionInfo.getUrl());
                        downloadTask = createTask(data.getRouteInfo());
                        break;
                    case Progress.FINISH:
                        return;
                    default:
                        downloadTask = new VciPathDownLoadTask(progress, listener);
                        downloadTask.setRouteInfo(routeVersionInfo);
                        break;
                }
            }
        }
        // New and rebuilt tasks are registered under the URL here, before dispatch.
        downloadManager.addDownloadTask(routeVersionInfo.getUrl(), downloadTask);
        dispatchTask(downloadTask);

    }

    public void pauseOrRemove(DownloadVinDbData data) {
        // A URL with no live task is a no-op. The listener is reattached first so the pause or
        // removal is reported to it. ERROR tasks go through remove(true) and are dropped from the
        // manager by their progress tag; other statuses are left as they are.
        DownloadTask downloadTask = downloadManager.getDownloadTask(data.getRouteInfo().getUrl());
        if (downloadTask != null) {
            downloadTask.setProgressListener(listener);
            switch (downloadTask.progress.status) {
                case Progress.WAITING:
                case Progress.LOADING:
                case Progress.NET_ERROR:
                    downloadTask.pause();
                    break;
                case Progress.ERROR:
                    downloadTask.remove(true);
                    downloadManager.removeDownloadTask(downloadTask.progress.tag);
                    break;
            }
        }
    }
}
