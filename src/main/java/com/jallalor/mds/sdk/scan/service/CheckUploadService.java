/*
 * Keeps a local cache of scan reports and uploads them to a server one file at a time. On the
 * write side, saveReport drops reports without activation info, fills in missing GPS through an
 * asynchronous location request whose result comes back through UploadHandler, and serializes the
 * report on the thread pool into the cache. On the upload side, the CHECK_UPLOAD alarm broadcast
 * reaches UploadReceiver, which queues uploadCachedReport on the pool; the presenter's success or
 * error callback then deletes the uploaded file. A successful upload queues the next check
 * straight away. Clients reach the instance through CheckUploadBinder and set the project folder,
 * project name and preference store after binding.
 */
package com.jallalor.mds.sdk.scan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.common.util.log.LogUtil;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.location.CoordinateUtils;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.presenter.CacheUploadData;
import com.jallalor.mds.sdk.scan.presenter.ICacheUploadData;
import com.jallalor.mds.sdk.scan.presenter.IUploadReportCallback;
import com.jallalor.mds.sdk.scan.presenter.UploadReportPresenter;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.AlarmManagerUtil;
import com.jallalor.mds.sdk.vin.FileUtils;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 检测上传结果到服务器
 */
public class CheckUploadService extends Service implements IUploadReportCallback{

    /**
     * The cached file now being uploaded, set by uploadCachedReport and cleared once a callback
     * deletes it; the callbacks act on whatever file this holds.
     */
    private File mReportFile;
    /**
     * Action used both for the alarm passed to AlarmManagerUtil and for the receiver's
     * IntentFilter, so the two must stay equal.
     */
    public static final String CHECK_UPLOAD = "com.jallalor.diagnosis.check.upload";
    /**
     * Interval value given to AlarmManagerUtil together with Flag.MINUTE.
     */
    private static final int FLAG_OF_DURING_TIME = 1;
    /**
     * Alarm id passed to AlarmManagerUtil; ResourceUpdateService uses 2.
     */
    private static final int RECEIVER_ID = 1;
    private UploadReportPresenter mUploadReportPresenter;
    private UploadReceiver mReceiver = new UploadReceiver();
    private PreferenceStore mSharedFileUtils;
    /**
     * Built in onCreate and shut down in stopCheck; the isShutdown checks stop new save and check
     * tasks after the service is destroyed.
     */
    private ExecutorService mThreadPool;
    private ICacheUploadData mCacheUploadData;
    private String projectFolderName;
    private String mProjectName;
    private String buildFlave;
    private ScanResult mScanResult;
    /**
     * Handles the message sent once a location arrives and saves the report it carries.
     */
    private Handler mHandler = new UploadHandler(this);


