/*
 * Checks a remote platform for the VIN vehicle-model library and decides whether the locally
 * installed copy needs replacing. checkVinLibUpdate stores the listener, posts a start message,
 * and sends a GET query whose result is tied to mLifecycleOwner. On success, the result goes to
 * the thread pool, where it is compared with the versions that VciDBManager reports. The outcome
 * is posted to mHandler as either an update-info message or a finish message. UpdateHandler reads
 * the message code and Bundle extras and forwards them to the stored listener.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.bean.RspDsResourceVinQuery;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

/**
 * VIN车机车型库更新
 */
public class BrandFromVinDbUpdateManager {
    /**
     * on start callback msg
     */
    private static final int CALLBACK_ON_START_MSG = 0;
    /**
     * on finish callback msg
     */
    private static final int CALLBACK_FINISH_MSG = 1;
    /**
     * callback msg with update info
     */
    private static final int CALLBACK_UPDATE_INFO_MSG = 2;
    /**
     * on update progress  callback msg
     */
    private static final int CALLBACK_PROGRESS_MSG = 3;
    /**
     * callback msg to error
     */
    private static final int CALLBACK_ERROR_MSG = 4;


    /**
     * Every callback passes through this handler as a Message rather than calling the listener
     * directly, so the work on the pool thread in processVinQueryResult reaches the listener only
     * through handleMessage.
     */
    private Handler mHandler = new UpdateHandler(this);
    /**
     * Overwritten by each checkVinLibUpdate call, so only the most recent caller's listener
     * receives the callbacks that follow.
     */
    private IOnVinLibUpdateListener mListener;
    private Progress mProgressTask;

    private ExecutorService mThreadPool;

    private LifecycleOwner mLifecycleOwner;

    public BrandFromVinDbUpdateManager(LifecycleOwner lifecycleOwner) {
        this.mLifecycleOwner = lifecycleOwner;
        // The pool size equals the number of available processors, for example 8 threads on an
        // 8-core device.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    private void onVinQuerySuccess(boolean isAuto, RspDsResourceVinQuery rspDsResourceVinQuery) {
        handleCheckVinLibSuccess(rspDsResourceVinQuery,isAuto);
    }

    /**
     * A failed query finishes the check without reporting an error, so the listener sees onStart
     * followed by onFinish.
     */
    private void onVinQueryError(Throwable error) {
        callbackFinish();
    }


    /**
     * The progress and the exception travel as Serializable extras under the keys that the
     * CALLBACK_ERROR_MSG branch reads back.
     */
    private void callbackError(Progress progress, Throwable e) {
        Bundle data = new Bundle();
        data.putSerializable("progress", progress);
        data.putSerializable("exception", e);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_ERROR_MSG;
        message.setData(data);
        mHandler.sendMessage(message);
    }

