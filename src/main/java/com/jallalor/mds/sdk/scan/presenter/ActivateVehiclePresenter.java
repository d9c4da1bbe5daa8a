/*
 * Drives a vehicle scan over an ordered list of ECU function paths, plus the related fault-code
 * clearing runs, as a chain of integer task codes posted to an inner handler. Each system is
 * activated through ActivateEcuPresenter, its function info is read through
 * ReadFunctionInfoPresenter, and then the system is quit; the quit result posts the next
 * activation. Results and failures from those presenters come back as callbacks that post the
 * following step. The handler records each step's code in mCurrentTask, which later callbacks
 * switch on, and holds back unflagged steps while a pause is requested. init() must run before any
 * step because it builds the child presenters and a fresh ScanResult, and completion work runs on
 * a background thread before the finish step is posted back through the handler.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.base.BasePresenter;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.DsStateContent;
import com.jallalor.mds.sdk.scan.bean.ModelCaptionInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.bean.VehicleInfoItem;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.PageStore;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.ScanPathCacheInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class ActivateVehiclePresenter extends BasePresenter
        implements IActivateVehiclePresenter {
    /**
     * Bundle key whose true value lets a message pass the pause check in ActivateHandler;
     * getSystemNotQuiteMessage, dialogClickGoOn and showListMsg set it, so steps inside a system
     * already entered keep running while a pause is pending.
     */
    private static final String SYSTEM_NOT_QUITE_MARK = "system_not_quite_mark";

    private IActivateVehicleCallback mCallback;

    private IActivateForReadSpeed mIReadSpeedCallback;

    /**
     * A new instance is created by each init(), so nothing from an earlier scan is reused; null
     * until the first init().
     */
    private ActivateEcuPresenter mActionEcuPresenter;
    private ReadFunctionInfoPresenter mReadFunctionInfoPresenter;

    /**
     * Root folder handed to every activation; init() fills a default under
     * StoragePaths.diagnosisProgramDir only while this is still null.
     */
    private String mBaseDiagnosisProgressPath;

    private UiShowData mUiShowData;
    private long mBeginTime;

    /**
     * Result being built for the current run; init() replaces it with an empty one whose VIN is
     * "0", and it is finally passed to the callback.
     */
    private ScanResult mScanResult;
    private MatchPathInfo mMatchPathInfo;

    /**
     * During a scan, collects one entry per system read successfully, plus failed systems when
     * topography is shown; during fault-code clearing it is the caller's list, indexed by
     * mCurrentFunctionPathIndex.
     */
    private List<ActivateInfo> mActivateInfoList;


    private ActivatePathList mFunctionPathList;
    /**
     * Paths activated in offline IMS_SECURE runs; in that flavor they replace the result's
     * function path list at completion.
     */
    private ActivatePathList mSecureCacheScanPath;

    /**
     * Shared cursor: indexes mFunctionPathList during a scan and mActivateInfoList during
     * fault-code clearing. activateEcu advances it after every call, so it already points at the
     * next path while the current one runs.
     */
    private int mCurrentFunctionPathIndex = 0;

    /**
     * Every task step, progress update and the finish step are posted through this handler.
     */
    private ActivateHandler mActivateHandler = new ActivateHandler(this);

    /**
     * Last task code dispatched by the handler, progress updates excepted; error, quit and dialog
     * callbacks switch on it, and setScanOnResume re-posts it.
     */
    private int mCurrentTask;

    /**
     * Path being activated or read; set by activateEcu and by the two fault-code activation
     * helpers.
     */
    private ActivateFunctionPath mFunctionPath;
    /** 判断扫描是否被暂停 */
    private boolean mScanOnPause = true, mScanPaused = true;

    /**
     * Offline cache rows for systems activated in this scan; cleared by init() and written to
     * VciDBManager at completion in IMS_SCAN.
     */
    private List<ScanPathCacheInfo> mScanPathCacheInfoList = new ArrayList<>();

    private boolean mIsShowTopography = false;
    /** 是否读取数据流 */
    private boolean mIsReadDataStream = false;
    /** 是否为OBD快扫 */
    private boolean isOBDFastTest = false;

    /**
     * Fault-code entry being processed in the clear flows; passed to clearDtc.
     */
    private ActivateInfo mActivateInfo;
    /**
     * Caption of the current path; used for the failed-system entry in topography and as the
     * caption of read results.
     */
    private String mCurrentPathCaption;

    private DiagnoseLogManager mDiagnoseLogManager;
    private PreferenceStore mSharedFileUtils;
    private String buildConfigFlavor;
    private boolean mIsOBDAPP;

    /**
     * Leaves mBaseDiagnosisProgressPath null, so init() uses the default folder.
     */
    public ActivateVehiclePresenter(Activity activity,
                                    IActivateVehicleCallback callback, String buildConfig_Flavor,
                                    DiagnoseLogManager diagnoseLogManager, PreferenceStore sharedFileUtils,
                                    boolean isOBDApp) {
        super(activity);
        mIsOBDAPP = isOBDApp;
        mCallback = callback;
        buildConfigFlavor = buildConfig_Flavor;
        mDiagnoseLogManager = diagnoseLogManager;
        mSharedFileUtils = sharedFileUtils;
    }

    /**
     * Leaves the log manager null unless setDiagnoseLogManager is called before init(), which
     * passes it to ActivateEcuPresenter.
     */
    public ActivateVehiclePresenter(Activity activity,
                                    IActivateVehicleCallback callback,
                                    String buildConfig_Flavor, PreferenceStore sharedFileUtils,
                                    boolean isOBDApp) {
        super(activity);
        mIsOBDAPP = isOBDApp;
        mCallback = callback;
        buildConfigFlavor = buildConfig_Flavor;
        mSharedFileUtils = sharedFileUtils;
    }

    public ActivateVehiclePresenter(Activity activity,
                                    IActivateVehicleCallback callback, String buildConfig_Flavor,
                                    DiagnoseLogManager diagnoseLogManager,
                                    String baseDiagnosisProgressPath, PreferenceStore sharedFileUtils,
                                    boolean isOBDApp) {
        super(activity);
        mIsOBDAPP = isOBDApp;
        mCallback = callback;
        buildConfigFlavor = buildConfig_Flavor;
        mDiagnoseLogManager = diagnoseLogManager;
        mSharedFileUtils = sharedFileUtils;
        // A null path keeps the default that init() fills in.
        if (baseDiagnosisProgressPath != null) {
            mBaseDiagnosisProgressPath = baseDiagnosisProgressPath;
        }
    }

    /**
     * Runs the task steps in message order. Every code other than 4107 is stored as the current
     * task first, even when the pause check then blocks it, which lets setScanOnResume replay the
     * blocked step.
     */
    private static class ActivateHandler
            extends WeakRefHandler<ActivateVehiclePresenter> {
        ActivateVehiclePresenter mRef = ref.get();

        ActivateHandler(ActivateVehiclePresenter ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            Bundle data = msg.peekData();

            if (what != 4107) {
                mRef.setCurrentTask(what);
            }

            boolean isSystemNotQuite = false;
            if (data != null) {
                // Only messages carrying a data bundle are checked, and every bundle built in this
                // class sets the flag to true.
                isSystemNotQuite = (boolean) data.get(SYSTEM_NOT_QUITE_MARK);
            }
            // A pause takes effect here, at the next unflagged step. The pause callback fires
            // once, because mScanPaused guards against repeats, and analysis is paused. Progress
            // updates and flagged messages are never held back.
            if (mRef.mScanOnPause && !isSystemNotQuite
                    && what != 4107) {
                if (!mRef.mScanPaused) {
                    mRef.callbackScanOnPause(mRef.mScanResult);
                    mRef.mScanPaused = true;
                }
                mRef.mAnalysePresenter.pause();
                return;
            }

            switch (what) {
                case 4106:// 进入选车界面
                    // Marks the scan paused before handing the current VIN, country and brand to
                    // the callback for manual vehicle selection.
                    mRef.setScanOnPause();
                    mRef.setScanOnPaused();
                    mRef.mCallback.chooseCarBrand(mRef.mScanResult.getVinCode(),
                            mRef.mScanResult.getCountry(),
                            mRef.mScanResult.getBrand());
                    break;


                /** activateFunctionPath **/
                case 4102:// 准备激活功能函数Task
                    // A new scan restarts from the first path; 4103 keeps the cursor, which
                    // activateEcu has already moved past the previous path.
                    mRef.mCurrentFunctionPathIndex = 0;
                    mRef.activateEcu();
                    break;
                case 4103:// 再次激活及重新激活Task
                    mRef.activateEcu();
                    break;

                /** readFunctionInfo **/
                case 4104:// 开始读取功能信息Task
                    mRef.showCurrentProgress("读取信息...", 1, -1);

                    // The IMS_SECURE flavor also limits the read to the current path's secure id
                    // list.
                    if (mRef.buildConfigFlavor.equals("IMS_SECURE")) {
                        mRef.mReadFunctionInfoPresenter.readAllFunctionInfo(
                                mRef.getCurrentTask(),
                                mRef.mUiShowData.getActivePath(),
                                mRef.mFunctionPath.getSecureIdList());
                    } else {
                        mRef.mReadFunctionInfoPresenter.readAllFunctionInfo(
                                mRef.getCurrentTask(),
                                mRef.mUiShowData.getActivePath());
                    }
                    break;
                case 4105:// 再次读取功能Task
                    mRef.mReadFunctionInfoPresenter
                            .readAllFunctionInfoAgain();
                    break;

                /** clearDTC **/
                case 4114:// 准备清理故障码Task
                    mRef.mReadFunctionInfoPresenter.clearDtc(
                            mRef.getCurrentTask(),
                            mRef.mUiShowData.getActivePath(),
                            mRef.mActivateInfo);
                    break;
                case 4115:// 再次清理故障码
                    // The action path travels in msg.obj, set by dialogClickGoOn or showListMsg.
                    String path = (String) msg.obj;
                    mRef.mReadFunctionInfoPresenter.clearDtcAgain(path);
                    break;
                case 4113:// 准备全部清理故障码Task
                    mRef.activateEcuToClearAllDtc();
                    break;
                case 4116:// 激活ECU并读取故障码
                    mRef.activateEcuToReadDtc();
                    break;

                case 4107:// 设置进度条
                    String text = (String) msg.obj;
                    int progress = msg.arg1;
                    int max = msg.arg2;

                    // A null text or a max of 0 drops the update. The (1, 0) call from
                    // executeEcuError and the 0/0 calls from executeProgress and clear-flow
                    // completion never reach the callback, while max values of -1 and -2 are
                    // passed through.
                    if (text != null && max != 0) {
                        mRef.mCallback.scanProgress(text, mRef.mScanResult, progress, max);
                    }
                    break;
                case 4120:// 扫描结束
                    // Arrives from onScanComplete after the background work, so scanFinish is
                    // called through the handler rather than on the executor thread.
                    mRef.callbackScanFinish();
                    break;
            }
        }
    }

    private void showCurrentProgress(String text, int progress, int maxProgress) {
        // Progress uses code 4107, which the handler exempts from current-task tracking and from
        // the pause check.
        Message msg = mActivateHandler.obtainMessage();
        msg.what = 4107;
        msg.obj = text;
        msg.arg1 = progress;
        msg.arg2 = maxProgress;
        mActivateHandler.sendMessage(msg);
    }


    /**
     * 系统超时重新激活结果
     */
    @Override
    public void notifyActiveResult(UiShowData uiShowData) {
        // Only data of type 14 is handled; any other type is ignored and no step is posted.
        if (uiShowData.getType() == 14) {
            List<String> list = uiShowData.getVectorValue();
            if (list != null && list.size() > 0) {
                if (list.get(0).equals("true")) {
                    Logger.d("TAG", "系统超时重新激活成功");
                    // A successful reactivation repeats the interrupted step after 150 ms: the
                    // fault-code clear (4115) when that was running, otherwise a fresh info read
                    // (4105). The message is flagged, so a pending pause does not stop it.
                    if (4114 == mCurrentTask) {
                        mActivateHandler.sendMessageDelayed(getSystemNotQuiteMessage(4115), 150);
                    } else {
                        mActivateHandler.sendMessageDelayed(getSystemNotQuiteMessage(4105), 150);
                    }
                } else {
                    Logger.d("TAG", "系统超时重新激活失败");
                    // A failed or empty reply marks the path failed and posts an unflagged 4103,
                    // which moves to the next path or is held by a pause.
                    mFunctionPath.setState(ActivateFunctionPath.STATE_ACTIVE_FAILED);
                    mActivateHandler.sendEmptyMessage(4103);
                }
            } else {
                Logger.d("TAG", "系统超时重新激活失败");
                mFunctionPath.setState(ActivateFunctionPath.STATE_ACTIVE_FAILED);
                mActivateHandler.sendEmptyMessage(4103);
            }
        }
    }

    /**
     * 激活失败
     */
    @Override
    public void executeEcuError(final int currentTask, final String errorMsg) {
        mAnalysePresenter.setDiagnosisView(null);
        Logger.d("TAG", "currentTask : " + currentTask + ", errorMsg : "
                + errorMsg);
        showCurrentProgress(errorMsg, 1, 0);
        // A dropped Bluetooth link pauses the scan instead of moving on.
        if (!BluetoothConnector.getInstance().isConnecting()) {// 连接断开
            callbackScanOnPause(mScanResult);
        } else {
            // Switches on mCurrentTask, the handler's last step, not on the currentTask argument;
            // only the default branch uses the argument.
            switch (mCurrentTask) {
                case 4102:
                case 4103:
                    // With topography shown, the failed system is still listed, carrying only its
                    // caption and path, so the topology can show it as unconfigured.
                    if (isIsShowTopography()) {// 如果需要显示车辆拓扑结构,则在拓扑结构中显示未配置的系统
                        ActivateInfo info = new ActivateInfo();
                        info.setCaption(mCurrentPathCaption);
                        info.setFunctionPath(mFunctionPath.getActionPath());
                        mActivateInfoList.add(info);
                        mScanResult.setActivateInfoList(mActivateInfoList);
                    }
                    // Moves on: 4103 activates the path the cursor already points to.
                    mFunctionPath.setState(ActivateFunctionPath.STATE_ACTIVE_FAILED);
                    mActivateHandler.sendEmptyMessage(4103);
                    break;
                case 4104:
                case 4105:
                    // A failed read is retried at once as a flagged 4105, so the same system is
                    // read again even while a pause is requested.
                    mActivateHandler.sendMessage(getSystemNotQuiteMessage(4105));
                    break;
                default:
                    handleExecuteEcuFailureResult(currentTask, errorMsg);
                    break;
            }
        }
    }

    /**
     * 激活成功
     */
    @Override
    public void executeEcuSuccess(int currentTask, Object result) {
        // Clears the analysis view, then continues the step chain according to the reported task.
        mAnalysePresenter.setDiagnosisView(null);
        handleExecuteEcuSuccessResult(currentTask, result);
    }

    /**
     * 显示执行进度消息
     */
    @Override
    public void executeProgress(int taskType, String message) {
        // Posted with max 0, which the 4107 handler drops.
        showCurrentProgress(message, 0, 0);
    }

    /**
     * 退出系统结果
     */
    @Override
    public void notiyQuitResult(int code) {
        handlerQuitFunctionResult(code);
    }

    @Override
    public void clearOneDtc(List<ActivateInfo> activateInfoList, int index) {
        // Activates only the entry at index, under task 4116; its success schedules the flagged
        // task 4117.
        init();
        mActivateInfoList = activateInfoList;
        mCurrentFunctionPathIndex = index;
        mActivateHandler.sendEmptyMessage(4116);
    }

    @Override
    public void clearAllDtc(List<ActivateInfo> activateInfoList) {
        init();
        mActivateInfoList = activateInfoList;
        // Walks the given entries from the first; activateEcuToClearAllDtc skips entries that have
        // no fault codes.
        mCurrentFunctionPathIndex = 0;
        mActivateHandler.sendEmptyMessage(4113);
    }

    /**
     * The deprecated entry points ignore their arguments and go straight to manual vehicle
     * selection after init().
     */
    @Deprecated
    @Override
    public void inputModelNumToStartScanFunction(ModelCaptionInfo info) {
        init();
        chooseCarBrand();
    }

    @Deprecated
    public void scanVehicleFunctionData(IActivateForReadSpeed callback) {
        init();
        chooseCarBrand();
    }

    @Deprecated
    @Override
    public void scanChooseCarBrandFunctionData(String countryName) {
        init();
        chooseCarBrand();
    }

    /**
     * 扫描汽车功能数据
     */
    @Deprecated
    @Override
    public void scanVehicleFunctionData() {
        init();
        chooseCarBrand();
    }

    /**
     * 根据激活路径列表扫描
     */
    @Override
    public void scanFromActivatePathList(ActivatePathList activatePathList, String vin) {
        if (activatePathList != null && activatePathList.size() > 0) {
            Logger.d("TAG", "scanFromActivatePathList size: "
                    + activatePathList.size() + "  , vin : " + vin);
            init();
            setFunctionPathList(activatePathList);
            // The list's own VIN is used only when it has 17 characters and a valid check digit;
            // otherwise the vin argument is used. For example, a 17-character list VIN with a bad
            // check digit yields the argument, and so does a null list VIN.
            if (mFunctionPathList.getVin() != null && mFunctionPathList.getVin().length() == 17) {
                String vinCode = VinUtils2.isValidCheckDigit(mFunctionPathList.getVin()) ? mFunctionPathList.getVin() : vin;
                mScanResult.setVinCode(vinCode);
            } else {
                mScanResult.setVinCode(vin);
            }

            // Reports the scan start to the heartbeat channel before the first step is posted.
            sendDsStateInfo(activatePathList, vin);

            mScanResult.setCountry(mFunctionPathList.getCountry());
            mScanResult.setBrand(mFunctionPathList.getBrand());
            mScanResult.addAllVehicleInfoItemInfo(mFunctionPathList
                    .getVehicleInfoItemList());
            // Posts the first step; the handler resets the cursor and activates path 0.
            mActivateHandler.sendEmptyMessage(4102);
        } else {
            // An empty or null list skips init(): the scan is marked paused and the current result
            // goes straight to callbackScanResult.
            setScanOnPause();
            setScanOnPaused();
            callbackScanResult();
        }
    }

    public void scanFromActivatePathList(ActivatePathList activatePathList) {
        // Without a VIN, "0" is used, the same placeholder that init() puts in the result.
        scanFromActivatePathList(activatePathList, "0");
    }

    /**
     * 设置功能路径列表
     *
     * @param activatePathList 功能路径列表
     */
    private void setFunctionPathList(ActivatePathList activatePathList) {
        mFunctionPathList = activatePathList;
    }

    @NonNull
    private Message getSystemNotQuiteMessage(int what) {
        // Messages built here skip the pause check in ActivateHandler.
        Message msg = mActivateHandler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean(SYSTEM_NOT_QUITE_MARK, true);
        msg.setData(bundle);
        return msg;
    }


    private void setScanDurationTime() {
        // Duration is measured from mBeginTime, set by init(). It is refreshed before each
        // activation and at completion, so the last call wins.
        mScanResult.setStartTime(mBeginTime);
        long duration = System.currentTimeMillis() - mBeginTime;
        mScanResult.setDuration(duration);
        Logger.d("TAG", "本次扫描耗时：" + duration);
    }

    /**
     * 标记扫描已暂停
     */
    private void setScanOnPaused() {
        Logger.d("TAG", "ScanOnPaused()");
        mScanPaused = true;
    }

    /**
     * 停止接收分析数据
     */
    public void stopAnalyse() {
        if (mAnalysePresenter != null) {
            mAnalysePresenter.stop();
        }
    }

    /**
     * Package-private; the handler calls it for every non-progress step.
     */
    void setCurrentTask(int currentTask) {
        this.mCurrentTask = currentTask;
    }

    private void setFunctionDigest(ActivateInfo info) {
        // Builds country/brand/action path/function path name, for example CN/X/A/B.
        // getCanonicalPath makes this absolute against the working directory and resolves . and ..
        // segments, and the MD5 hex of the cleaned path is then stored as the digest.
        String actionPath = mUiShowData.getFunctionPathName();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(mFunctionPath.getCountry());
        pathBuilder.append("/");
        pathBuilder.append(mFunctionPath.getBrand());

        pathBuilder.append("/");
        pathBuilder.append(mFunctionPath.getActionPath());
        pathBuilder.append("/");
        pathBuilder.append(actionPath);
        String digestPath = pathBuilder.toString();
        File digestPathFile = new File(digestPath);
        try {
            digestPath = digestPathFile.getCanonicalPath();
            digestPath = digestPath.replace("//", "/").replace("///", "/");
            // Removes one leading slash, or, when there is none, one trailing slash.
            if (digestPath.startsWith("/")) {
                digestPath = digestPath.substring(1, digestPath.length());
            } else if (digestPath.endsWith("/")) {
                digestPath = digestPath.substring(0, digestPath.length() - 1);
            }
            String digest = MD5Utils.getMd5Hex(digestPath.getBytes());
            info.setDigest(digest);
            Logger.d("TAG_file", "文件getCanonicalPath路径 : " + digestPath);
            Logger.d("TAG_file", "文件路径Md5值 ：" + digest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseVehicleInfo() {
        // Nothing to merge when no system was read.
        List<ActivateInfo> activateInfoList = mScanResult.getActivateInfoList();
        if (activateInfoList == null || activateInfoList.size() <= 0) {
            return;
        }

        HashMap<String, VehicleInfoItem> vehicleInfoItemMap = new HashMap<>();
        // The map ends up holding one winning item per vehicle info type, and each winner is
        // appended to the result.
        compareVehicleInfoCategory(activateInfoList, vehicleInfoItemMap);

        if (vehicleInfoItemMap.size() > 0) {
            for (String vehicleInfoType : vehicleInfoItemMap.keySet()) {
                VehicleInfoItem vehicleInfo = vehicleInfoItemMap.get(vehicleInfoType);
                mScanResult.addVehicleInfoItemInfo(vehicleInfo);
            }
        }
    }

    /**
     * 比较并获得同一种类别信息中优先级最高的信息
     */
    private void compareVehicleInfoCategory(List<ActivateInfo> activateInfoList, HashMap<String, VehicleInfoItem> vehicleInfoItemMap) {

        // Per info type, keeps the first acceptable item and replaces it later only with one whose
        // numeric level is smaller. Acceptable means a trimmed value of digits and dots whose part
        // before the first dot is a positive number. For example, "12.5" qualifies, while "0.8"
        // and ".5" are skipped; a held item with level "3" gives way to an acceptable one with
        // level "1".
        for (ActivateInfo activateSystemInfo : activateInfoList) {
            HashMap<String, VehicleInfoItem> map = activateSystemInfo.getVehicleInfoItemMap();
            if (map == null || map.size() <= 0) {
                continue;
            }
            for (String vehicleInfoType : map.keySet()) {
                VehicleInfoItem vehicleInfoItem = vehicleInfoItemMap.get(vehicleInfoType);
                VehicleInfoItem currentVehicleInfoItem = map.get(vehicleInfoType);
                if (vehicleInfoItem == null && !TextUtils.isEmpty(currentVehicleInfoItem.getValue())
                        && currentVehicleInfoItem.getValue().trim().matches("[\\d\\.]+")
                        && currentVehicleInfoItem.getValue().trim().split("\\.").length > 0
                        && !currentVehicleInfoItem.getValue().trim().split("\\.")[0].isEmpty()
                        && Long.valueOf(currentVehicleInfoItem.getValue().trim().split("\\.")[0]) > 0) {
                    vehicleInfoItemMap.put(vehicleInfoType, currentVehicleInfoItem);
                } else if (vehicleInfoItem != null
                        && Long.valueOf(vehicleInfoItem.getLevel()) > Long.valueOf(currentVehicleInfoItem.getLevel())
                        && !TextUtils.isEmpty(currentVehicleInfoItem.getValue())
                        && currentVehicleInfoItem.getValue().trim().matches("[\\d\\.]+")
                        && currentVehicleInfoItem.getValue().trim().split("\\.").length > 0
                        && !currentVehicleInfoItem.getValue().trim().split("\\.")[0].isEmpty()
                        && Long.valueOf(currentVehicleInfoItem.getValue().trim().split("\\.")[0]) > 0) {
                    vehicleInfoItemMap.put(vehicleInfoType, currentVehicleInfoItem);
                }
            }
            // 清除已处理的车辆信息
            activateSystemInfo.setVehicleInfoItemMap(null);
        }
    }

    /**
     * Must run before any step. It clears both pause flags so handler steps can pass, clears the
     * cache list, starts the timer, and builds new child presenters plus an empty result.
     */
    private void init() {
        mIReadSpeedCallback = null;
        mScanOnPause = false;
        mScanPaused = false;
        mScanPathCacheInfoList.clear();
        mBeginTime = System.currentTimeMillis();// 扫描开始时间

        if (mBaseDiagnosisProgressPath == null) {
            mBaseDiagnosisProgressPath = StoragePaths.diagnosisProgramDir
                    + "DIAGNOSIS" + File.separator + "Function"
                    + File.separator;
        }
        // Uses whatever log manager and store are set at this moment.
        mActionEcuPresenter = new ActivateEcuPresenter(mActivity, this, mDiagnoseLogManager);
        mActionEcuPresenter.setSharedFileUtils(mSharedFileUtils);
        mReadFunctionInfoPresenter = new ReadFunctionInfoPresenter(mActivity,
                this, buildConfigFlavor, mSharedFileUtils, mIsOBDAPP);

        mScanResult = new ScanResult();
        mScanResult.setVinCode("0");
        mActivateInfoList = new ArrayList<>();
        mSecureCacheScanPath = new ActivatePathList();

        PageStore.setCurrentTag(null);
    }

    @Override
    protected void dialogClickGoOn(UiShowData uiShowData, int type) {
        // Continuation after a dialog: nothing is posted during activation. In fault-code tasks
        // the clear is repeated for the dialog's action path, and otherwise the info read is
        // repeated; both reposts are flagged.
        switch (mCurrentTask) {
            case 4102:
            case 4103:
                break;
            case 4113:
            case 4114:
            case 4115:
            case 4116:
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(SYSTEM_NOT_QUITE_MARK, true);
                msg.setData(bundle);
                msg.what = 4115;
                msg.obj = uiShowData.getActionPath();
                mActivateHandler.sendMessage(msg);
                break;
            default:
                mActivateHandler.sendMessage(getSystemNotQuiteMessage(4105));
                break;
        }
    }

    private void activateEcu() {
        // IMS_SCAN and topography views get the live path list, whose per-path states change as
        // the scan runs.
        if (TextUtils.equals("IMS_SCAN", buildConfigFlavor) || isIsShowTopography()) {
            mScanResult.setFunctionPathList(mFunctionPathList);
        }
        if (mFunctionPathList != null && mCurrentFunctionPathIndex < mFunctionPathList.size()) {
            ActivateFunctionPath functionPath = mFunctionPathList.get(mCurrentFunctionPathIndex);
            mFunctionPath = functionPath;
            // The result callbacks later move the state to success or failure.
            functionPath.setState(ActivateFunctionPath.STATE_SCANNING);

            if (isIsShowTopography()) {
                mScanResult.setCurrentFunctionPathIndex(mCurrentFunctionPathIndex);
            }

            setVehicleInfoToResult();

            Logger.d("TAG", "正在激活 : " + functionPath.getCaption()
                    + " , 第 " + (mCurrentFunctionPathIndex + 1) + " 次激活");

            mCurrentPathCaption = functionPath.getCaption();

            // Continuous scans report the index out of the list size, for example 0 of 3 for the
            // first path; other tasks send a max of -2.
            if (mCurrentTask == 4102
                    || mCurrentTask == 4103) { // 连续激活
                showCurrentProgress("正在激活 : " + functionPath.getCaption(),
                        mCurrentFunctionPathIndex, mFunctionPathList.size());
            } else {
                showCurrentProgress("正在激活 : " + functionPath.getCaption(), 0,
                        -2);
            }
            // The fast-test flag is read again before each activation.
            mActionEcuPresenter.setOBDFastTest(isOBDFastTest());
            mActionEcuPresenter.activateEcu(mCurrentTask,
                    mBaseDiagnosisProgressPath, functionPath, this);

        } else {
            // Past the end: reports completion with the final index, for example 3 of 3, and
            // starts the background completion.
            if (mFunctionPathList != null) {
                showCurrentProgress("扫描完成",
                        mCurrentFunctionPathIndex, mFunctionPathList.size());
            }
            Logger.d("TAG", "扫描完成");
            callbackScanResult();
        }
        // Runs on both branches, so after the last path the cursor sits one beyond the list.
        mCurrentFunctionPathIndex++;
    }

    /**
     * Visits entries from the cursor onward, recursing straight past entries with no fault codes
     * without posting a message.
     */
    private void activateEcuToClearAllDtc() {
        if (mActivateInfoList != null
                && mCurrentFunctionPathIndex < mActivateInfoList.size()) {
            mActivateInfo = mActivateInfoList.get(mCurrentFunctionPathIndex);
            if (mActivateInfo.getDtcInfoList() == null
                    || mActivateInfo.getDtcInfoList().size() == 0) {
                mCurrentFunctionPathIndex++;
                activateEcuToClearAllDtc();
            } else {
                // The entry's own stored path is activated, with the current task passed along.
                mFunctionPath = mActivateInfo.getActivateFunctionPath();
                mCurrentPathCaption = mFunctionPath.getCaption();
                if (mCurrentTask == 4102
                        || mCurrentTask == 4103) { // 连续激活
                    showCurrentProgress("正在激活 : " + mFunctionPath.getCaption(),
                            0, -2);
                } else {
                    showCurrentProgress("正在激活 : " + mFunctionPath.getCaption(),
                            0, -1);
                }
                mActionEcuPresenter.activateEcu(mCurrentTask, mBaseDiagnosisProgressPath, mFunctionPath, this);
            }

        } else {
            // If the result holds no system info, the user is sent to manual vehicle selection.
            // This happens, for example, when no entry had fault codes, because this flow then
            // never sets a list on the fresh result.
            showCurrentProgress("扫描完成", 0, 0);
            Logger.d("TAG", "自动扫描完成");
            if (mScanResult.getActivateInfoList() == null
                    || mScanResult.getActivateInfoList().size() == 0) {
                chooseCarBrand();
            } else {
                callbackScanResult();
            }
        }
    }

    /**
     * Activates the single entry chosen through clearOneDtc.
     */
    private void activateEcuToReadDtc() {
        mActivateInfo = mActivateInfoList.get(mCurrentFunctionPathIndex);
        mFunctionPath = mActivateInfo.getActivateFunctionPath();
        if (mCurrentTask == 4102
                || mCurrentTask == 4103) { // 连续激活
            showCurrentProgress("正在激活 : " + mFunctionPath.getCaption(), 0,
                    -2);
        } else {
            showCurrentProgress("正在激活 : " + mFunctionPath.getCaption(), 0,
                    -1);
        }
        mActionEcuPresenter.activateEcu(mCurrentTask,
                mBaseDiagnosisProgressPath, mFunctionPath, this);
    }

    /**
     * Only code 15, logged as a successful quit, advances anything; other codes leave the chain
     * waiting.
     */
    private synchronized void handlerQuitFunctionResult(int code) {
        if (code == 15) {
            Logger.d("TAG", "成功退出当前系统 ");
            switch (mCurrentTask) {
                case 4104:
                case 4105:
                    // In the OBD app a single system ends the scan. Otherwise the next activation
                    // is posted, 7 s later when the quit path contains OBD.
                    if (mIsOBDAPP) {
                        mCallback.scanFinish(mScanResult);
                    } else {
                        // 如果激活类型是OBD 退出时延时7秒再进行下个系统的激活
                        if (mFunctionPath.getActionPath() != null && mFunctionPath.getActionPath().contains("OBD")) {
                            mActivateHandler.sendEmptyMessageDelayed(4103, 7000);
                        } else {
                            mActivateHandler.sendEmptyMessageDelayed(4103, 0);
                        }
                    }
                    break;
                case 4114:
                case 4115:
                    // After a clear, 4113 continues with the next entry, since the cursor was
                    // already advanced on success.
                    mActivateHandler.sendEmptyMessage(4113);

                    break;
                case 4113:
                    // A quit during 4113 is reported as a pause.
                    mCallback.scanOnPause(mScanResult);
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * Runs completion on a new single-thread executor, so the database work stays off the calling
     * thread.
     */
    private void callbackScanResult() {
        Executors.newSingleThreadExecutor().execute(this::onScanComplete);
    }

    /**
     * Marks the scan paused so later unflagged steps stop, then delivers the result.
     */
    private void callbackScanFinish() {
        setScanOnPause();
        setScanOnPaused();

        if (mCallback != null) {
            mCallback.scanFinish(mScanResult);
        }
    }

    /**
     * Unlike setScanOnPause, this records that the pause has actually been reported.
     */
    private void callbackScanOnPause(ScanResult scanResult) {
        Logger.d("TAG", "callbackScanOnPause()");
        mScanPaused = true;
        mAnalysePresenter.setDiagnosisView(null);
        if (mCallback != null) {
            mCallback.scanOnPause(scanResult);
        }
    }

    /**
     * Order matters: vehicle info is merged and the VIN is checked before the duration is stamped
     * and the database is consulted by VIN.
     */
    private void onScanComplete() {
        parseVehicleInfo();// 更新扫描到的车辆信息
        setVehicleInfoToResult();
        checkVin();// 验证VIN码是否有效
        setScanDurationTime();

        // For IMS_SCAN with a non-OBDII brand and a valid VIN, vehicle info stored for that VIN is
        // added to the result; when none is stored, this scan's info is saved instead.
        if (!"OBDII".equals(mScanResult.getBrand())
                && VinUtils2.isValidCheckDigit(mScanResult.getVinCode())
                && "IMS_SCAN".equals(buildConfigFlavor)) {
            List<VehicleInfoItem> infoList = VciDBManager.getVehicleItemInfoList(mScanResult.getVinCode());
            if (infoList != null && infoList.size() > 0) {
                mScanResult.addAllVehicleInfoItemInfo(infoList);
            } else {
                VciDBManager.saveVehicleInfoItemInfo(mScanResult.getVinCode(), mScanResult.getVehicleInfoItemList());
            }

            // Offline mode also stores the activated paths for this VIN.
            if (AppConfig.isOfflineMode) {
                VciDBManager.saveScanPathInfo(mScanResult.getVinCode(), mScanPathCacheInfoList);
            }
        }

        // Finish type 1 when at most one system was read, or the brand is null or contains OBD;
        // checkVin and setVehicleInfoToResult can also set it.
        if (mScanResult.getActivateInfoList() == null
                || mScanResult.getActivateInfoList().size() <= 1
                || mScanResult.getBrand() == null || mScanResult.getBrand().contains("OBD")) {
            mScanResult.setFinishType(1);
        }

        // IMS_SECURE reports only the paths cached by saveScanPath.
        if ("IMS_SECURE".equals(buildConfigFlavor)) {
            mScanResult.setFunctionPathList(mSecureCacheScanPath);
        }

        clearData();
        // Unflagged, so it passes the handler's pause check only while no pause is requested.
        mActivateHandler.sendEmptyMessage(4120);
    }

    /**
     * A VIN that fails the check digit and matches the dummy pattern becomes "0" with finish type
     * 1.
     */
    private void checkVin() {
        if (!VinUtils2.isValidCheckDigit(mScanResult.getVinCode()) && VinUtils2.isDummyVin(mScanResult.getVinCode())) {
            mScanResult.setVinCode("0");
            mScanResult.setFinishType(1);
        }
    }

    /**
     * currentTask is the code the child presenter reports, and each branch posts or triggers the
     * next step.
     */
    private void handleExecuteEcuSuccessResult(int currentTask, Object result) {
        switch (currentTask) {
            case 4102:
            case 4103:
                mReadFunctionInfoPresenter.setVciPath(mFunctionPath.getActionPath());
                // When the OBD app is reading data streams, the activation data goes to
                // activateOBDEcu and no read step is posted, so the chain stops here.
                if(mIsOBDAPP && isReadDataStream()) {
                    UiShowData uiShowData = (UiShowData) result;
                    parseUiShowData(uiShowData);
                    mCallback.activateOBDEcu(uiShowData);
                }
                else {
                    parseUiShowData((UiShowData) result);
                    showCurrentProgress("激活成功", 1, -1);
                    saveScanPath(mFunctionPath);

                    // A VIN of seventeen zeros empties the path list, so the next activateEcu
                    // finds the cursor past the end and completes the scan after this system.
                    if(mScanResult.getVinCode() != null && mScanResult.getVinCode().equals("00000000000000000")){
                        mFunctionPathList.clear();
                    }

                    // Reads function info 150 ms later, flagged so a pending pause does not stop
                    // it.
                    mActivateHandler.sendMessageDelayed(getSystemNotQuiteMessage(4104), 150);
                }
                break;
            case 4113:
                parseUiShowData((UiShowData) result);
                showCurrentProgress("激活成功", 1, -1);
                // In the clear-all flow, activation success leads to the clear step 4114 after 50
                // ms.
                mActivateHandler.sendMessageDelayed(getSystemNotQuiteMessage(4114), 50);
                break;
            case 4114:
            case 4115:
                ActivateInfo info = (ActivateInfo) result;
                // Stores the fresh fault codes on the entry at the cursor and advances the cursor
                // before quitting, so the 4113 posted after the quit moves to the next entry.
                mActivateInfoList.get(mCurrentFunctionPathIndex).setDtcInfoList(info.getDtcInfoList());
                mScanResult.setActivateInfoList(mActivateInfoList);
                mCurrentFunctionPathIndex++;
                mActionEcuPresenter.onQuitFunction();// 退出当前系统
                break;
            case 4112:
                // init() clears the read-speed callback, so the returned list normally becomes the
                // scan list and the scan starts; a null result leaves no list, which activateEcu
                // treats as finished.
                if (mIReadSpeedCallback == null) {
                    if (result == null) {
                        setFunctionPathList(null);
                    } else {
                        setFunctionPathList((ActivatePathList) result);
                    }
                    Logger.d("TAG", "FilterFunctionPathList : "
                            + (mFunctionPathList == null ? 0 : mFunctionPathList.size()));
                    mActivateHandler
                            .sendMessage(getSystemNotQuiteMessage(4102));
                } else {
                    ActivatePathList list = (ActivatePathList) result;
                    mIReadSpeedCallback.queryFunctionPathSuccess(list, mScanResult.getVinCode());
                }
                break;
            case 4116:
                parseUiShowData((UiShowData) result);
                showCurrentProgress("激活成功", 1, -1);
                mActivateHandler.sendMessageDelayed(getSystemNotQuiteMessage(4117), 50);
                break;

            case 4104:
            case 4105:
                // A null or filtered result only marks the path failed; the system is still quit
                // below.
                ActivateInfo activateInfo = (ActivateInfo) result;
                // 被过滤或无结果的系统标记为失败
                if (activateInfo == null || activateInfo.isFilterSystem()) {
                    mFunctionPath.setState(ActivateFunctionPath.STATE_ACTIVE_FAILED);
                } else {
                    setFunctionDigest(activateInfo);
                    activateInfo.setCaption(mCurrentPathCaption);
                    // Adopts the system's VIN only while the result lacks a full-length one. For
                    // example, "0" is replaced by a 17-character VIN, but a 17-character VIN that
                    // is already set is kept.
                    if ((TextUtils.isEmpty(mScanResult.getVinCode()) || mScanResult.getVinCode().length() < 17) && !TextUtils.isEmpty(activateInfo.getVin()) && activateInfo.getVin().length() == 17) {
                        mScanResult.setVinCode(activateInfo.getVin());
                    }
                    // IMS_SCAN与IMS_SECURE以外的版本设置功能路径
                    if (!buildConfigFlavor.equals("IMS_SCAN")
                            && !buildConfigFlavor.equals("IMS_SECURE")) {
                        activateInfo.setFunctionPath(mFunctionPath.getActionPath());
                        activateInfo.setActivateFunctionPath(mFunctionPath);
                    }
                    // Success state and fault codes are written on the path itself, so views
                    // holding the path list see them.
                    mFunctionPath.setState(ActivateFunctionPath.STATE_ACTIVE_SUCCESS);
                    mFunctionPath.setDtcInfoList(activateInfo.getDtcInfoList());
                    mActivateInfoList.add(activateInfo);
                    mScanResult.setActivateInfoList(mActivateInfoList);
                    mScanResult.addAllVehicleInfoItemInfo(activateInfo
                            .getVehicleInfoItemList());
                }
                // With the JBTOBDSDK tag or in the OBD app, the scan ends after this system;
                // otherwise the quit result continues with the next path.
                if("JBTOBDSDK".equals(StoragePaths.diagnosisTag) || mIsOBDAPP) {
                    mCallback.scanFinish(mScanResult);
                }
                else {
                    mActionEcuPresenter.onQuitFunction();// 退出当前系统
                }
                break;
        }
    }


    /**
     * Called from executeEcuError's default branch with the reported task, and marks the current
     * path failed before any branch.
     */
    private void handleExecuteEcuFailureResult(int currentTask, String errorMsg) {
        mFunctionPath.setState(ActivateFunctionPath.STATE_ACTIVE_FAILED);

        switch (currentTask) {
            case 4103:
            case 4102:
                // mBluetoothConnected is inherited; without a link the scan is paused.
                if (mBluetoothConnected) {
                    showCurrentProgress("该车辆未配置此系统,扫描下一个系统...", 1,
                            -1);// 显示当前扫描进度
                    Logger.d("TAG", "未配置");
                    // If a pause was already reported, the current task is set to 4103 so that
                    // setScanOnResume resumes with the next path; otherwise the next path is tried
                    // after 1 s.
                    if (isScanOnPaused()) {
                        setCurrentTask(4103);
                        callbackScanOnPause(mScanResult);
                    } else {
                        mActivateHandler.sendEmptyMessageDelayed(4103, 1000);
                    }
                } else {
                    callbackScanOnPause(mScanResult);
                }
                break;
            case 4112:
                backReadObdInfo();
                break;
            case 4113:
                if (mBluetoothConnected) {
                    showCurrentProgress("该车辆未配置此系统,扫描下一个系统...", 1,
                            -1);// 显示当前扫描进度
                    Logger.d("TAG", "未配置");
                    // Skips the failed entry and runs 4113 on the next one after 1 s.
                    mCurrentFunctionPathIndex++;
                    mActivateHandler.sendEmptyMessageDelayed(4113, 1000);
                } else {
                    callbackScanOnPause(mScanResult);
                }
                break;
            default:
                // Other tasks report the error text, and the chain stops.
                mCallback.scanErrorMessage(errorMsg);
                break;
        }
    }

    /**
     * Fallback when task 4112 fails: IMS_HJG flavors show a prompt first, IMS_SECURE finishes if
     * systems were already read, and all other cases go to manual vehicle selection.
     */
    private void backReadObdInfo() {
        switch (buildConfigFlavor) {
            case "IMS_HJG":
            case "IMS_HJG_PHONE":
                showCurrentProgress("VIN无法匹配车辆系统信息，请手动选择车型系统", 1, -1);// 显示当前扫描进度
                chooseCarBrand();
                break;
            case "IMS_SECURE":
                if (mScanResult.getActivateInfoList() != null
                        && mScanResult.getActivateInfoList().size() > 0) {
                    callbackScanResult();
                } else {
                    chooseCarBrand();
                }
                break;
            default:
                chooseCarBrand();
                break;
        }
    }

    /**
     * 将当前功能路径的车辆信息设置到扫描结果
     */
    private void setVehicleInfoToResult() {
        // Nothing is copied before the first path is set.
        if (mFunctionPath == null) {
            return;
        }
        mMatchPathInfo = mFunctionPath
                .getMatchPathInfo();
        String vehicleCode = mFunctionPath.getModelNum();
        String country = mFunctionPath.getCountry();
        String brand = mFunctionPath.getBrand();

        mScanResult.setCountry(country);
        mScanResult.setBrand(brand);
        // A null model number, or one that VinUtils2 reports as repeated characters, is stored as
        // "0" and forces finish type 1.
        if (vehicleCode == null || VinUtils2.isRepeatedChar(vehicleCode)) {
            mScanResult.setVehicleNum("0");
            mScanResult.setFinishType(1);// 非法车型编码数据
        } else {
            mScanResult.setVehicleNum(vehicleCode);
        }
        // Only IMS_HJG_S copies the model name, engine and reserve fields.
        if ("IMS_HJG_S".equals(buildConfigFlavor)) {
            mScanResult.setVehicleName(mFunctionPath.getModelName());
            mScanResult.setEngCapacity(mFunctionPath.getEngCapacity());
            mScanResult.setEngType(mFunctionPath.getEngType());
            mScanResult.setReserveValue(mFunctionPath.getReserveValue());
        }
        setScanDurationTime();
    }

    /**
     * Keeps the activation data for the read and digest steps and reloads DataCache.listCache from
     * the active_ecu config entry.
     */
    private void parseUiShowData(UiShowData uiShowData) {
        mUiShowData = uiShowData;
        DataCache.listCache = ConfigStore.get("active_ecu");
        Logger.d("TAG", mUiShowData.getFunctionPathName()
                + " 激活成功 ");
    }

    private void saveScanPath(ActivateFunctionPath functionPath) {
        // Only offline IMS_SCAN or IMS_SECURE runs cache paths, and IMS_SECURE also keeps each
        // path for its final list.
        if (!AppConfig.isOfflineMode
                || (!"IMS_SCAN"
                .equals(buildConfigFlavor) && !"IMS_SECURE"
                .equals(buildConfigFlavor))) {
            return;
        }
        if ("IMS_SECURE".equals(buildConfigFlavor) && mSecureCacheScanPath != null) {
            mSecureCacheScanPath.add(functionPath);
        }
        ScanPathCacheInfo cacheInfo = new ScanPathCacheInfo();
        cacheInfo.setVin(mScanResult.getVinCode());
        cacheInfo.setCountry(functionPath.getCountry());
        cacheInfo.setBrand(functionPath.getBrand());
        Log.e("TAG", "activateInfo.getModelNum() : " + functionPath.getModelNum());
        // The model number is stored only when it is all digits: for example, "12345" becomes
        // 12345, while "A123" leaves it unset.
        if (!TextUtils.isEmpty(functionPath.getModelNum()) && TextUtils.isDigitsOnly(functionPath.getModelNum())) {
            cacheInfo.setVehicleNumber(Long.parseLong(functionPath.getModelNum()));
        }
        cacheInfo.setVciPath(functionPath.getActionPath());
        cacheInfo.setAttachment(functionPath.getAttachment());
        cacheInfo.setEngCapacity(functionPath.getEngCapacity());
        cacheInfo.setEngType(functionPath.getEngType());
        cacheInfo.setMaskCode(functionPath.getMaskCode());
        cacheInfo.setReserveValue(functionPath.getReserveValue());
        cacheInfo.setSeries(functionPath.getModelName());
        cacheInfo.setScope(functionPath.getScope());
        cacheInfo.setSystemName(functionPath.getCaption());
        mScanPathCacheInfoList.add(cacheInfo);
    }

    /**
     * Runs only when a store exists and reports heartbeat state enabled. The vehicle number is the
     * first non-empty model number in the list, or empty. State 1, the store's mask and the VIN
     * and number as JSON are posted as "ds_state_message" through MagicMessenger.
     */
    private void sendDsStateInfo(@NonNull ActivatePathList pathList, String vin) {
        if (mSharedFileUtils == null || !mSharedFileUtils
                .isHeartBeatDsState()) {
            return;
        }
        String vehicleNum = "";
        if (pathList.size() > 0) {
            for (ActivateFunctionPath path : pathList) {
                if (path != null && !TextUtils
                        .isEmpty(path.getModelNum())) {
                    vehicleNum = path.getModelNum();
                    break;
                }
            }
        }
        DsStateContent content = new DsStateContent();
        content.setVin(vin);
        content.setVehicleNum(vehicleNum);
        Bundle bundle = new Bundle();
        bundle.putInt("ds_state", 1);
        bundle.putString("state_mask", mSharedFileUtils
                .getDsStateMask());
        bundle.putString("ds_state_content", GsonUtils.toJsonStr(content));
        cn.leo.messenger.MagicMessenger.post("ds_state_message", bundle);
    }

    public void chooseCarBrand() {
        // Goes through the handler as an unflagged 4106, so a pending pause blocks it.
        mAnalysePresenter.setDiagnosisView(null);
        mActivateHandler.sendEmptyMessage(4106);
    }


    /**
     * 设置重新开始扫描
     */
    public synchronized void setScanOnResume() {
        Logger.d("TAG", "setScanOnResume() ");
        // Acts only after a pause was reported: clears both flags, resumes analysis and, 100 ms
        // later, re-posts the task that was stored when the pause hit.
        if (isScanOnPaused()) {
            mScanOnPause = false;
            mScanPaused = false;
            mAnalysePresenter.resume();
            mActivateHandler.sendEmptyMessageDelayed(mCurrentTask, 100);
        }
    }

    /**
     * 判断扫描是否处于暂停状态
     *
     * @return 是否处于暂停状态
     */
    public boolean isScanOnPaused() {
        // Reports whether the pause was delivered, not merely requested; both flags start true, so
        // before init() this reports paused.
        return mScanPaused;
    }

    /**
     * 设置扫描暂停
     */
    public synchronized void setScanOnPause() {
        // Only requests the pause. The handler applies it at the next unflagged step, which can
        // come after the current system's flagged read and its quit.
        Logger.d("TAG", "setScanOnPause()");
        mScanOnPause = true;
    }

    /**
     * 获取分析界面
     *
     * @return DiagnosisView，未初始化时为null
     */
    public DiagnosisView getAnalyseView() {
        if (mAnalysePresenter != null) {
            return mAnalysePresenter.getDiagnosisView();
        }
        return null;
    }

    /**
     * activateEcu reads this before each activation.
     */
    public void setOBDFastTest(boolean OBDFastTest) {
        isOBDFastTest = OBDFastTest;
    }

    public boolean isOBDFastTest() {
        return isOBDFastTest;
    }

    /**
     * Topography keeps failed systems in the result, exposes the live path list and sets the
     * current index on the result.
     */
    public void setIsShowTopography(boolean isShowTopography) {
        mIsShowTopography = isShowTopography;
    }

    public boolean isIsShowTopography() {
        return mIsShowTopography;
    }

    /**
     * In the OBD app, makes activation hand its data to activateOBDEcu instead of reading function
     * info.
     */
    public void setReadDataStream(boolean isReadDataStream) {
        mIsReadDataStream = isReadDataStream;
    }

    public boolean isReadDataStream() {
        return mIsReadDataStream;
    }

    public ActivateFunctionPath getFunctionPath() {
        return mFunctionPath;
    }

    /**
     * Does nothing before init() has built the activation presenter.
     */
    public void onQuitFunction() {
        if (mActionEcuPresenter != null) {
            mActionEcuPresenter.onQuitFunction();
        }
    }

    int getCurrentTask() {
        return mCurrentTask;
    }

    public String getBaseDiagnosisProgressPath() {
        return mBaseDiagnosisProgressPath;
    }

    /**
     * init() keeps a non-null value, so this applies to activations started afterwards.
     */
    public void setBaseDiagnosisProgressPath(String baseDiagnosisProgressPath) {
        mBaseDiagnosisProgressPath = baseDiagnosisProgressPath;
    }

    /**
     * Only reaches ActivateEcuPresenter if set before init().
     */
    public void setDiagnoseLogManager(DiagnoseLogManager diagnoseLogManager) {
        mDiagnoseLogManager = diagnoseLogManager;
    }

    @Override
    public void showListMsg(UiShowData uiShowData)
    {
        // Same reposting as dialogClickGoOn, except that the activation tasks 4102 and 4103 also
        // repeat the info read.
        switch (mCurrentTask) {
            case 4113:
            case 4114:
            case 4115:
            case 4116:
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean(SYSTEM_NOT_QUITE_MARK, true);
                msg.setData(bundle);
                msg.what = 4115;
                msg.obj = uiShowData.getActionPath();
                mActivateHandler.sendMessage(msg);
                break;
            default:
                mActivateHandler.sendMessage(getSystemNotQuiteMessage(4105));
                break;
        }
    }
}