    /**
     * Uploads at most one cached file per call, taking the first entry that listFiles returns, and
     * File.listFiles gives no fixed order. The outcome comes back through uploadReportFinish or
     * uploadReportError.
     */
    private void uploadCachedReport() {
        if(!NetWorkUtils.isNetworkAvailable())
            return;

        // For the IMS_SCAN project the upload also needs a preference store that confirms scan
        // init, and a store that was never set blocks it.
        if(TextUtils.equals("IMS_SCAN",getProjectName())){
            if(mSharedFileUtils == null || !mSharedFileUtils.isScanInitConfirm())
                return;
        }

        // The folder is created if missing, so a first run lists an empty folder and uploads
        // nothing.
        File folder = new File(mCacheUploadData.getUploadFilePath(projectFolderName));
        if(!folder.exists()){
            folder.mkdirs();
        }

        File[] files = folder.listFiles(new FileUtils2.FileNameFilter());

        //先处理本地是否有未上传的数据
        if(files != null && files.length > 0){
            // Remembered so that the presenter callbacks delete this exact file after the upload.
            mReportFile = files[0];
            String reportJson = mCacheUploadData.loadReport(mReportFile.getName());
            // If parsing throws, currentVciSn is left unchanged and the tokens are not cleared, but
            // the raw JSON is still uploaded below.
            try {
                ScanResult result = JSON.parseObject(reportJson, ScanResult.class);
                // The global VCI serial follows the report being sent, and both TokenInterceptor
                // classes then drop their cached tokens.
                AppConfig.currentVciSn = result.getVciSN();

                TokenInterceptor.clearToken();
                com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor.clearToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUploadReportPresenter.uploadReport(reportJson);
        }
    }

    public String getProjectFolderName() {
        return projectFolderName;
    }

    public String getProjectName() {
        return mProjectName;
    }

    /**
     * 位置信息加入由诊断报告，定位需要时间，这个方法没有同步，调用的地方要注意可能出现重复加入
     */
    private void addLocationToResult(final ScanResult result){
        // The listener writes GPS into result itself, so a later saveReport call does not take
        // this location.
        this.mScanResult = result;

        final LocationHelper mLocationTool = LocationHelper.getInstance(this);
        mLocationTool.requestLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                // The string puts index 1 before index 0: if convert returns {116.4, 39.9}, gps
                // becomes "39.9,116.4".
                double[] gpsBaiDu = CoordinateUtils.convert(lon,lat);

                String gpsString = gpsBaiDu[1] + "," + gpsBaiDu[0];

                result.setGps(gpsString);
                // Message 0 makes UploadHandler save result on the pool once it has a
                // location.
                mHandler.obtainMessage(0, result).sendToTarget();
                // Updates stop after the first fix, so each request adds one location and queues
                // one save.
                LocationHelper.getInstance(CheckUploadService.this).stopLocation();
            }
        });
    }

    /**
     * 保存检测上传的json到缓存
     */
    public synchronized void saveReport(ScanResult result){
        // Stored even when the report is then rejected for having no activation info.
        mScanResult = result;
        if (result != null) {
            if (result.getActivateInfoList() == null || result.getActivateInfoList().size() <= 0) {
                return;
            } else {
                // Only reports with at least one activation entry get this far and are marked with
                // finish type 1.
                result.setFinishType(1);

                // The VIN becomes "0" only when it both fails the check digit and is recognised as
                // a dummy; a dummy VIN with a valid check digit is kept.
                if(!VinUtils2.isValidCheckDigit(result.getVinCode()) && VinUtils2.isDummyVin(result.getVinCode())){
                    result.setVinCode("0");
                }

                // Without GPS the save is deferred until the location arrives; otherwise the
                // report is saved now (mScanResult is result here).
                if(TextUtils.isEmpty(result.getGps())){
                    addLocationToResult(result);
                }else{
                    saveReportJson(mScanResult);
                }
            }
        }
    }

    /**
     * Deletes the current file only when NetWorkUtils.isNetworkAvailable returns 0 and the file is
     * over 24 h (86,400,000 ms) old; a file modified 25 h ago (90,000,000 ms) qualifies. The field
     * is cleared only if the delete succeeds.
     */
    private void checkFileAvailability() {
        if(mReportFile != null &&
                NetWorkUtils.isNetworkAvailable(getBaseContext()) == 0 &&
                System.currentTimeMillis() - mReportFile.lastModified() > 24 * 60 * 60 * 1000L){
            if(FileUtils.deleteFile(mReportFile)){
                mReportFile = null;
            }
        }
    }

    /**
     * Values are forwarded because CacheUploadData is built in onCreate, while this field still
     * holds its default null.
     */
    public void setProjectFolderName(String folderName) {
        projectFolderName = folderName;
        if(mCacheUploadData != null){
            mCacheUploadData.setProjectFolderName(folderName);
        }
    }

    public void setProjectName(String name) {
        this.mProjectName = name;
        if(mCacheUploadData != null){
            mCacheUploadData.setProjectName(name);
        }
    }

    @Override
    public void startReportUpload() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new CheckUploadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCacheUploadData = new CacheUploadData(projectFolderName);
        mUploadReportPresenter = new UploadReportPresenter(this);
        // The pool has one thread per available processor and runs uploads, checks and JSON saves.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        // The alarm and its receiver are set up as soon as the service is created.
        startCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCheck();
    }

    public void setSharedFileUtils(PreferenceStore sharedFileUtils) {
        mSharedFileUtils = sharedFileUtils;
    }

    public void startCheck(){
        AlarmManagerUtil.setAlarm(getBaseContext(),
                CHECK_UPLOAD,
                AlarmManagerUtil.Flag.MINUTE,
                FLAG_OF_DURING_TIME,
                RECEIVER_ID,
                "定时上传数据",
                0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHECK_UPLOAD);

        registerReceiver(mReceiver, filter);
    }

    /**
     * Queues checkDiagnosisUploadData, which queues uploadCachedReport in turn, so a single check
     * uses two pool tasks.
     */
    public synchronized void startCheckState(){
        if(mThreadPool.isShutdown())
            return;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                checkDiagnosisUploadData();
            }
        });
    }

    /**
     * 在线程池中将结果转为JSON并保存到缓存
     */
    private synchronized void saveReportJson(final ScanResult result){
        // A null report or a shut-down pool means nothing is cached.
        if(result == null || mThreadPool.isShutdown())
            return ;

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // DisableCircularReferenceDetect makes fastjson write repeated objects in full
                    // instead of as "$ref" references.
                    String temp = JSON.toJSONString(result,
                            new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect});
                    // If serializing or saving throws, the trace is printed and this report is not
                    // cached.
                    mCacheUploadData.saveReport(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stopCheck(){
        mThreadPool.shutdown();
        unregisterReceiver(mReceiver);
    }

    private synchronized void checkDiagnosisUploadData() {
            mThreadPool.execute(() -> {
                uploadCachedReport();
            });
    }

    @Override
    public void uploadReportError(String msg, int resultCode) {
        // The 24 h stale check runs first. Result code UPLOAD_FAILURE_AND_DELETE_FILE (260) then
        // deletes the file whatever its age.
        // No new check is queued here, so the next file waits for the alarm.
        checkFileAvailability();
        //结果码为260时删除上传的文件
        if(resultCode == UploadReportPresenter.UPLOAD_FAILURE_AND_DELETE_FILE) {
            // If deleteFile throws, a quiet delete is tried; the field is cleared either way, so
            // the next check lists the folder again.
            try {
                FileUtils2.deleteFile(mReportFile);
            } catch (Exception e) {
                FileUtils2.deleteFileQuietly(mReportFile);
                e.printStackTrace();
            }
            mReportFile = null;
        }
    }

    @Override
    public void uploadReportFinish(RspDiagnoseUploadQuery data) {
        checkFileAvailability();
        if(mReportFile != null) {
            try {
                // A successful upload removes its file, using the same quiet fallback as the error
                // path.
                FileUtils2.deleteFile(mReportFile);
            } catch (Exception e) {
                FileUtils2.deleteFileQuietly(mReportFile);
                e.printStackTrace();
            }
            mReportFile = null;
        }
        // Queuing the next check right away uploads the remaining cached files one after another
        // instead of waiting for the alarm.
        startCheckState();
    }


    /**
     * Gives bound clients the service instance so they can call its setters and saveReport.
     */
    public class CheckUploadBinder extends Binder {

        public CheckUploadService getService(){
            return CheckUploadService.this;
        }
    }

    private static  class UploadHandler extends WeakRefHandler<CheckUploadService> {

        /**
         * Read once from getRef() when the handler is built and used for every message.
         */
        private final CheckUploadService mRef;

        public UploadHandler(CheckUploadService ref) {
            super(ref);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message saves the report carried in msg.obj.
            mRef.saveReportJson((ScanResult) msg.obj);
        }
    }

    /**
     * Calls the base AlarmReceiver first, then queues an upload check for each alarm broadcast.
     */
    public class UploadReceiver extends AlarmManagerUtil.AlarmReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);
            LogUtil.d("TAG", "CheckScanResultService... Upload ");
            startCheckState();
        }
    }
}
