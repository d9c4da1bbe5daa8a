/*
 * Fetches the current ad orders from the advert platform and works out which ad images are not yet
 * on disk. It downloads the missing ones, at most three at a time, then saves them to the order
 * database and moves the files into the image directory. Control runs from startCheckFromPlatform
 * to handleCheckResult, which runs on a background executor, and then to createDownloadTask. From
 * there a handler message starts startDownloadFromTask and download, and each finished download
 * starts the next queued one. When no download is running or queued, saveDownloadOrder copies the
 * files and sends the finish message. The task lists and mViewOrders are shared by all these
 * steps, and progress, errors and completion reach the listener, with stage codes also posted on
 * EventBus.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.DsGPSInfo;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.bean.AdvertiseOrderInfo;
import com.jallalor.mds.sdk.vin.bean.RspQueryViewOrder;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;
import com.rxjava.rxlife.RxLife;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

public class AdvertiseUpdateManager {

    // Advertise update event codes
    public static final int START_UPDATE_ADVERTISE = 0X2001;
    /**
     * These public codes are posted through postProgressMsg as the what of an EventBus Message, so
     * subscribers can tell the update stages apart.
     */
    public static final int ADVERTISE_UPDATE_FINISH = 0X2003;
    public static final int CHECK_ADVERTISE_UPDATE = 0X2004;
    public static final int START_COPY_ADVERTISE = 0X2002;
    /**
     * Maximum number of downloads running at the same time
     */
    public static final int MAX_TASK_COUNT = 3;
    /**
     * Private codes that only travel through mHandler; they are separate from the public EventBus
     * codes above.
     */
    private static final int CALLBACK_FINISH_MSG = 0;
    private static final int CALLBACK_ERROR_MSG = 1;
    private static final int START_DOWNLOAD_MSG = 2;
    /**
     * Orders whose image was not found locally; filled by createDownloadTask and turned into
     * downloads by startDownloadFromTask.
     */
    private List<AdvertiseOrderInfo> needDownloadTask = new ArrayList<>();
    /**
     * Downloads held back because MAX_TASK_COUNT were already running; onDownloadTaskFinished
     * takes them out oldest first.
     */
    private List<RxDownloadInfo> waitTask = new ArrayList<>();
    /**
     * Downloads in flight; download compares its size with MAX_TASK_COUNT, and when it is empty
     * and waitTask is empty too, the batch is saved.
     */
    private List<RxDownloadInfo> downloadingTask = new ArrayList<>();
    /**
     * Orders whose download completed; only these are written to the database by
     * saveDownloadOrder.
     */
    private List<AdvertiseOrderInfo> mSuccessDownloadOrder = new ArrayList<>();
    /**
     * Latest order list parsed from the platform response; null or empty makes compareValidDbOrder
     * treat every stored order as still valid.
     */
    private ArrayList<AdvertiseOrderInfo> mViewOrders;
    private Handler mHandler = new ManagerHandler(this);
    private IAdvertiseUpdateListener mListener;
    private PreferenceStore mSharedFileUtils;
    /**
     * Snapshot of the image paths in adImageDir, taken at the start of each createDownloadTask and
     * read by matchLocalImageFile.
     */
    private ArrayList<String> mLoadLocalImageFile;
    private LifecycleOwner mLifecycleOwner;

    public AdvertiseUpdateManager(LifecycleOwner lifecycleOwner, PreferenceStore sharedFileUtils) {
        mLifecycleOwner = lifecycleOwner;
        mSharedFileUtils = sharedFileUtils;
    }

    /**
     * Only incomplete updates are reported here; the completed emission passes the filter in
     * download and goes to onDownloadSuccess, which sets FINISH instead of LOADING.
     */
    private void onDownloadProgress(RxDownloadInfo rxDownloadInfo, rxhttp.wrapper.entity.Progress downloadInfo) {
        if (!downloadInfo.isCompleted()) {
            rxDownloadInfo.status = Progress.LOADING;
            rxDownloadInfo.totalSize = downloadInfo.getTotalSize();
            Progress progress = rxDownloadInfo.changeProgress(rxDownloadInfo, downloadInfo.getCurrentSize());
            callbackProgress(progress);
        }
    }

    private void callbackError(Throwable throwable) {
        if (mListener != null) {
            mListener.onError(throwable);
        }
    }

    private void callbackFinish() {
        // The EventBus finish code is posted before the listener is told. This happens for an
        // empty order list, for an empty download list and after the copy step.
        postProgressMsg(ADVERTISE_UPDATE_FINISH);
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    private void callbackProgress(Progress progress) {
        if (mListener != null) {
            mListener.onProgress(progress);
        }
    }

    private boolean checkLocalAdDir() {
        File file = new File(StoragePaths.adImageDir);
        if (!file.exists()) {
            // The mkdirs result decides whether loadLocalImageFile scans the directory at all.
            return file.mkdirs();
        }
        return true;
    }

    private void checkLocalOrderValid() {
        List<AdvertiseOrderInfo> allOrderList = AdvertiseOrderDbManager.getAllOrderList();
        for (AdvertiseOrderInfo infoDbOrder : allOrderList) {
            // Remove stored orders that the platform no longer returns and that have no exposures left
            boolean match = compareValidDbOrder(infoDbOrder);
            // A stored order is removed only when it was not returned this time, its exposure
            // count is zero or less, and both file path and content are set. Example: an absent
            // order with exposureCount 2 is kept; with 0 its file and database row are removed.
            if (!match) {
                if (infoDbOrder == null || infoDbOrder.getExposureCount() > 0) {
                    continue;
                }
                if (infoDbOrder.getFilePath() == null || infoDbOrder.getContent() == null) {
                    continue;
                }
                String filePath = infoDbOrder.getFilePath();
                // The file is deleted only if its path resolves inside adImageDir, but the
                // database row is deleted by content either way.
                if (isInsideDir(StoragePaths.adImageDir, filePath)) {
                    FileUtils2.deleteFile(new File(filePath));
                }
                AdvertiseOrderDbManager.deleteOrderByContent(infoDbOrder.getContent());
            }
        }
    }

    /**
     * Returns true when there are no platform orders or one of them has the same content.
     */
    private boolean compareValidDbOrder(AdvertiseOrderInfo infoDbOrder) {
        // A missing or empty platform list counts as a match, so nothing is cleaned up when the
        // server returns no orders.
        if (mViewOrders == null || mViewOrders.size() <= 0) {
            return true;
        }
        boolean match = false;
        for (AdvertiseOrderInfo info : mViewOrders) {
            // Orders are matched on content, the download URL, not on name or file path.
            if (infoDbOrder == null || info == null || !TextUtils.equals(infoDbOrder.getContent(), info.getContent())) {
                continue;
            }
            match = true;
            break;
        }
        return match;
    }

    private void createDownloadTask() {
        // Both lists are reset for each check, so results from an earlier run are not saved again.
        needDownloadTask.clear();
        mSuccessDownloadOrder.clear();
        mLoadLocalImageFile = loadLocalImageFile();
        // Returns early through the finish message when there is nothing to fetch or no download
        // directory; the local file snapshot above is still refreshed.
        if (mViewOrders == null || mViewOrders.size() <= 0 || TextUtils.isEmpty(StoragePaths.adDownloadDir)) {
            mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
            return;
        }
        for (AdvertiseOrderInfo advertiseOrderInfo : mViewOrders) {
            if (advertiseOrderInfo != null && !TextUtils.isEmpty(advertiseOrderInfo.getContent())) {
                String url = advertiseOrderInfo.getContent();
                String fileType = ".png";
                int type = url.lastIndexOf(".");
                if (type >= 0) {
                    fileType = url.substring(type);
                }
                String fileName = advertiseOrderInfo.getName();
                // The final path and the temporary path use the same name and extension, because
                // saveDownloadOrder copies the download folder's files into the image folder under
                // their own names.
                String downloadPath = StoragePaths.adImageDir + fileName + fileType;
                String downloadDestPath = StoragePaths.adDownloadDir + fileName + fileType;
                // Orders whose name or extension would resolve outside either directory, for
                // example a name holding "../", are skipped entirely.
                if (!isInsideDir(StoragePaths.adImageDir, downloadPath)
                        || !isInsideDir(StoragePaths.adDownloadDir, downloadDestPath)) {
                    continue;
                }
                advertiseOrderInfo.setFileType(fileType);
                advertiseOrderInfo.setDownloadDestDir(downloadDestPath);
                advertiseOrderInfo.setFilePath(downloadPath);
                boolean match = matchLocalImageFile(advertiseOrderInfo);
                // Already present locally: only update the stored order
                if (match) {
                    // For an image already on disk, the stored order is found by file path and its
                    // exposure count is added to the new one. Example: stored 3 plus new 5 saves
                    // 8.
                    AdvertiseOrderInfo orderInfo = AdvertiseOrderDbManager.getOrderByFilePath(downloadPath);
                    if (orderInfo != null) {
                        advertiseOrderInfo.setExposureCount(orderInfo.getExposureCount() + advertiseOrderInfo.getExposureCount());
                    }
                    AdvertiseOrderDbManager.saveOrUpdateOrder(advertiseOrderInfo);
                } else {
                    needDownloadTask.add(advertiseOrderInfo);
                }
            }
        }
        // Stale-order cleanup runs after matched orders are saved and before any download starts.
        checkLocalOrderValid();
        // This runs on the executor thread, so downloads are started through the handler instead
        // of directly.
        mHandler.sendEmptyMessage(START_DOWNLOAD_MSG);
    }

    private static boolean isInsideDir(String dir, String path) {
        if (dir == null || path == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and links first. The prefix ending in a separator stops
            // "/ads2/x" from counting as inside "/ads". Any IOException counts as outside.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void onDownloadTaskFinished(RxDownloadInfo rxDownloadInfo) {
        // This runs from doFinally after success, error or dispose. It frees a slot and starts the
        // oldest queued task. When none is queued and none is running, it saves the batch.
        downloadingTask.remove(rxDownloadInfo);
        if (waitTask.size() > 0) {
            RxDownloadInfo remove = waitTask.remove(0);
            download(remove);
        } else {
            if (downloadingTask.size() == 0) {
                saveDownloadOrder();
            }
        }
    }

    private void onDownloadSuccess(RxDownloadInfo rxDownloadInfo, String filePath) {
        rxDownloadInfo.status = Progress.FINISH;
        // The origin info was set to the order in startDownloadFromTask, so the cast gives back
        // that order.
        mSuccessDownloadOrder.add((AdvertiseOrderInfo) rxDownloadInfo.getOriginInfo());
        callbackProgress(rxDownloadInfo);
    }

    @NonNull
    private String getGps() {
        String lon = "0";
        String lat = "0";
        // Returns "lat,lon" from the stored GPS JSON. Example: lat "31.2" and lon "121.5" give
        // "31.2,121.5". It returns "0,0" when there is no store, no JSON, or an empty coordinate.
        if (mSharedFileUtils != null) {
            String dsGPSInfoJsonStr = mSharedFileUtils.getDsGpsInfo();
            String gps = "0,0";
            if (!TextUtils.isEmpty(dsGPSInfoJsonStr)) {
                DsGPSInfo gpsInfo = GsonUtils.fromJson(dsGPSInfoJsonStr, DsGPSInfo.class);
                if (gpsInfo != null && !TextUtils.isEmpty(gpsInfo.getLat()) && !TextUtils.isEmpty(gpsInfo.getLon())) {
                    lon = gpsInfo.getLon();
                    lat = gpsInfo.getLat();
                    gps = lat + "," + lon;
                }
            }
            return gps;
        }
        return "0,0";
    }

    private boolean markDownloadFailed(RxDownloadInfo rxDownloadInfo, Throwable throwable, String s) {
        // The task is marked ERROR and reported through both the progress and error callbacks; the
        // result is true in every case.
        rxDownloadInfo.status = Progress.ERROR;
        callbackProgress(rxDownloadInfo);
        callbackError(throwable);
        Logger.d("TAG", "DownloadError : " + rxDownloadInfo.url);
        return true;
    }

    private void handleCheckResult(RspQueryViewOrder rspQueryViewOrder) {
        // Parsing and the file and database work run on a new single-thread executor, not on the
        // subscriber's thread. Empty data is sent back through the handler as an error.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (rspQueryViewOrder == null || TextUtils.isEmpty(rspQueryViewOrder.getData())) {
                    sendErrorMag(new Throwable("服务器返回数据为空"));
                } else {
                    mViewOrders = GsonUtils.jsonToArrayList(rspQueryViewOrder.getData(), AdvertiseOrderInfo.class);
                    createDownloadTask();
                }
            }
        });
    }

    /**
     * Returns the absolute paths of files that ImageFileFilter accepts. The list is empty when
     * adImageDir is unset, cannot be created or holds no such files.
     */
    private synchronized ArrayList<String> loadLocalImageFile() {
        ArrayList<String> pathTemp = new ArrayList<>();
        if (StoragePaths.adImageDir != null) {
            File advertiseFile = new File(StoragePaths.adImageDir);
            boolean haveAdDir = checkLocalAdDir();
            if (haveAdDir) {
                File[] files = advertiseFile.listFiles(new FileUtils2.ImageFileFilter());
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        pathTemp.add(path);
                    }
                }
            }
        }
        return pathTemp;
    }

    private boolean matchLocalImageFile(AdvertiseOrderInfo advertiseOrderInfo) {
        boolean match = false;
        if (mLoadLocalImageFile != null && advertiseOrderInfo != null) {
            for (String path : mLoadLocalImageFile) {
                // This is an exact string comparison, so a constructed path only matches if it is
                // written the way getAbsolutePath reports it.
                if (TextUtils.equals(path, advertiseOrderInfo.getFilePath())) {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    private void postProgressMsg(@AdUpdateProgressCode int code) {
        // Each stage sends a new Message with only what set on the default EventBus.
        Message message = new Message();
        message.what = code;
        EventBus.getDefault().post(message);
    }

    /**
     * This is a source-only marker for the codes passed to postProgressMsg and has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AdUpdateProgressCode {
    }

    /**
     * Stores the downloaded orders and moves the downloaded files into the image directory.
     */
    private void saveDownloadOrder() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // START_COPY_ADVERTISE is posted even when nothing was downloaded, and the finish
                // message is sent at the end in every case.
                postProgressMsg(START_COPY_ADVERTISE);
                if (mSuccessDownloadOrder.size() > 0 && mViewOrders != null && mViewOrders.size() > 0) {
                    // Orders are saved before the files move. The copy and the removal of
                    // adDownloadDir happen only when that folder holds files.
                    AdvertiseOrderDbManager.saveOrderList(mSuccessDownloadOrder);
                    if (FileUtils.checkDirHasFile(StoragePaths.adDownloadDir)) {
                        FileUtils.copyFolderFilesToNewFolder(StoragePaths.adDownloadDir, StoragePaths.adImageDir);
                        FileUtils2.deleteDir(StoragePaths.adDownloadDir);
                        Logger.d("TAG", "Ad Download finish");
                    }
                }
                mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
            }
        });
    }

    private void sendErrorMag(Throwable throwable) {
        // Errors found on the executor go through the handler, so the listener receives them on
        // the handler's thread.
        Message message = mHandler.obtainMessage();
        message.what = CALLBACK_ERROR_MSG;
        message.obj = throwable;
        mHandler.sendMessage(message);
    }

    private void startDownloadFromTask() {
        // An empty download list finishes straight away. Otherwise each order becomes a task whose
        // filePath is the temporary path in adDownloadDir.
        if (needDownloadTask == null || needDownloadTask.size() <= 0) {
            callbackFinish();
            return;
        }
        for (AdvertiseOrderInfo advertiseOrderInfo : needDownloadTask) {
            RxDownloadInfo<AdvertiseOrderInfo> downloadInfo = new RxDownloadInfo<>();
            downloadInfo.setUrl(advertiseOrderInfo.getContent());
            downloadInfo.folder = StoragePaths.adDownloadDir;
            downloadInfo.fileName = advertiseOrderInfo.getName();
            downloadInfo.filePath = advertiseOrderInfo.getDownloadDestDir();
            downloadInfo.status = Progress.NONE;
            downloadInfo.setOriginInfo(advertiseOrderInfo);
            download(downloadInfo);
        }
    }

    /**
     * Starts the download, or queues it when too many downloads are running.
     */
    public void download(RxDownloadInfo<AdvertiseOrderInfo> downloadInfo) {
        // The slot check comes before validation, so a queued task is checked only when it is
        // taken from waitTask.
        if (downloadingTask.size() >= MAX_TASK_COUNT) {
            downloadInfo.status = Progress.WAITING;
            waitTask.add(downloadInfo);
            return;
        }
        String filePath = downloadInfo.filePath;
        // Without a path or URL the task returns here without being added to downloadingTask.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(downloadInfo.getUrl())) {
            return;
        }

        File file = new File(filePath);
        // The length of any partial file, or 0 when there is none, is sent as the Range start so a
        // download can resume.
        long length = file.length();
        RxHttp request = RxHttp.get(downloadInfo.getUrl());
        request.setAssemblyEnabled(false);
        request.setRangeHeader(length);

        // Progress is handled on the main thread, and only the completed emission reaches
        // onDownloadSuccess. doFinally frees the slot, RxLife ties the subscription to the
        // lifecycle owner, and errors go to AdvertiseUpdateErrorHandler with this task.
        io.reactivex.disposables.Disposable disposable = request.asDownloadProgress(filePath, length)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(progress -> onDownloadProgress(downloadInfo, progress))
                .filter(rxhttp.wrapper.entity.Progress::isCompleted)
                .map(progress -> progress.getResult())
                .doFinally(() -> onDownloadTaskFinished(downloadInfo))
                .as(RxLife.as(mLifecycleOwner))
                .subscribe(s -> onDownloadSuccess(downloadInfo, s), new AdvertiseUpdateErrorHandler(this, downloadInfo));

        downloadInfo.status = Progress.LOADING;
        callbackProgress(downloadInfo);
        // The task is counted as running only after its subscription is set up.
        downloadingTask.add(downloadInfo);
        downloadInfo.setDisposable(disposable);
    }

    public boolean onDownloadError(RxDownloadInfo rxDownloadInfo, Throwable throwable, String s) {
       return markDownloadFailed(rxDownloadInfo, throwable, s);
    }

    public void startCheckFromPlatform(IAdvertiseUpdateListener listener) {
        // The listener is stored first. The method then returns without any callback when no
        // preference store exists or the scan-init confirmation is unset.
        mListener = listener;
        boolean fourPermissionConfirm = false;
        if (mSharedFileUtils != null) {
            fourPermissionConfirm = mSharedFileUtils.isScanInitConfirm();
        }
        if (!fourPermissionConfirm) {
            return;
        }
        // The query sends the media, space and device numbers, "lat,lon" geo and the OS. The
        // response is handled on the main thread, and failures go straight to the listener.
        RxHttp request = RxHttp.get("/advert/platform/query");
        request.setDomainToAdvertIfAbsent();
        request.add("mediaNum", "YOUR_MEDIA_NUM");
        request.add("spaceNum", "YOUR_SPACE_NUM");
        request.add("deviceNum", DeviceInfo.getDeviceNum());
        request.add("geo", getGps());
        request.add("os", "Android");
        request.setAssemblyEnabled(false);
        request
                .asObject(RspQueryViewOrder.class)
                .as(RxLife.asOnMain(mLifecycleOwner))
                .subscribe(this::handleCheckResult, this::callbackError);
    }

    /**
     * The manager is reached through WeakRefHandler; mRef is read once in the constructor. The
     * handler runs the three private codes on its own thread.
     */
    private static class ManagerHandler extends WeakRefHandler<AdvertiseUpdateManager> {

        private final AdvertiseUpdateManager mRef;

        ManagerHandler(AdvertiseUpdateManager srcObject) {
            super(srcObject);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLBACK_FINISH_MSG:
                    mRef.callbackFinish();
                    break;
                case START_DOWNLOAD_MSG:
                    mRef.startDownloadFromTask();
                    break;
                case CALLBACK_ERROR_MSG:
                    Throwable throwable = (Throwable) msg.obj;
                    mRef.callbackError(throwable);
                    break;
                default:
                    break;
            }
        }
    }
}
