/*
 * Starts, resumes, pauses and cancels per-vehicle program downloads, keyed by vehicle number in
 * the shared OkHttpDownloadManager and in OkHttpDownloadDB. Entry points first look for a live
 * task, then restore one from a saved Progress record. With no record, or one that must be
 * discarded, they either build a task from the VehicleData or ask the server for download info;
 * that path runs handleVehicleInfo and then startNewDownload. Existing tasks are driven by
 * Progress.status, and every task gets the progressListener given at construction.
 */
package com.jallalor.mds.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.httpbean.VehicleDownloadInfo;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class VehicleDownloadManager {
    private Context context;
    private OkHttpRequest httpRequest;
    private ProgressListener progressListener;
    /**
     * Shared instance, so tasks registered here are found by any other code that calls
     * getInstance.
     */
    private OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();

    public VehicleDownloadManager(Context context, ProgressListener progressListener) {
        this.context = context;
        httpRequest = OkHttpRequest.getInstance();
        this.progressListener = progressListener;
    }

    /**
     * Acts as a toggle: a waiting or loading task is paused, and a new, paused or
     * download-finished one is started. An error task with a listed message is restarted instead
     * of started, a network-error task is paused, and FINISH or any other status is left alone.
     */
    private void resumeTask(DownloadTask task) {
        switch (task.progress.status) {
            case Progress.WAITING:
            case Progress.LOADING:
                task.pause();
                break;
            case Progress.ERROR:
                if (task.progress != null &&
                        task.progress.exception != null &&
                        task.progress.exception.getMessage() != null &&
                        isRetryableError(task.progress.exception.getMessage()))
                    task.restart();
                else
                    task.start();
                break;
            case Progress.NET_ERROR:
                task.pause();
                break;
            case Progress.NONE:
            case Progress.PAUSE:
            case Progress.DOWNLOAD_FINISH:
                task.start();
                break;
            default:
                break;
        }
    }

    private DownloadTask buildDownloadTask(VehicleData data) {
        DownloadTask.Builder downloadTaskBuilder = new DownloadTask.Builder();
        String downLoadUrl = data.getVersionPath();
        String cipherCode = data.getCipherCode();
        // Backslashes become forward slashes so a backslash-separated client path can be appended
        // to the unzip folder.
        String clientPath = data.getClientPath().replace("\\", "/");
        String vehicleNum = data.getVehiclenum();
        // The vehicle number is the tag. The fileVersion set next is replaced a few lines below by
        // the version taken from the URL.
        downloadTaskBuilder.setTag(vehicleNum);//车型号
        downloadTaskBuilder.setFileVersion(vehicleNum);
        downloadTaskBuilder.setUrl(downLoadUrl);
        // 版本号取自下载地址的上一级目录名
        String s = downLoadUrl.substring(0, downLoadUrl.lastIndexOf("/"));
        downloadTaskBuilder.setFileVersion(s.substring(s.lastIndexOf("/") + 1, s.length()));
        downloadTaskBuilder.setFileSecret(cipherCode);
        downloadTaskBuilder.setFileName(downLoadUrl.substring(downLoadUrl.lastIndexOf("/"), downLoadUrl.length()));
        downloadTaskBuilder.setSavePath(StoragePaths.downloadDir);
        downloadTaskBuilder.setUnzipPath(StoragePaths.diagnosisProgramDir + clientPath);
        downloadTaskBuilder.setProgressListener(progressListener);
        downloadTaskBuilder.setLifeCycle(data.getLifecycle());
        downloadTaskBuilder.setBrand(data.getEnBrand());
        downloadTaskBuilder.setCountry(data.getEnCountry());
        return downloadTaskBuilder.build();
    }

    /**
     * TreeMap sends the parameters sorted by key. An empty maxver asks for the current program; a
     * non-empty one asks for that version under another service number. Every caller in this class
     * passes "", so only the first branch runs.
     */
    private void requestVehicleInfo(String url, String customerNo, String vehicleNum, String maxver) {
        Map<String, String> requestMap = new TreeMap<>();
        requestMap.put("customerno", "" + customerNo);
        requestMap.put("vehiclenum", vehicleNum);
        if (TextUtils.isEmpty(maxver)) {
            requestMap.put("serviceno", AppConfig.vehicleProgramServiceNo + "");
        } else {
            requestMap.put("versionnum", maxver);
            requestMap.put("serviceno", AppConfig.vehicleProgramVersionServiceNo + "");
        }
        httpRequest.get(url, requestMap, new SimpleOkHttpCallback<VehicleDownloadInfo>(context){
            @Override
            public void onSuccess(okhttp3.Response call, VehicleDownloadInfo vehicleDownloadInfo) {
                String resultcode = vehicleDownloadInfo.getResultcode();
                // Only "0000" starts a download; other codes go to HttpRespondCode.
                if (resultcode.equals("0000")) {
                    handleVehicleInfo(vehicleDownloadInfo);
                } else {
                    HttpRespondCode.handleRespond(mContext, resultcode);
                }
            }

            @Override
            public void onTokenError(okhttp3.Response call, int errorCode) {
                super.onTokenError(call, errorCode);
            }

        });
    }

    /**
     * Copies only the download fields. Lifecycle, brand and country are not set, so the built task
     * carries whatever a new VehicleData holds for them.
     */
    private void handleVehicleInfo(VehicleDownloadInfo vehicleDownloadInfo) {
        VehicleData vehicleData = new VehicleData();
        vehicleData.setCipherCode(vehicleDownloadInfo.getCiphercode());
        vehicleData.setVersionPath(vehicleDownloadInfo.getVersionpath());
        vehicleData.setMaxver(vehicleDownloadInfo.getVersionnum());
        vehicleData.setClientPath(vehicleDownloadInfo.getClientpath());
        vehicleData.setVehiclenum(vehicleDownloadInfo.getVehiclenum());
        startNewDownload(vehicleData);
    }


    /**
     * 是否可重试的错误
     */
    private boolean isRetryableError(String errMsg) {
        // These messages make resumeTask call restart instead of start; any other message calls
        // start.
        if ("breakpoint file does not exist!".equals(errMsg)
                || "breakpoint file has expired!".equals(errMsg)
                || "unzip file failed!".equals(errMsg)
                || "response_illegal".equals(errMsg)) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on a task already in memory, with no database lookup. A finished task is restarted
     * only when its unzip folder is gone, an error task is always restarted, and waiting, loading
     * and other statuses are untouched.
     */
    public void resumeDownload(VehicleData data) {
        DownloadTask task = downloadManager.getDownloadTask(data.getVehiclenum());
        if (task != null) {
            task.setProgressListener(progressListener);
            switch (task.progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                    task.start();
                    break;
                case Progress.FINISH:
                case Progress.DOWNLOAD_FINISH:
                    if (!new File(task.progress.unzipPath).exists())
                        task.restart();
                    break;
                case Progress.ERROR:
                    task.restart();
                    break;
                default:
                    break;
            }
        }
    }

    public void checkDownload(VehicleData data, String url, String customerNo) {
        DownloadTask task = downloadManager.getDownloadTask(data.getVehiclenum());
        Progress progress = null;
        if (task != null) {
            progress = task.progress;
        } else {
            // A saved record is turned back into a live task registered under the vehicle number,
            // so later calls find it in memory.
            progress = OkHttpDownloadDB.getInstance().get(data.getVehiclenum());
            if (progress != null) {
                task = new DownloadTask(progress, progressListener);
                downloadManager.addDownloadTask(data.getVehiclenum(), task);
            }
        }
        // With no record anywhere, download info is requested. A saved version older than maxver
        // leads to a fresh request only when lifecycle is 1; otherwise the status switch below
        // decides.
        if (progress == null) {
            requestVehicleInfo(url, customerNo, data.getVehiclenum(), "");
        } else if (VersionUtil.isOlderThan(progress.fileVersion, data.getMaxver()) &&
                data.getLifecycle() == 1) {
            //版本更新-- 需要重新下载
            OkHttpDownloadDB.getInstance().delete(data.getVehiclenum());
            downloadManager.removeDownloadTask(data.getVehiclenum());
            requestVehicleInfo(url, customerNo, data.getVehiclenum(), "");
        } else {
            switch (task.progress.status) {
                case Progress.ERROR:
                case Progress.NET_ERROR:
                    // Failed and fully finished records are dropped and fetched again instead of
                    // resumed, so a finished program is downloaded again on every check.
                    OkHttpDownloadDB.getInstance().delete(data.getVehiclenum());
                    downloadManager.removeDownloadTask(data.getVehiclenum());
                    requestVehicleInfo(url, customerNo, data.getVehiclenum(), "");
                    break;
                case Progress.FINISH:
                    OkHttpDownloadDB.getInstance().delete(data.getVehiclenum());
                    downloadManager.removeDownloadTask(data.getVehiclenum());
                    requestVehicleInfo(url, customerNo, data.getVehiclenum(), "");
                    break;
                default:
                    task.setProgressListener(progressListener);
                    // task is non-null here because progress came from it or a task was built from
                    // the saved record.
                    resumeTask(task);
                    break;
            }
        }
    }

    /**
     * Unlike checkDownload, the version check ignores lifecycle. A missing record is built
     * straight from the data when it already has a version path.
     */
    public void startOrResumeDownload(VehicleData data, String url, String customerNo, boolean force) {
        DownloadTask task = downloadManager.getDownloadTask(data.getVehiclenum());
        Progress progress = null;
        if (task != null) {
            progress = task.progress;
        } else {
            progress = OkHttpDownloadDB.getInstance().get(data.getVehiclenum());
            if (progress != null) {
                // Current brand and country go onto the restored record before the task is created
                // from it.
                progress.brand = data.getEnBrand();
                progress.country = data.getEnCountry();
                task = new DownloadTask(progress, progressListener);
                downloadManager.addDownloadTask(data.getVehiclenum(), task);
            }
        }
        if (progress == null) {
            // With a version path, no server round trip is needed; without one, the reply's
            // success path starts the task in handleVehicleInfo.
            if (!TextUtils.isEmpty(data.getVersionPath())) {
                task = buildDownloadTask(data);
                downloadManager.addDownloadTask(data.getVehiclenum(), task);
                task.start();
            } else
                requestVehicleInfo(url, customerNo, data.getVehiclenum(), "");
        } else if (VersionUtil.isOlderThan(progress.fileVersion, data.getMaxver())) {
            //版本更新
            OkHttpDownloadDB.getInstance().delete(data.getVehiclenum());
            downloadManager.removeDownloadTask(data.getVehiclenum());
            task = buildDownloadTask(data);
            downloadManager.addDownloadTask(data.getVehiclenum(), task);
            task.start();
        } else if (task.progress.status == Progress.FINISH) {
            // A finished task whose unzip folder still exists is left as it is; only a missing
            // folder leads to a rebuild.
            if (!new File(task.progress.unzipPath).exists()) {
                OkHttpDownloadDB.getInstance().delete(data.getVehiclenum());
                downloadManager.removeDownloadTask(data.getVehiclenum());
                task = buildDownloadTask(data);
                downloadManager.addDownloadTask(data.getVehiclenum(), task);
                task.start();
            }
        } else {
            // The listener is attached again before resuming so progress reaches this manager's
            // listener.
            task.setProgressListener(progressListener);
            resumeTask(task);
        }
    }

    /**
     * Pauses waiting, loading and finished tasks and removes errored ones from both the task and
     * the manager; any other status, or no live task, does nothing.
     */
    public void cancelDownload(VehicleData data) {
        DownloadTask task = downloadManager.getDownloadTask(data.getVehiclenum());
        if (task != null) {
            task.setProgressListener(progressListener);
            switch (task.progress.status) {
                case Progress.WAITING:
                case Progress.LOADING:
                    task.pause();
                    break;
                case Progress.FINISH:
                    task.pause();
                    break;
                case Progress.ERROR:
                    task.remove();
                    // Removed by progress.tag rather than by the vehicle number passed in.
                    downloadManager.removeDownloadTask(task.progress.tag);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the task, registers it under the vehicle number and starts it at once. It is returned
     * so the caller can follow it.
     */
    public DownloadTask startNewDownload(VehicleData data){
        DownloadTask task = buildDownloadTask(data);
        downloadManager.addDownloadTask(data.getVehiclenum(), task);
        task.start();
        return task;
    }
}