    /**
     * send message to handler callback on finish
     */
    private void callbackFinish() {
        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    /**
     * send message to handler callback on start
     */
    private void callbackOnStart() {
        mHandler.sendEmptyMessage(CALLBACK_ON_START_MSG);
    }

    /**
     * send message to handler callback on update process
     *
     */
    private void callbackProgress(Progress progress) {
        Bundle data = new Bundle();
        data.putSerializable("progress", progress);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_PROGRESS_MSG;
        message.setData(data);
        mHandler.sendMessage(message);
    }


    /**
     * send massage to handler callback current update info
     *
     * @param routeVersionInfo    download info
     */
    private void callbackUpdateInfo(RouteVersionInfo routeVersionInfo, boolean autoUpdate) {
        // The keys "update_info" and "auto_update" must match the ones read in the
        // CALLBACK_UPDATE_INFO_MSG branch of handleMessage.
        Bundle data = new Bundle();
        data.putParcelable("update_info", routeVersionInfo);
        data.putBoolean("auto_update", autoUpdate);
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_UPDATE_INFO_MSG;
        message.setData(data);
        mHandler.sendMessage(message);
    }


    private String getDownLoadDir() {
        return StoragePaths.customerDir + "VCI_DOWNLOAD" + File.separator;
    }

    /**
     * Builds the name as nameDir_version.zip, so a nameDir of "vin" and a version of "2" give
     * "vin_2.zip". A null info gives an empty string.
     */
    private String getDownloadFileName(RouteVersionInfo routeVersionInfo) {
        if (routeVersionInfo != null) {
            return String.format("%s_%s.zip", routeVersionInfo.getNameDir(), routeVersionInfo.getVersion());
        }
        return "";
    }

    /**
     * Serializes only the name and version into a DsTarget JSON string, and returns an empty
     * string for null.
     */
    private String getDownloadTarget(RouteVersionInfo routeVersionInfo) {
        if (routeVersionInfo != null) {
            DsTarget target = new DsTarget();
            target.setName(routeVersionInfo.getName());
            target.setVersion(routeVersionInfo.getVersion());
            return GsonUtils.toJsonStr(target);
        }
        return "";
    }

    private String getUnzipPath(RouteVersionInfo routeVersionInfo) {
        if (routeVersionInfo != null) {
            return StoragePaths.customerDir + "VCI_UNZIP" + File.separator + routeVersionInfo.getNameDir() + File.separator;
        }
        // Without route info, the path falls back to the shared unzip root with no per-library
        // subfolder.
        return StoragePaths.customerDir + "VCI_UNZIP" + File.separator;
    }

    private void processVinQueryResult(RspDsResourceVinQuery result, boolean autoUpdate) {
        // A missing or unsuccessful response ends the check with onFinish, the same as having no
        // update.
        if (result == null || !result.isSuccess()) {
            callbackFinish();
            return;
        }
        VinLibInfo data = result.getData();
        if (data != null && vinLibNeedUpdateInfo(data)) {
            // Copies the server's library fields into a RouteVersionInfo, which is handed on as
            // the update candidate.
            RouteVersionInfo routeVersionInfo = new RouteVersionInfo();
            routeVersionInfo.setName(data.getName());
            routeVersionInfo.setUpdateTime(data.getUpdateTime());
            routeVersionInfo.setUrl(data.getUrl());
            routeVersionInfo.setMd5(data.getMd5());
            routeVersionInfo.setSize(data.getSize());
            routeVersionInfo.setVersion(data.getVersion());
            callbackUpdateInfo(routeVersionInfo, autoUpdate);
        } else {
            callbackFinish();
        }
    }


    private void handleCheckVinLibSuccess(RspDsResourceVinQuery result, boolean autoUpdate) {
        // The comparison runs off the subscriber's thread because it reads installed versions
        // through VciDBManager.
        mThreadPool.execute(() -> {
            processVinQueryResult(result, autoUpdate);
        });
    }

    private boolean vinLibNeedUpdateInfo(VinLibInfo data) {
        // Without any installed list, an update is assumed to be needed.
        List<RouteVersionInfo> installedVersions = VciDBManager.getRouteInfos();
        if (data == null || installedVersions == null) {
            return true;
        }
        // An update is skipped only if some installed entry matches both the name and the version.
        // For example, installed ("X","1.0") against server ("X","1.1") returns true, while
        // ("X","1.1") against ("X","1.1") returns false.
        for (RouteVersionInfo routeVersionInfo : installedVersions) {
            if (routeVersionInfo.getName().equals(data.getName())) {
                if (routeVersionInfo.getVersion().equals(data.getVersion())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * check whether the VIN library needs an update
     */
    public void checkVinLibUpdate(boolean autoUpdate, IOnVinLibUpdateListener listener) {
        this.mListener = listener;
        // The start callback is posted before the request is sent, so onStart comes before any
        // finish or update message.
        callbackOnStart();
        RxHttp req = RxHttp.get(AppConfig.dsPlatformUrl);
        // The query is selected by the "method" parameter on the shared platform URL rather than
        // by a dedicated path.
        req.add("method","ds.resource.vin.query");
        ((com.rxjava.rxlife.ObservableLife) req.asObject(RspDsResourceVinQuery.class)
                .as(com.rxjava.rxlife.RxLife.asOnMain(mLifecycleOwner)))
                .subscribe((Consumer<RspDsResourceVinQuery>) result -> onVinQuerySuccess(autoUpdate, result),
                        (Consumer<Throwable>) error -> onVinQueryError(error));
    }

    /**
     * Keeps the manager through WeakRefHandler, and also stores the reference it gets at
     * construction time in mRef for use in handleMessage.
     */
    private static class UpdateHandler extends WeakRefHandler<BrandFromVinDbUpdateManager> {
        private final BrandFromVinDbUpdateManager mRef;

        UpdateHandler(BrandFromVinDbUpdateManager ref) {
            super(ref);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            // The Bundle is read only by the branches that put data into it; start and finish
            // messages are sent empty.
            Bundle bundle = msg.getData();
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
                case CALLBACK_PROGRESS_MSG:
                    Progress progress = (Progress) bundle.getSerializable("progress");
                    if (mRef.mListener != null) {
                        mRef.mListener.onProgress(progress);
                    }
                    break;
                case CALLBACK_UPDATE_INFO_MSG:
                    // The update info and the auto-update flag are read back from the Bundle, but
                    // this branch makes no listener call.
                    RouteVersionInfo routeVersionInfo = bundle.getParcelable("update_info");
                    boolean autoUpdate = bundle.getBoolean("auto_update");
                    break;
                case CALLBACK_ERROR_MSG:
                    // Both values are cast from Serializable, matching how callbackError stored
                    // them.
                    Throwable e = (Throwable) bundle.getSerializable("exception");
                    Progress errorProgress = (Progress) bundle.getSerializable("progress");
                    if (mRef.mListener != null) {
                        mRef.mListener.onError(errorProgress, e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
