/*
 * Runs the scan device's first-time initialization against the server and applies the
 * configuration it returns. startInit sends a signed device-initialize request from a thread pool;
 * a successful reply goes to handleInitRsp, which stores heartbeat intervals, upgrade alarms,
 * config strategies, the default Bluetooth VCI and the device serial, then sets
 * isPrepareDataFinish. confirmInit sends the confirmation only once both that flag and a push
 * serial from setPushSnAndConfirmInit are present, so whichever of the two arrives last triggers
 * it. QR code images from the reply are passed through mHandler to saveQrCodeInfo, which caches
 * them on disk and rewrites the stored list. Results reach the caller through
 * InitScanPresenterCallback.
 */
package com.jallalor.mds.sdk.scan.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.util3.DeviceInfoUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.HeartBeat;
import com.jallalor.mds.sdk.scan.bean.InitializeInfo;
import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.sdk.scan.bean.RegularReport;
import com.jallalor.mds.sdk.scan.bean.RspDsMaintainInitialize;
import com.jallalor.mds.sdk.scan.bean.StrategyPushInfo;
import com.jallalor.mds.sdk.scan.bean.UpgradeTimer;
import com.jallalor.mds.sdk.scan.presenter.CommitHeartbeatPresenter;
import com.jallalor.mds.sdk.scan.receiver.ResourceUpdateReceiver;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.AlarmManagerUtil;
import com.jallalor.mds.sdk.vin.FileUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.RandomUtils;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.jallalor.mds.sdk.vin.bean.ResultCode;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InitScanPresenter {
    /**
     * Used by Glide to start image loads and by AlarmManagerUtil to set and cancel alarms.
     */
    private Context mContext;
    /**
     * Holds every persisted result of initialization, including the confirmed flag that makes
     * startInit a no-op once set.
     */
    private PreferenceStore mSharedFileUtils;
    /**
     * May be null; callbackError and callbackFinish check it before each call.
     */
    private InitScanPresenterCallback mCallback;
    /**
     * Set only through setPushSnAndConfirmInit; read by handleInitRsp so a serial that arrived
     * before the init reply is still used for the confirmation.
     */
    private String mPushSn;
    /**
     * Set true only at the end of a fully successful handleInitRsp; confirmInit returns early
     * while it is false.
     */
    private boolean isPrepareDataFinish =false;
    /**
     * Created when the presenter is constructed; saveBaseQrCode posts to it so that saveQrCodeInfo
     * runs on this handler's thread rather than on a pool thread.
     */
    private Handler mHandler = new InitHandler(this);
    /**
     * Sized to the processor count; both the network request in startInit and the parsing in
     * handleInitRsp run here.
     */
    private final ExecutorService mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public InitScanPresenter(Context context, PreferenceStore preferenceStore,
            InitScanPresenterCallback initPresenterCallback) {
        mContext = context;
        mSharedFileUtils = preferenceStore;
        mCallback = initPresenterCallback;
    }

    /**
     * Forwards a result code string to the caller; it can be reached from pool threads, as in
     * handleInitRsp, so the callback may run off the main thread.
     */
    private void callbackError(String errorCode){
        if(mCallback != null){
            mCallback.initError(errorCode);
        }
    }

    private void callbackFinish(){
        if(mCallback != null){
            mCallback.initFinish();
        }
    }

    /**
     * Turns a posted message back into a saveQrCodeInfo call on the presenter.
     */
    private static class InitHandler extends WeakRefHandler<InitScanPresenter>{
        private final InitScanPresenter mRef;

        public InitHandler(InitScanPresenter initSceneActivity) {
            super(initSceneActivity);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.peekData();
            // The key must match the one saveBaseQrCode writes; no callback is passed, so nobody
            // hears when caching ends.
            ArrayList<QrCodeInfo> list = bundle.getParcelableArrayList("ds_pay_qr_code_list");
            mRef.saveQrCodeInfo(list,null);
        }
    }

    /**
     * callBackFinish fires after each url-type entry's image is cached, so a list with several
     * such entries calls it several times; callBackError fires only for a null or empty list.
     */
    public interface QrCodesCallback{
        void callBackFinish();
        void callBackError();
    }

    /**
     * For each entry of type "url", Glide downloads the image asynchronously and the success
     * handler saves it under the QR_CODE download folder. It then copies it to a fixed vipqrcode
     * name, points the entry at that copy and stores the whole list as JSON. Entries of other
     * types are stored unchanged. Each URL must contain a '.', because its extension is taken from
     * the last one; without one, substring(-1) throws. A failed download never reaches
     * onResourceReady, so no callback fires for it.
     */
    public void saveQrCodeInfo(List<QrCodeInfo> qrCodeInfos, QrCodesCallback callback){
        if(qrCodeInfos != null && qrCodeInfos.size()>0){
            for(QrCodeInfo qrCodeInfo : qrCodeInfos){
                if(TextUtils.equals(qrCodeInfo.getType(),"url")){
                    String url = qrCodeInfo.getData();
                    //原始二维码图片缓存
                    String originFileName = MD5Utils.getMd5Hex(url.getBytes())+url.substring(url.lastIndexOf("."));
                    //二维码缓存
                    String vipQRCodeFileName = "vipqrcode"+url.substring(url.lastIndexOf("."));
                    //qrcode目录
                    String qrCodePath = StoragePaths.scanDownloadDir+File.separator+"QR_CODE"+File.separator;
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap();
                    requestBuilder.load(qrCodeInfo.getData());
                    requestBuilder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            //二维码原图缓存文件
                            String originCachePath = qrCodePath + originFileName;
                            //二维码缓存图片
                            String vipQRCodePath = qrCodePath + vipQRCodeFileName;
                            // The original is saved as PNG whatever the extension in its name.
                            boolean isSaveFinish = FileUtils2.saveBitmap(qrCodePath, originFileName, bitmap, Bitmap.CompressFormat.PNG);
                            // On a failed save the entry keeps its "url" type and remote address,
                            // but the copy below is still attempted.
                            if(isSaveFinish){
                                qrCodeInfo.setType("local");
                                // Points at the vipqrcode copy, not at the MD5-named original.
                                qrCodeInfo.setData(vipQRCodePath);
                            }
                            File vipQrCodeFile = new File(vipQRCodePath);
                            // Any earlier copy is deleted first so the copy below replaces it.
                            if (vipQrCodeFile.exists()) {
                                FileUtils.deleteFile(vipQRCodePath);
                            }
                            FileUtils2.copyFile(qrCodePath, originFileName, vipQRCodeFileName);
                            // Serializes the whole list each time, so while other downloads are
                            // pending their entries are still stored with their remote URLs.
                            String jsonStr = GsonUtils.toJsonStr(qrCodeInfos);
                            mSharedFileUtils.setQrCodeListJson(jsonStr);
                            if(callback != null){
                                callback.callBackFinish();
                            }
                        }
                    });
                }
            }
        }else{
            if(callback != null){
                callback.callBackError();
            }
        }
    }

    /**
     * Stores the serial before trying to confirm, so if the init data is not ready yet,
     * handleInitRsp can read it later and confirm then.
     */
    public void setPushSnAndConfirmInit(String pushSn){
        mPushSn = pushSn;
        confirmInit(pushSn);
    }

    private String getPushSn(){
        return mPushSn;
    }

    /**
     * Does nothing until both a non-empty push serial and prepared data exist. Since both
     * setPushSnAndConfirmInit and handleInitRsp call it, the confirm request goes out once the
     * later of the two has run.
     */
    private void confirmInit(String pushSn){
        if(TextUtils.isEmpty(pushSn) || !isPrepareDataFinish){
            return ;
        }
        VinUtils.dsMaintainConfirm(pushSn, new SimpleOkHttpCallback<BaseRsp>() {
            @Override
            public void onSuccess(Response response,BaseRsp rsp) {
                super.onSuccess(response,rsp);
                if(rsp != null && rsp.isSuccess()){
                    // Marks initialization confirmed before reporting success, so later startInit
                    // calls return at once.
                    mSharedFileUtils.setScanInitConfirm();
                    callbackFinish();
                    Logger.d("TAG","confirmInit success");
                }else{
                    // A null body maps to the response-data-wrong code; a non-success body passes
                    // the server's own result string through.
                    if(rsp == null){
                        callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                        Logger.d("TAG","confirmInit failure");
                    }else{
                        String result = rsp.getResult();
                        callbackError(result);
                    }
                }
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                Logger.d("TAG","confirmInit failure");
                callbackError(ResultCode.ERROR_REQUEST_WRONG.getResult());
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
                callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                Logger.d("TAG","confirmInit error");
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                Logger.d("TAG","confirmInit error");
            }
        });
    }

    /**
     * Skips everything when there is no preference store or initialization was already confirmed.
     * Otherwise it builds the request on a pool thread and sends the VCI serial, device info and
     * push token.
     */
    public void startInit(String pushToken){
        if(mSharedFileUtils == null || mSharedFileUtils.isScanInitConfirm()){
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String vciSn = DeviceInfo.getSn();
                    String deviceInfo = DeviceInfoUtils.getDeviceInfo(mContext,mSharedFileUtils);
                    // The plain text combines the device serial and device info in the form
                    // DEVICEINITIALIZE^serial_info.
                    String desJsonStr = String.format("DEVICEINITIALIZE^%s_%s", vciSn,deviceInfo);
                    String randomStr = RandomUtils.randomString(6);
                    long timeStamp = System.currentTimeMillis();
                    // The random string and timestamp go into the encryption key string and are
                    // also sent as separate request fields, along with the encrypted text.
                    String signMsg = String.format("JBTDSAPI^%s@%s", randomStr,timeStamp);
                    String encryptString = security.crypto.codec.util.DesUtils.encrypt(desJsonStr, signMsg, false);
                    VinUtils.dsMaintainInitialize(vciSn, deviceInfo, pushToken,
                            encryptString, randomStr, timeStamp,
                            new SimpleOkHttpCallback<RspDsMaintainInitialize>() {
                                @Override
                                public void onSuccess(Response response,
                                        RspDsMaintainInitialize rspDsMaintainInitialize) {
                                    super.onSuccess(response,rspDsMaintainInitialize);
                                    // Only a non-null, successful reply goes on to handleInitRsp;
                                    // the other outcomes each report one error code.
                                    if(rspDsMaintainInitialize != null && rspDsMaintainInitialize.isSuccess()){
                                        handleInitRsp(rspDsMaintainInitialize);
                                    }else{
                                        if(rspDsMaintainInitialize == null){
                                            callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                                        }else{
                                            String result = rspDsMaintainInitialize.getResult();
                                            callbackError(result);
                                        }
                                    }
                                }

                                @Override
                                public void onRequestFailure(Request request, IOException e) {
                                    super.onRequestFailure(request, e);
                                    callbackError(ResultCode.ERROR_REQUEST_WRONG.getResult());
                                }

                                @Override
                                public void onTokenError(Response response, int code) {
                                    super.onTokenError(response, code);
                                    callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                                }

                                @Override
                                public void onError(Response response, int code, Exception e) {
                                    super.onError(response, code, e);
                                    callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                                }
                            });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-checks the reply on a pool thread, then applies each part of it. Upgrade alarms are set
     * before the config-strategy check, so they are applied even when that check fails.
     */
    private void handleInitRsp(RspDsMaintainInitialize rspDsMaintainInitialize){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if(rspDsMaintainInitialize == null || rspDsMaintainInitialize.getData()==null){
                    callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                    return;
                }
                //处理data初始化数据
                InitializeInfo initializeInfo = rspDsMaintainInitialize.getData();
                String sn = initializeInfo.getSn();
                String vciSn = initializeInfo.getVciSn();
                String vciAddr = initializeInfo.getVciAddr();
                String vciAuthCode = initializeInfo.getVciAuthCode();
                List<HeartBeat> heartbeatStrategies = initializeInfo.getHeartbeatStrategies();
                List<UpgradeTimer> upgradeStrategies = initializeInfo.getUpgradeStrategies();
                settingUpgradeStrategies(upgradeStrategies);
                String strategyPush = initializeInfo.getConfigStrategies();
                // With no config strategies it reports an error and still caches QR codes, but
                // skips heartbeats, device binding and the serial. isPrepareDataFinish stays
                // false, so the confirmation is never sent.
                if(TextUtils.isEmpty(strategyPush)){
                    callbackError(ResultCode.ERROR_RESPONSE_DATA_WRONG.getResult());
                    saveBaseQrCode(initializeInfo);
                    return;
                }
                List<StrategyPushInfo> strategyIds = GsonUtils.jsonToArrayList(strategyPush,StrategyPushInfo.class);
                saveHeartbeatInfo(heartbeatStrategies);
                settingConfigStrategies(strategyIds);
                setConnectDefaultDevice(vciAddr,vciSn,vciAuthCode);
                settingDeviceSn(sn);
                mSharedFileUtils.setLoginUserName(sn);
                // Set only after every setting above is stored, then confirmInit is tried with any
                // serial that already arrived.
                isPrepareDataFinish = true;
                confirmInit(getPushSn());
                // QR caching runs after the confirm request is sent, so confirmation does not wait
                // for image downloads.
                saveBaseQrCode(initializeInfo);

            }
        });

    }

    /**
     * The cast assumes getQrcodes returns an ArrayList, which putParcelableArrayList requires. A
     * null list is passed through, and saveQrCodeInfo does nothing for it because its callback is
     * null.
     */
    private void saveBaseQrCode(InitializeInfo initializeInfo){
        ArrayList<QrCodeInfo> qrCodeInfoList = (ArrayList<QrCodeInfo>) initializeInfo.getQrcodes();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ds_pay_qr_code_list",qrCodeInfoList);
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Acts only when address, serial and auth code are all non-empty. It stores them as a one-item
     * default VCI list and configures the shared BluetoothConnector with them.
     */
    private void setConnectDefaultDevice(String vciAddr, String vciSn, String vciAuthCode) {
        if(!TextUtils.isEmpty(vciAddr) && !TextUtils.isEmpty(vciSn) && !TextUtils.isEmpty(vciAuthCode)){
            List<BandVci> bandVcis = new ArrayList<>();
            BandVci bandVci = new BandVci();
            bandVci.setBluetoothadd(vciAddr);
            bandVci.setIsdefault(1);
            bandVci.setVcisn(vciSn);
            bandVci.setPairingpwd(vciAuthCode);
            bandVcis.add(bandVci);
            String bandVciJsonStr = GsonUtils.toJsonStr(bandVcis);
            mSharedFileUtils.setUserVci(bandVciJsonStr);
            BluetoothConnector connector = BluetoothConnector.getInstance();
            // The connector gets the address in BluetoothUtils' format, while the stored JSON
            // keeps it as received.
            connector.setDeviceAddress(BluetoothUtils.formatAddress(vciAddr));
            connector.setPinCode(vciAuthCode);
            connector.setSerialNumber(vciSn);
            connector.setBandVcis(bandVcis);
            // When no link is up, it is marked disconnected and a reconnect is scheduled, so it
            // connects to the new device; a live connection is left as is.
            if(!connector.isConnected()){
                connector.setDisconnected(true);
                connector.scheduleReconnect();
            }
        }

    }

    /**
     * Stores the serial, also publishes it in AppConfig for process-wide use, and clears
     * TokenInterceptor's token.
     */
    private void settingDeviceSn(String sn) {
        mSharedFileUtils.setScanDeviceSn(sn);
        AppConfig.currentVciSn = sn;
        TokenInterceptor.setToken(null);
    }

    /**
     * 设置更新策略闹钟
     */
    private void settingUpgradeAlarm(@NonNull UpgradeTimer upgradeTimer, int requestCodeIncrease){
        // Each frequency value is passed as the weekday argument of a weekly alarm.
        List<Integer> dates = upgradeTimer.getFrequency();
        String timeString = upgradeTimer.getTime();
        //从字符串中解析几点几分
        int hour = 0;
        int minute = 0;
        String[] strings;
        // Expects "H:M"; any other shape leaves 00:00, and a non-numeric part makes
        // Integer.valueOf throw NumberFormatException.
        if(timeString != null && (strings = timeString.split(":")).length == 2){
            hour = Integer.valueOf(strings[0]);
            minute = Integer.valueOf(strings[1]);
        }
        Logger.d("TAG","重置策略闹钟");
        // Cancels request codes base through base+6 before setting any, so alarms from an earlier
        // setup with up to seven days are cleared.
        for(int i=0;i<7;i++){
            AlarmManagerUtil.cancelAlarm(mContext, "com.jallalor.check.resource.update"
                ,requestCodeIncrease+i);
        }
        if(dates != null && dates.size()>0){
            // State 1 enables the strategy; any other state leaves only the cancellation in
            // effect.
            if(upgradeTimer.getState() == 1){
                Logger.d("TAG","设置策略闹钟");
                // One alarm per listed day, each with code base+i. E.g. base 100, frequency
                // [1,3,5] and time "08:30" give codes 100, 101 and 102, all at 08:30.
                for(int i=0;i<dates.size();i++){
                    AlarmManagerUtil.setAlarm(mContext, "com.jallalor.check.resource.update"
                            , AlarmManagerUtil.Flag.WEEK,hour,minute
                            , dates.get(i), requestCodeIncrease + i, "",0);
                }
            }
        }
    }

    /**
     * 更新心跳信息，用于开启、关闭策略，设置时间间隔
     */
    public synchronized void saveHeartbeatInfo(List<HeartBeat> heartbeatStrategies) {
        // Null entries and unknown data types are skipped. For the four interval types, state 0
        // stores -1 in place of the interval; the DS-state type stores a boolean instead.
        if(heartbeatStrategies != null && heartbeatStrategies.size()>0){
            for(HeartBeat heartBeat : heartbeatStrategies){
                if(heartBeat == null){
                    continue;
                }
                int dataType = heartBeat.getDataType();
                int timeInterval = heartBeat.getTimeInterval();
                int state = heartBeat.getState();
                switch (dataType){
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_GPS:
                        if(state == 0){
                            mSharedFileUtils.setDsGpsCheckDuring(-1);
                        }else {
                            mSharedFileUtils.setDsGpsCheckDuring(timeInterval);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_DETECTION_STATE:
                        if(state == 0){
                            mSharedFileUtils.setDetectionStateCheckDuring(-1);
                        }else {
                            mSharedFileUtils.setDetectionStateCheckDuring(timeInterval);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_RUNNING_TIME:
                        if(state == 0){
                            mSharedFileUtils.setRunningTimeCheckDuring(-1);
                        }else {
                            mSharedFileUtils.setRunningTimeCheckDuring(timeInterval);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_APP_VERSION:
                        if(state == 0){
                            mSharedFileUtils.setHeartbeatDsAppDuring(-1);
                        }else {
                            mSharedFileUtils.setHeartbeatDsAppDuring(timeInterval);
                        }
                        break;
                    case CommitHeartbeatPresenter.HEARTBEAT_TYPE_DS_STATE:
                        if(state == 0){
                            mSharedFileUtils.setHeartBeatDsState(false);
                        }else {
                            mSharedFileUtils.setHeartBeatDsState(true);
                        }
                        break;
                }

            }
        }
    }

    /**
     * 重置更新策略闹钟
     */
    public synchronized void settingUpgradeStrategies(List<UpgradeTimer> upgradeTimers) {
        // The type chooses the base request code, so each upgrade kind keeps its own block of
        // alarm codes. Unknown types are ignored, and a null entry ends the loop, leaving later
        // entries unprocessed.
        if(upgradeTimers != null && upgradeTimers.size()>0){
            for(UpgradeTimer upgradeTimer : upgradeTimers) {
                if (upgradeTimer == null) {
                    return;
                }
                int upgradeType = upgradeTimer.getType();
                //按策略类型使用不同的闹钟请求码基数
                switch (upgradeType) {
                    case 0:
                        settingUpgradeAlarm(upgradeTimer, ResourceUpdateReceiver.ID_DS_APK_UPDATE);
                        break;
                    case 1:
                        settingUpgradeAlarm(upgradeTimer, ResourceUpdateReceiver.ID_DS_VCI_FIRMWARE_UPDATE);
                        break;
                    case 2:
                        settingUpgradeAlarm(upgradeTimer, ResourceUpdateReceiver.ID_DS_VIN_PATH_DB_UPDATE);
                        break;
                    case 3:
                        settingUpgradeAlarm(upgradeTimer, ResourceUpdateReceiver.ID_DS_VIN_EXTEND_DB_UPDATE);
                        break;
                    case 4:
                        settingUpgradeAlarm(upgradeTimer, ResourceUpdateReceiver.ID_DS_DIAGNOSE_RESOURCE_UPDATE);
                        break;

                }
            }
    }
    }

    /**
     * 配置和策略信息
     */
    public void settingConfigStrategies(List<StrategyPushInfo> strategyPushInfos) {
        // State 0 resets a type: REGULARREPORT to 0 and REMIND to null. Any other state applies
        // the JSON content, and entries with empty content are skipped. Unrecognized types are
        // ignored in both branches.
        if(strategyPushInfos != null && strategyPushInfos.size()>0){
            for(StrategyPushInfo strategyPushInfo : strategyPushInfos){
                if(strategyPushInfo == null || TextUtils.isEmpty(strategyPushInfo.getType())){
                    continue;
                }
                if(strategyPushInfo.getState() == 0){
                    String type = strategyPushInfo.getType();
                    switch (type){
                        case "REGULARREPORT"://定时上报
                            mSharedFileUtils.setRegularReport(0);
                            break;
                        case "REMIND"://提醒工作
                            mSharedFileUtils.setBusinessInfo(null);
                            break;
                    }
                }else{
                    String command = strategyPushInfo.getType();
                    String info = strategyPushInfo.getContent();
                    if(TextUtils.isEmpty(command) || TextUtils.isEmpty(info)){
                        continue;
                    }
                    switch (command){
                        case "REGULARREPORT"://定时上报
                            RegularReport regularReport = GsonUtils.fromJson(info,RegularReport.class);
                            if(regularReport != null){
                                // The report time from the content is stored cast to int.
                                mSharedFileUtils.setRegularReport((int) regularReport.getTime());
                            }
                            break;
                        case "REMIND"://提醒工作
                            // The raw content string is stored as-is, with no parsing.
                            mSharedFileUtils.setBusinessInfo(info);
                            break;
                    }
                }

            }
        }
    }
}
