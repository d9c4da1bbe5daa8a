/*
 * Runs one update check as a chain of stages on a message handler: route (VCI path) versions
 * first, then the brand-from-VIN library, then diagnostic resources. Each stage does its database
 * or network work on a worker thread and posts the next stage's code to UpdateHandler, so the
 * message codes fix the order. mProgressCount and mTotalCount are shared across the stages and
 * reported through CALLBACK_PROGRESS_MSG. isBusy blocks a new check until CALLBACK_FINISH_MSG
 * clears it. mAutoUpgrade decides whether route updates are downloaded or only counted, and
 * whether the diagnostic stage queries the server or replays alreadyDownloadList.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.DsDownloadResourceDB;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.DsDiagnoseResourceIgnoreInfo;
import com.jallalor.mds.sdk.vin.bean.RouteVersionIgnoreInfo;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.bean.RspDsVinResourceQuery;
import com.jallalor.mds.sdk.vin.bean.UploadDiagnoseInfoRequest;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.jallalor.mds.sdk.vin.network.VinService;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DsUpgradeManager {

    private static final String TAG = "TAG";

    /**
     * Static flag set by startCheck and cleared only when the handler processes
     * CALLBACK_FINISH_MSG; while it is true, further startCheck calls post nothing.
     */
    public static boolean isBusy = false;

    private static DsUpgradeManager dsUpgradeManager = null;

    /**
     * Codes 0 to 4 are consumer callbacks, but only FINISH and PROGRESS reach mCallback; the other
     * three are handled as no-ops.
     */
    private static final int CALLBACK_ON_START_MSG = 0;
    private static final int CALLBACK_FINISH_MSG = 1;
    private static final int CALLBACK_UPDATE_INFO_MSG = 2;
    private static final int CALLBACK_PROGRESS_MSG = 3;
    private static final int CALLBACK_ERROR_MSG = 4;
    /**
     * Stage codes run in the order 1001, 1003, 1002, 1004, 1005, 1006, 1007, not in numeric order;
     * most failures skip ahead to 1004 or end the run with callbackFinish.
     */
    private static final int FINISH_CHECK_VCI_PATH_IGNORE_UPDATE_INFO = 1002;
    private static final int GET_VCI_PATH_VERSION = 1001;
    private static final int REQUEST_VCI_PATH_NEW_VERSION = 1003;

    /**
     * Every stage transition and consumer callback passes through this handler, so they run one at
     * a time in the order they were posted.
     */
    private Handler mHandler;
    private IDsUpgradeCallback mCallback;
    private final IVinService mVinService;
    /**
     * Used only for route downloads; checkBrandFromVinUpdate builds its own separate
     * VciUpdateManager on each call.
     */
    private final VciUpdateManager mVciUpdateManager;
    private static final int CHECK_BRAND_FROM_VIN_UPDATE = 1004;
    private static final int CHECK_NET_GET_DIAGNOSE_VERSION = 1005;
    private static final int REQUEST_DIAGNOSE_NEW_VERSION = 1006;
    private static final int START_DOWNLOAD_DIAGNOSE_DATA = 1007;
    private final DsDiagnoseResourceUpdatePresenter mDiagnoseResourceUpdatePresenter;
    /**
     * Upper bound on diagnostic resources queued per round; prepareDiagnoseBrandList stops adding
     * vehicles once the list reaches this size.
     */
    public static final int MAX_DS_RESOURCE_DOWNLOAD_COUNT = 3;
    /**
     * 已经下载完成的诊断软件
     */
    private static final List<DownloadVehicleData> alreadyDownloadList = new ArrayList<>();

    private DsUpgradeManager() {
        mVinService = VinService.getInstance();
        mVciUpdateManager = new VciUpdateManager(mVinService);
        mDiagnoseResourceUpdatePresenter = new DsDiagnoseResourceUpdatePresenter();
        mHandler = new UpdateHandler(this);
        // Pool sized to the processor count; it runs database filtering and ignore-record writes
        // off the handler thread.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * The method is already synchronized, and the inner double check on the class lock creates the
     * single instance lazily on first use.
     */
    public static synchronized DsUpgradeManager getInstance() {
        if (dsUpgradeManager == null) {
            synchronized (DsUpgradeManager.class) {
                if (dsUpgradeManager == null) {
                    dsUpgradeManager = new DsUpgradeManager();
                }
            }
        }
        return dsUpgradeManager;
    }

    /**
     * Replaces any earlier consumer; handler messages read mCallback when they are processed, so a
     * null callback just drops progress and finish events.
     */
    public void setCallback(IDsUpgradeCallback callback) {
        mCallback = callback;
    }

    private LifecycleOwner mLifecycleOwner;
    /**
     * 是否自动下载更新
     */
    public boolean mAutoUpgrade;
    /**
     * 对话框显示进度限制  (路由updateVci后的进度)
     */
    private int mProgressCount = 0;
    /**
     * 对话框显示进度限制
     */
    public int mTotalCount = 0;

    /**
     * URLs of diagnostic resources counted as done in the current download round; deduplicated,
     * cleared by startDiagnoseDownload, and compared with diagnoseBrandList's size to detect the
     * end of the round.
     */
    private final List<String> downloadFinishList = new ArrayList<>();

    public synchronized void startCheck(LifecycleOwner owner, boolean autoUpgrade) {
        // Stored before the busy check, so a call made during a running check still replaces the
        // owner used by later presenter calls.
        mLifecycleOwner = owner;
        synchronized (DsUpgradeManager.class) {
            if (!isBusy) {
                isBusy = true;
                mAutoUpgrade = autoUpgrade;
                // A manual check starts from empty totals and lists; an automatic check keeps
                // mTotalCount and alreadyDownloadList so the earlier downloads can be replayed.
                if (!mAutoUpgrade) {
                    mTotalCount = 0;
                    diagnoseBrandList.clear();
                    alreadyDownloadList.clear();
                }
                mProgressCount = 0;
                mHandler.sendEmptyMessage(GET_VCI_PATH_VERSION);
                Logger.d(TAG, "startCheck()");
            }
            Logger.d(TAG, "isBusy : " + isBusy);
        }
    }

    private void getVciPathVersion() {
        Logger.d(TAG, "getVciPathVersion()");
        Executors.newSingleThreadExecutor().execute(this::sendVciPathRequest);
    }

    /**
     * Builds the request body from stored route names split on underscores: "A_B" gives country A
     * and brand B with that route's version as maxver, and "A_B_C" keeps only A and B. Names with
     * no underscore are skipped. With no stored routes the body stays empty, but the request is
     * still posted.
     */
    private void sendVciPathRequest() {
        List<RouteVersionInfo> infos = VciDBManager.getRouteInfos();
        String data = "";
        if (infos != null && infos.size() > 0) {
            List<UploadDiagnoseInfoRequest> list = new ArrayList<>();
            for (RouteVersionInfo info : infos) {
                String name = info.getName();
                if (name != null) {
                    String[] s = name.split("_");
                    if (s.length > 1) {
                        UploadDiagnoseInfoRequest upload = new UploadDiagnoseInfoRequest();
                        upload.setEnCountry(s[0]);
                        upload.setEnBrand(s[1]);
                        upload.setMaxver(info.getVersion());
                        list.add(upload);
                    }
                }
            }
            data = GsonUtils.toJsonStr(list);
        }
        Message message = mHandler.obtainMessage();
        message.what = REQUEST_VCI_PATH_NEW_VERSION;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * Every failure (HTTP error, token error, transport failure, or an unsuccessful body) posts
     * CHECK_BRAND_FROM_VIN_UPDATE, so a failed route query skips to the next stage instead of
     * stopping the run.
     */
    private void requestVciPathVersion(String data) {
        Logger.d(TAG, "requestVciPathVersion():" + data);
        if (data == null) {
            data = "";
        }
        mVinService.dsResourceQuery(data, new SimpleOkHttpCallback<RspDsVinResourceQuery>() {
            @Override
            public void onError(Response response, int code, Exception e) {
                mHandler.sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
            }

            @Override
            public void onSuccess(Response response, RspDsVinResourceQuery rspDsVinResourceQuery) {
                // The response is handed to the pool, and checkIgnoreVciPathUpdate queues a second
                // pool task, so the ignore-table filtering never runs on the callback thread.
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (rspDsVinResourceQuery != null && rspDsVinResourceQuery.isSuccess()) {
                            List<DiagnosePathInfo> data = rspDsVinResourceQuery.getData();
                            checkIgnoreVciPathUpdate(data);
                        } else {
                            mHandler.sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
                        }
                    }
                });
            }

            @Override
            public void onTokenError(Response response, int code) {
                mHandler.sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
            }
        });
    }

    private void checkIgnoreVciPathUpdate(List<DiagnosePathInfo> data) {
        mThreadPool.execute(() -> filterIgnoredVciPaths(data));
    }

    /**
     * Each finished or failed route adds one to mProgressCount. Failures are also written to the
     * ignore table so later checks drop that brand, and onFinish moves on to the brand-from-VIN
     * stage.
     */
    private void startDownloadVciPath(List<DiagnosePathInfo> data) {
        mVciUpdateManager.startVciUpdate(true, data, new IOnVciUpdateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void updateInfo(List<RouteVersionInfo> list) {

            }

            @Override
            public void onProgress(Progress progress) {
                // Only the FINISH status counts, so intermediate download events do not advance
                // the dialog progress.
                if (progress.status == Progress.FINISH) {
                    mProgressCount++;
                    callbackProgress();
                }
            }

            @Override
            public void onError(Progress progress, Throwable e) {
                Logger.d(TAG, "DownloadVciPath onError : " + progress.tag);
                saveIgnoreUpdateVersion(progress);
                mProgressCount++;
                callbackProgress();
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "DownloadVciPath onFinish : ");
                mHandler.sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
            }
        });
    }

    private void callbackProgress() {
        mHandler.sendEmptyMessage(CALLBACK_PROGRESS_MSG);
    }

    /**
     * Writes country, brand, version, URL and time, but filterIgnoredVciPaths later matches ignore
     * records by brand alone.
     */
    private void saveIgnoreUpdateVersion(Progress progress) {
        mThreadPool.execute(() -> {
            RouteVersionIgnoreInfo info = new RouteVersionIgnoreInfo();
            info.setCountry(progress.country);
            info.setBrand(progress.brand);
            info.setUpdateTime(System.currentTimeMillis());
            info.setVersion(progress.fileVersion);
            info.setUrl(progress.url);
            VciDBManager.saveRouteVersionIgnoreInfo(info);
        });
    }

    /**
     * updateInfo hands the result to handleBrandFromVinResult, which posts
     * CHECK_NET_GET_DIAGNOSE_VERSION. onFinish and onError each count one step and then choose the
     * next stage from mAutoUpgrade.
     */
    private void checkBrandFromVinUpdate() {
        VciUpdateManager vciUpdateManager = new VciUpdateManager(mVinService);
        vciUpdateManager.checkVinLibUpdate(null, mAutoUpgrade, true, new IOnVciUpdateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void updateInfo(List<RouteVersionInfo> list) {
                mThreadPool.execute(() -> handleBrandFromVinResult(list));
            }

            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onError(Progress progress, Throwable e) {
                Logger.d(TAG, "BrandFromVinUpdate onError : " + progress.tag);
                saveBrandFromVinIgnore();
                mProgressCount++;
                callbackProgress();
                // A manual run queries the server for diagnostic versions. An automatic run skips
                // the query and downloads again the vehicles kept in alreadyDownloadList, or
                // finishes if there are none.
                if (!mAutoUpgrade) {
                    mHandler.sendEmptyMessage(CHECK_NET_GET_DIAGNOSE_VERSION);
                } else {
                    if (alreadyDownloadList.size() > 0) {
                        diagnoseBrandList.clear();
                        diagnoseBrandList.addAll(alreadyDownloadList);
                        mHandler.sendEmptyMessage(START_DOWNLOAD_DIAGNOSE_DATA);
                    } else {
                        callbackFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "BrandFromVinUpdate onFinish() ");
                mProgressCount++;
                callbackProgress();
                // Same branching as onError, but no ignore record is written.
                if (!mAutoUpgrade) {
                    mHandler.sendEmptyMessage(CHECK_NET_GET_DIAGNOSE_VERSION);
                } else {
                    if (alreadyDownloadList.size() > 0) {
                        diagnoseBrandList.clear();
                        diagnoseBrandList.addAll(alreadyDownloadList);
                        mHandler.sendEmptyMessage(START_DOWNLOAD_DIAGNOSE_DATA);
                    } else {
                        callbackFinish();
                    }
                }
            }
        });
    }

    /**
     * Only the first entry is inspected. An empty URL marks brand-from-VIN as ignored; otherwise
     * one pending item is added to mTotalCount unless an ignore record for "brand_from_vin"
     * already exists. The diagnostic stage is posted in every case.
     */
    private void handleBrandFromVinResult(List<RouteVersionInfo> list) {
        if (list != null && list.size() > 0) {
            RouteVersionInfo info = list.get(0);
            if (TextUtils.isEmpty(info.getUrl())) {
                saveBrandFromVinIgnore();
            } else {
                RouteVersionIgnoreInfo tmp = VciDBManager.getRouteVersionIgnoreByBrand("brand_from_vin");
                if (tmp == null) {
                    mTotalCount++;
                }
            }
        }
        mHandler.sendEmptyMessage(CHECK_NET_GET_DIAGNOSE_VERSION);
    }

    /**
     * The record carries only the "brand_from_vin" brand key and a timestamp, which is enough for
     * getRouteVersionIgnoreByBrand to find it in handleBrandFromVinResult.
     */
    private void saveBrandFromVinIgnore() {
        mThreadPool.execute(() -> {
            if (!TextUtils.isEmpty("brand_from_vin")) {
                RouteVersionIgnoreInfo info = new RouteVersionIgnoreInfo();
                info.setBrand("brand_from_vin");
                info.setUpdateTime(System.currentTimeMillis());
                VciDBManager.saveRouteVersionIgnoreInfo(info);
            }
        });
    }

    /**
     * A new single-thread executor reads the database so the handler thread is not blocked.
     */
    private void getDiagnoseVersion() {
        Executors.newSingleThreadExecutor().execute(this::sendDiagnoseVersionList);
    }

    private void sendDiagnoseVersionList() {
        // Copies the stored resource versions into a new list, serializes it to JSON, and hands it
        // to the handler as REQUEST_DIAGNOSE_NEW_VERSION.
        List<UploadDiagnoseInfoRequest> vehicleDataList = new ArrayList<>(DsDownloadResourceDB.getDsDiagnoseResourceVersionList());
        String data = GsonUtils.toJsonStr(vehicleDataList);
        Message message = mHandler.obtainMessage();
        message.what = REQUEST_DIAGNOSE_NEW_VERSION;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * A query failure or an empty result ends the run through callbackFinish; a non-empty list
     * goes on to prepareDiagnoseBrandList.
     */
    private void requestQueryDiagnoseVersion(String data) {
        mDiagnoseResourceUpdatePresenter.timingQueryUpdate(data, mLifecycleOwner, new IDsDiagnoseResourceUpdateQueryCallback() {
            @Override
            public void checkResourceUpdateFailure(Throwable e) {
                callbackFinish();
            }

            @Override
            public void resourceUpdateInfo(List<VehicleData> list) {
                if (list != null && list.size() > 0) {
                    formatDiagnoseDownloadData(list);
                } else {
                    callbackFinish();
                }
            }
        });
    }

    private void formatDiagnoseDownloadData(List<VehicleData> list) {
        Executors.newSingleThreadExecutor().execute(() -> prepareDiagnoseBrandList(list));
    }

    /**
     * The batch for the current download round, holding at most MAX_DS_RESOURCE_DOWNLOAD_COUNT
     * entries; it is rebuilt by prepareDiagnoseBrandList or replaced with the contents of
     * alreadyDownloadList.
     */
    private List<DownloadVehicleData> diagnoseBrandList = new ArrayList<>();
    private ExecutorService mThreadPool;


    private void startDiagnoseDownload() {
        // Cleared before each round so the finish check counts only this batch's resources.
        downloadFinishList.clear();
        if (diagnoseBrandList != null) {
            mDiagnoseResourceUpdatePresenter.addTaskToDownload(mLifecycleOwner, diagnoseBrandList, this::onDiagnoseDownloadProgress);
        }else {
            Logger.d(TAG, "callbackFinish();");
            callbackFinish();
        }
    }


    /**
     * Every status is marked isNotUnzip = 1 before handling. Status 4 drops and ignores the
     * resource, then falls through so it still counts as done. Statuses 5 and 6 count as done.
     * Status 11 also stores the progress with brand and country copied from the matching vehicle,
     * and keeps that vehicle in alreadyDownloadList for the next automatic check.
     */
    private void onDiagnoseDownloadProgress(Progress progress) {
        Logger.d(TAG, "diagnoseDownload : progress status : " + progress.status + " tag : " + progress.tag + " 下载进度 : " + progress.fraction);
        Log.e(TAG, "country : " + progress.country + " , brand : " + progress.brand);
        progress.isNotUnzip = 1;
        switch (progress.status) {
            case Progress.ERROR:
                mThreadPool.execute(() -> ignoreFailedDiagnoseResource(progress));
                // falls through: the ignored resource also counts as finished
            case Progress.FINISH:
            case Progress.UNZIPPING:
                Logger.d(TAG, "Progress.FINISH ： " + progress.url);
                // Deduplicated by URL, so repeated events for one resource count as a single
                // completion.
                if (!downloadFinishList.contains(progress.url)) {
                    Logger.d(TAG, "downloadFinishList.add(progress.url):" + progress.url);
                    downloadFinishList.add(progress.url);
                }
                break;
            case Progress.DOWNLOAD_FINISH:
                Logger.d(TAG, "Progress.DOWNLOAD_FINISH ： " + progress.url);
                // Vehicles are matched by vehiclenum against the progress tag; brand and country
                // are copied in before saving so the stored progress carries them.
                for (int i = 0; i < diagnoseBrandList.size(); i++) {
                    VehicleData vehicle = diagnoseBrandList.get(i);
                    if (vehicle.getVehiclenum().equals(progress.tag)) {
                        progress.brand = vehicle.getEnBrand();
                        progress.country = vehicle.getEnCountry();
                        if (!alreadyDownloadList.contains(vehicle)) {
                            alreadyDownloadList.add(diagnoseBrandList.get(i));
                        }
                    }
                }
                // filterDownloadFinishResource later matches this saved progress by tag, so the
                // vehicle is skipped in future rounds.
                DsDownloadResourceDB.saveDsDownloadProgress(progress);
                if (!downloadFinishList.contains(progress.url)) {
                    Logger.d(TAG, "downloadFinishList.add(progress.url):" + progress.url);
                    downloadFinishList.add(progress.url);
                }
                break;
            default:
                break;
        }
        Logger.d(TAG, "progress.url : " + progress.url);
        Logger.d(TAG, "downloadFinishList.size() : " + downloadFinishList.size());
        Logger.d(TAG, "diagnoseBrandList.size() : " + diagnoseBrandList.size());
        Logger.d(TAG, "mTotalCount : " + mTotalCount + " , mProgressCount : " + mProgressCount);
        // The round ends once the number of distinct done URLs reaches the batch size. For
        // example, with mTotalCount at 2 and a batch of 3, the third URL raises the total to 5,
        // and callbackFinish reports 5 of 5.
        if (downloadFinishList.size() >= diagnoseBrandList.size()) {
            mTotalCount += downloadFinishList.size();
            Logger.d(TAG, "callbackFinish();");
            callbackFinish();
        }
    }

    /**
     * Removes the download task and the stored resource record by tag, then saves an ignore record
     * keyed by the matching vehicle's brand and country, which filterDsIgnoreResource uses to skip
     * that vehicle.
     */
    private void ignoreFailedDiagnoseResource(Progress progress) {
        com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager.getInstance().removeDownloadTask(progress.tag);
        DsDownloadResourceDB.removeDsDiagnoseResourceInfoByTag(progress.tag);
        for (int i = 0; i < diagnoseBrandList.size(); i++) {
            VehicleData vehicle = diagnoseBrandList.get(i);
            if (vehicle.getVehiclenum().equals(progress.tag)) {
                DsDiagnoseResourceIgnoreInfo info = new DsDiagnoseResourceIgnoreInfo();
                info.setCountry(vehicle.getEnCountry());
                info.setBrand(vehicle.getEnBrand());
                info.setTag(vehicle.getMd5());
                info.setVersion(vehicle.getHardwareAppVersion());
                DsDownloadResourceDB.saveDsDiagnoseResourceIgnoreInfo(info);
            }
        }
    }

    /**
     * Sets progress equal to the total so the dialog shows completion. The progress message is
     * queued before the finish message, so the consumer sees the full bar before onFinish, and
     * handling the finish message clears isBusy.
     */
    private void callbackFinish() {
        Logger.d(TAG,"callbackFinish()");
        mProgressCount = mTotalCount;
        callbackProgress();
        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    private void callbackOnStart() {
        mHandler.sendEmptyMessage(CALLBACK_ON_START_MSG);
    }

    /**
     * Only when ignore records exist, each path whose brand matches a record is dropped, and a
     * non-matching path with an empty URL is saved as ignored and dropped. With records [B] and
     * paths [A with URL, B, C without URL], only A is left. The result goes back to the handler in
     * a Bundle under "vci_path_ignore".
     */
    private void filterIgnoredVciPaths(List<DiagnosePathInfo> paths) {
        ArrayList<DiagnosePathInfo> normalList = new ArrayList<>();
        if (paths != null && paths.size() > 0) {
            List<RouteVersionIgnoreInfo> list = VciDBManager.getRouteVersionIgnoreInfos();
            if (list != null && list.size() > 0) {
                for (RouteVersionIgnoreInfo info : list) {
                    Iterator<DiagnosePathInfo> iterator = paths.iterator();
                    while (iterator.hasNext()) {
                        DiagnosePathInfo p = iterator.next();
                        if (TextUtils.equals(info.getBrand(), p.getBrand())) {
                            iterator.remove();
                        } else if (TextUtils.isEmpty(p.getUrl())) {
                            RouteVersionIgnoreInfo r = new RouteVersionIgnoreInfo();
                            r.setCountry(p.getCountry());
                            r.setBrand(p.getBrand());
                            r.setUpdateTime(System.currentTimeMillis());
                            r.setVersion(p.getVersion());
                            r.setUrl(p.getUrl());
                            VciDBManager.saveRouteVersionIgnoreInfo(r);
                            iterator.remove();
                        }
                    }
                }
            }
            normalList.addAll(paths);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("vci_path_ignore", normalList);
        Message message = mHandler.obtainMessage();
        message.what = FINISH_CHECK_VCI_PATH_IGNORE_UPDATE_INFO;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Dispatches each stage code to the matching manager method; mRef is read once in the
     * constructor.
     */
    private static class UpdateHandler extends WeakRefHandler<DsUpgradeManager> {

        private final DsUpgradeManager mRef;

        UpdateHandler(DsUpgradeManager reference) {
            super(reference);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the two REQUEST_* messages carry a String in obj; for every other message obj
            // is null, so the cast yields null.
            String data = (String) msg.obj;
            switch (msg.what) {
                case CALLBACK_ON_START_MSG:
                    break;
                case CALLBACK_FINISH_MSG:
                    if (mRef.mCallback != null) {
                        mRef.mCallback.onFinish();
                    }
                    // Cleared after mCallback.onFinish returns, so a startCheck called from inside
                    // onFinish still sees the check as busy.
                    isBusy = false;
                    break;
                case CALLBACK_UPDATE_INFO_MSG:
                    break;
                case CALLBACK_PROGRESS_MSG:
                    if (mRef.mCallback != null) {
                        mRef.mCallback.progress(mRef.mProgressCount, mRef.mTotalCount);
                    }
                    break;
                case CALLBACK_ERROR_MSG:
                    break;
                case GET_VCI_PATH_VERSION:
                    mRef.getVciPathVersion();
                    break;
                case FINISH_CHECK_VCI_PATH_IGNORE_UPDATE_INFO:
                    Bundle bundle = msg.peekData();
                    List<DiagnosePathInfo> paths = bundle.getParcelableArrayList("vci_path_ignore");
                    // An automatic run downloads the remaining paths. A manual run only adds their
                    // count to mTotalCount. In both cases, and when no paths remain, the next
                    // stage is brand-from-VIN.
                    if (mRef.mVciUpdateManager != null && mRef.mAutoUpgrade && paths != null && paths.size() > 0) {
                        mRef.startDownloadVciPath(paths);
                    } else {
                        if (mRef.mVciUpdateManager != null && paths != null && paths.size() > 0) {
                            mRef.mTotalCount += paths.size();
                            sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
                        }else {
                            sendEmptyMessage(CHECK_BRAND_FROM_VIN_UPDATE);
                        }
                    }
                    break;
                case REQUEST_VCI_PATH_NEW_VERSION:
                    mRef.requestVciPathVersion(data);
                    break;
                case CHECK_BRAND_FROM_VIN_UPDATE:
                    mRef.checkBrandFromVinUpdate();
                    break;
                case CHECK_NET_GET_DIAGNOSE_VERSION:
                    mRef.getDiagnoseVersion();
                    break;
                case REQUEST_DIAGNOSE_NEW_VERSION:
                    mRef.requestQueryDiagnoseVersion(data);
                    break;
                case START_DOWNLOAD_DIAGNOSE_DATA:
                    mRef.startDiagnoseDownload();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * For each vehicle, a stored progress whose fileVersion is older than maxver is deleted
     * together with its task; otherwise it is attached so the download can resume. Ignored and
     * already finished vehicles are skipped, and the loop stops at three. From five vehicles, one
     * ignored and one finished, the first three of the rest are queued. An empty result ends the
     * run.
     */
    private void prepareDiagnoseBrandList(List<VehicleData> vehicleList) {
        if (vehicleList != null && vehicleList.size() > 0) {
            diagnoseBrandList.clear();
            List<DsDiagnoseResourceIgnoreInfo> ignoreList = DsDownloadResourceDB.getDsDiagnoseResourceInfoIgnoreList();
            List<Progress> finishList = DsDownloadResourceDB.getDsDownloadProgressList();
            OkHttpDownloadDB downloadDb = OkHttpDownloadDB.getInstance();
            OkHttpDownloadManager okInstance = OkHttpDownloadManager.getInstance();
            for (VehicleData vehicle : vehicleList) {
                DownloadVehicleData downloadVehicleData = new DownloadVehicleData(vehicle);
                Progress progress = downloadDb.get(vehicle.getVehiclenum());
                if (progress != null) {
                    if (VersionUtil.isOlderThan(progress.fileVersion, vehicle.getMaxver())) {
                        downloadDb.delete(vehicle.getVehiclenum());
                        okInstance.removeDownloadTask(vehicle.getVehiclenum());
                    } else {
                        downloadVehicleData.setProgress(progress);
                    }
                }
                if (filterDsIgnoreResource(ignoreList, downloadVehicleData)) {
                    continue;
                }
                if (filterDownloadFinishResource(finishList, downloadVehicleData)) {
                    continue;
                }
                diagnoseBrandList.add(downloadVehicleData);
                if (diagnoseBrandList.size() == MAX_DS_RESOURCE_DOWNLOAD_COUNT) {
                    break;
                }
            }
            if (diagnoseBrandList.size() > 0) {
                mHandler.sendEmptyMessage(START_DOWNLOAD_DIAGNOSE_DATA);
            } else {
                callbackFinish();
            }
        } else {
            callbackFinish();
        }
    }

    /**
     * Returns true at the first ignore entry whose brand and country both equal the vehicle's.
     * Entries checked before that match which have an empty URL are saved again through
     * DsDownloadResourceDB.
     */
    private boolean filterDsIgnoreResource(List<DsDiagnoseResourceIgnoreInfo> dsDiagnoseResourceInfoIgnoreList, DownloadVehicleData vehicle) {
        boolean isContain = false;
        for (DsDiagnoseResourceIgnoreInfo dsDiagnoseResourceIgnoreInfo : dsDiagnoseResourceInfoIgnoreList) {
            if (TextUtils.equals(dsDiagnoseResourceIgnoreInfo.getBrand(), vehicle.getEnBrand())
                    && TextUtils.equals(dsDiagnoseResourceIgnoreInfo.getCountry(), vehicle.getEnCountry())) {
                isContain = true;
                break;
            } else if (TextUtils.isEmpty(dsDiagnoseResourceIgnoreInfo.getUrl())) {
                DsDiagnoseResourceIgnoreInfo info = new DsDiagnoseResourceIgnoreInfo();
                info.setCountry(dsDiagnoseResourceIgnoreInfo.getCountry());
                info.setBrand(dsDiagnoseResourceIgnoreInfo.getBrand());
                info.setTag(dsDiagnoseResourceIgnoreInfo.getTag());
                info.setVersion(dsDiagnoseResourceIgnoreInfo.getVersion());
                DsDownloadResourceDB.saveDsDiagnoseResourceIgnoreInfo(dsDiagnoseResourceIgnoreInfo);
            }
        }
        return isContain;
    }

    /**
     * Returns true when a saved progress has a tag equal to the vehicle's vehiclenum; a null or
     * empty list, or a null vehicle, gives false.
     */
    private boolean filterDownloadFinishResource(List<Progress> finishList, DownloadVehicleData vehicle) {
        boolean isContain = false;
        if (finishList != null && finishList.size() > 0 && vehicle != null) {
            for (Progress progress : finishList) {
                if (TextUtils.equals(progress.tag, vehicle.getVehiclenum())) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }
}
