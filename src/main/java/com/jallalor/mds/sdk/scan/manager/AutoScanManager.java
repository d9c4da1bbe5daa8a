/*
 * Runs an automatic vehicle scan as a chain of numbered tasks. Each public entry point records the
 * VIN or match data and clears the shared pause flag. It then either posts a task code to the
 * handler or calls the path matcher directly. The handler runs the presenter for that task, and
 * each presenter reports back through the callback methods here, which pick and post the next
 * task. A scan thus moves from path matching to VIN reading, real-VIN matching, filtering and
 * activation, carrying the current task, VIN, path list, match info and saved OBD path in fields.
 * When nothing is found, the code falls back to manual vehicle selection or, after an empty
 * activation, to a scan of the saved OBD path.
 */
package com.jallalor.mds.sdk.scan.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.presenter.ActivatePathFilterPresenter;
import com.jallalor.mds.sdk.scan.presenter.ActivateVehiclePresenter;
import com.jallalor.mds.sdk.scan.presenter.IActivateForReadSpeed;
import com.jallalor.mds.sdk.scan.presenter.IActivatePathFilterCallback;
import com.jallalor.mds.sdk.scan.presenter.IActivateVehicleCallback;
import com.jallalor.mds.sdk.scan.presenter.IExecuteEcuCallback;
import com.jallalor.mds.sdk.scan.presenter.IReadVinInfoCallback;
import com.jallalor.mds.sdk.scan.presenter.ReadVinInfoPresenter;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.PageStore;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

/**
 * 自动扫描 (1,根据VIN 读   2,根据品牌VIN 读   3,选车读)
 */
public class AutoScanManager implements IAutoScanManager, VinMatchView, IActivateVehicleCallback, IReadVinInfoCallback,
        IExecuteEcuCallback, IActivatePathFilterCallback {

    /**
     * Task codes serve both as handler message codes and as the value of mCurrentTask, and
     * matchPathResult reads mCurrentTask to pick the follow-up code. For example, a match under
     * MATCH_OBD_PRIVATE_VIN posts READ_OBD_PRIVATE_VIN.
     */
    private static final int MATCH_OBD_VIN_PATH = 1000, MATCH_OBD_PRIVATE_VIN = 1001, READ_OBD_VIN = 1002, READ_OBD_PRIVATE_VIN = 1003, MATCH_REAL_VIN_PATH = 1004,
            QUERY_PRE_ACTIVATE_SCAN_PATH = 1012, ACTION_SCAN = 1007, FILTER_REAL_VIN_PATH = 1006, GET_OBD_PATH = 1009,
            CHOOSE_CAR_INFO = 1008, MATCH_OBD_EXTEND_VIN = 1010, READ_OBD_EXTEND_VIN = 1011, FILTER_PRE_ACTIVATE_SCAN_PATH = 1013;

    /**
     * Static, so one pause state is shared by every instance. It starts true, and the handler
     * drops any task while it is true, so each entry point clears it first.
     */
    public static boolean mIsOnPause = true;
    /**
     * Sentinel VINs of 17 characters, used as mVin before a real VIN is known. In the IMS_SCAN
     * flavor, vinInfo moves from the first to the private and then the extended code when a read
     * yields no usable VIN.
     */
    public static final String OBD_VIN_CODE = "00000000000000000";
    public static final String OBD_EXTEND_VIN_CODE = "22222222222222222";
    public static final String OBD_PRIVATE_VIN_CODE = "11111111111111111";
    private IAutoScanManagerCallback mCallback;
    private final Handler mHandler = new ScanManagerHandler(this);
    /**
     * Last task set by the handler or an entry point, and the callbacks branch on it. Code that
     * calls a presenter without posting a message must therefore set it first.
     */
    private int mCurrentTask;
    private String mVin;
    private String mCountry;
    private String mBrand;
    private String manualCountry;
    private String manualBrand;
    /**
     * Path list for the current step, replaced by each match or filter result. Its country and
     * brand are copied into mCountry and mBrand for the selection fallback.
     */
    private ActivatePathList mActivatePathList;
    private final PathMatchPresenter mMatchPathListPresenter;
    private final ReadVinInfoPresenter mReadVinInfoPresenter;
    private final ActivateVehiclePresenter mActivateVehiclePresenter;
    private final ActivatePathFilterPresenter mPathFilterPresenter;
    private final String mBuildConfigFlavor;
    /**
     * Match info used by real-VIN matching, pre-activation dispatch and selection.
     * scanErrorMessage uses null here to tell a first failure from a later one.
     */
    private MatchPathInfo mMatchPathInfo;
    private VehicleMenu mRootVehicleMenu;
    private boolean mIsReadDataStream = false;   //是否读数据流
    private boolean mIsOBDAPP;
    private boolean mIsShowTopography = false;
    private String scanProtocol = "";//协议类型
    private boolean isOBDFastTest = false;//是否是OBD快速测试
    private IActivateForReadSpeed mIReadSpeedCallback;
    /**
     * Held aside from the main list; scanFinish falls back to it when activation finds nothing,
     * and scanOnlyObd consumes it.
     */
    private ActivateFunctionPath mObdActivateFunctionPath;//obd 激活车辆的路径
    /**
     * When set, a readable VIN from vinInfo is handed here and the scan does not go on to real-VIN
     * matching.
     */
    private IReadVinInfoCallback mReadVinInfoCallback;
    private String mBaseDiagnosisProgramPath;

    /**
     * Each presenter receives this instance as its callback, so their results come back through
     * the methods below.
     */
    public AutoScanManager(Activity activity, String flavor, DiagnoseLogManager logManager, PreferenceStore configDirectory, IAutoScanManagerCallback callback, boolean isOBDAPP) {
        mIsOBDAPP = isOBDAPP;
        mCallback = callback;
        mBuildConfigFlavor = flavor;
        mMatchPathListPresenter = new PathMatchPresenter(flavor, this);
        mReadVinInfoPresenter = new ReadVinInfoPresenter(activity, flavor, configDirectory, this, isOBDAPP);
        mReadVinInfoPresenter.setDiagnoseLogManager(logManager);
        mActivateVehiclePresenter = new ActivateVehiclePresenter(activity, this, flavor, logManager, configDirectory, isOBDAPP);
        mActivateVehiclePresenter.setDiagnoseLogManager(logManager);
        mPathFilterPresenter = new ActivatePathFilterPresenter(activity, this, flavor, logManager, configDirectory, isOBDAPP);
    }

    /**
     * 按任务类型执行扫描流程的各个步骤
     */
    private static class ScanManagerHandler extends WeakRefHandler<AutoScanManager> {

        private final AutoScanManager mRef = getRef();

        ScanManagerHandler(AutoScanManager scanner) {
            super(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The task is recorded before the pause check, so callbacks and resume logic see which
            // step was reached even when it is dropped.
            mRef.mCurrentTask = msg.what;
            // A task that arrives while paused is reported as a pause with an empty result and is
            // not run.
            if (mIsOnPause) {
                mRef.scanOnPause(new ScanResult());
                return;
            }
            // The root menu is pushed into both presenters on every task, so a menu set after
            // construction is used.
            mRef.mPathFilterPresenter.setRootVehicleMenu(mRef.mRootVehicleMenu);
            mRef.mReadVinInfoPresenter.setRootVehicleMenu(mRef.mRootVehicleMenu);
            switch (msg.what) {
                case MATCH_OBD_VIN_PATH:
                case MATCH_OBD_PRIVATE_VIN:
                case MATCH_OBD_EXTEND_VIN:
                case GET_OBD_PATH:
                    // These four tasks differ only in mVin and in how matchPathResult continues
                    // from mCurrentTask.
                    mRef.mMatchPathListPresenter.matchByVinOnly(mRef.mVin, true);
                    break;
                case READ_OBD_VIN:
                case READ_OBD_PRIVATE_VIN:
                case READ_OBD_EXTEND_VIN:
                    mRef.mReadVinInfoPresenter.setRootVehicleMenu(mRef.mRootVehicleMenu);
                    mRef.mReadVinInfoPresenter.setBaseDiagnosisProgressPath(mRef.mBaseDiagnosisProgramPath);
                    // Reads the VIN over the path list just matched; the outcome returns through
                    // vinInfo.
                    mRef.mReadVinInfoPresenter.readVinInfo(mRef.mActivatePathList);
                    break;
                case MATCH_REAL_VIN_PATH:
                    // Manual country and brand, when set, are passed in with the match info and
                    // VIN.
                    mRef.mMatchPathListPresenter.startMatch(mRef.mMatchPathInfo, mRef.mVin, false, mRef.manualCountry, mRef.manualBrand);
                    break;
                case QUERY_PRE_ACTIVATE_SCAN_PATH:
                    mRef.mMatchPathListPresenter.dispatchMatch(mRef.mMatchPathInfo);
                    break;
                case FILTER_PRE_ACTIVATE_SCAN_PATH:
                    mRef.mPathFilterPresenter.setVin(mRef.mVin);
                    mRef.mPathFilterPresenter.filterPreActivatePath(msg.what, mRef.mActivatePathList, mRef.mBuildConfigFlavor);
                    break;
                case FILTER_REAL_VIN_PATH:
                    mRef.mPathFilterPresenter.setOBDFastTest(mRef.isOBDFastTest);
                    mRef.mPathFilterPresenter.setBaseDiagnosisProgressPath(mRef.mBaseDiagnosisProgramPath);
                    // msg.what is passed as the task index; executeEcuSuccess acts only when that
                    // index is FILTER_REAL_VIN_PATH.
                    mRef.mPathFilterPresenter.filterPath(msg.what, mRef.mActivatePathList, mRef.mBuildConfigFlavor);
                    break;
                case ACTION_SCAN:
                    mRef.mActivateVehiclePresenter.setIsShowTopography(mRef.mIsShowTopography);
                    mRef.mActivateVehiclePresenter.setReadDataStream(mRef.mIsReadDataStream);
                    mRef.mActivateVehiclePresenter.setOBDFastTest(mRef.isOBDFastTest);
                    // In the IMS_SECURE flavor, the saved OBD path is appended so it is activated
                    // with the rest of the list.
                    if ("IMS_SECURE".equals(mRef.mBuildConfigFlavor) && mRef.mObdActivateFunctionPath != null) {
                        mRef.mActivatePathList.add(mRef.mObdActivateFunctionPath);
                    }
                    mRef.mActivateVehiclePresenter.setBaseDiagnosisProgressPath(mRef.mBaseDiagnosisProgramPath);
                    mRef.mActivateVehiclePresenter.scanFromActivatePathList(mRef.mActivatePathList, mRef.mVin);
                    break;
                case CHOOSE_CAR_INFO:
                    // Pauses before handing control to the owner, so queued tasks stop until an
                    // entry point such as autoScanByMatchInfo clears the flag.
                    mRef.setOnPause(true);
                    // Builds match info that carries only the VIN when none exists yet.
                    if (mRef.mMatchPathInfo == null) {
                        mRef.mMatchPathInfo = new MatchPathInfo();
                        mRef.mMatchPathInfo.setVin(mRef.mVin);
                    }
                    mRef.mMatchPathInfo.setObdActivateFunctionPath(mRef.mObdActivateFunctionPath);
                    mRef.mCallback.chooseMatchInfo(mRef.mMatchPathInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared entry for VIN-driven tasks. It stores the VIN and page tag and posts the task, and
     * the handler run then reads mVin.
     */
    private void autoScanByVin(String vin, int task) {
        setOnPause(false);
        mVin = vin;
        if (VinUtils2.isValidCheckDigit(mVin)) {
            PageStore.setCurrentTag(mVin);
        }
        PageStore.setCurrentTag(mVin);
        mHandler.sendEmptyMessage(task);
    }

    public void autoScanByObdDefaultVin(String scanProtocol) {
        autoScanByVin(scanProtocol, MATCH_OBD_VIN_PATH);
    }

    /**
     * Calls the matcher without the handler, so mCurrentTask is set here for matchPathResult to
     * continue to filtering.
     */
    public void autoScanByGroupNum(String country, String brand, String groupNum) {
        setOnPause(false);
        mCurrentTask = MATCH_REAL_VIN_PATH;
        mMatchPathListPresenter.matchByGroup(country, brand, groupNum);
    }

    /**
     * 根据品牌和VIN号, 车辆型号
     */
    public void scanByBrandVin(String country, String brand, String vin) {
        setOnPause(false);
        // Uses the private-VIN task code, so a match result moves on to a VIN read over the
        // private path list.
        mCurrentTask = MATCH_OBD_PRIVATE_VIN;
        mMatchPathListPresenter.matchWithVinAndBrand(vin, country, brand, true);
    }

    /**
     * @param country      国家
     * @param oem          汽车品牌
     * @param abbreviation VIN号
     */
    public void preObdTest(String country, String oem, String abbreviation) {
        setOnPause(false);
        // Follows the real-VIN flow: a match result leads to filtering and then activation.
        mCurrentTask = MATCH_REAL_VIN_PATH;
        mMatchPathListPresenter.matchWithVinAndBrand(abbreviation, country, oem, true);
    }

    public void scanByNoAttentionToVin(String country, String brand, String vin) {
        setOnPause(false);
        mCurrentTask = MATCH_REAL_VIN_PATH;
        mMatchPathListPresenter.matchWithVinAndBrand(vin, country, brand, true);
    }

    /**
     * 根据扫描过程中选择车系品牌车型过程
     */
    public void autoScanByMatchInfo(MatchPathInfo mMatchInfo) {
        setOnPause(false);
        mCurrentTask = MATCH_REAL_VIN_PATH;
        mMatchPathListPresenter.dispatchMatch(mMatchInfo);
    }


    /**
     * Starts at the filter step with a given list. An invalid check digit keeps the previous mVin,
     * and a null list keeps the previous country and brand.
     */
    public void autoScanByPathList(ActivatePathList mPathList, String vin) {
        setOnPause(false);
        if (VinUtils2.isValidCheckDigit(vin)) {
            mVin = vin;
            PageStore.setCurrentTag(mVin);
        }
        mActivatePathList = mPathList;
        if (mActivatePathList != null) {
            mCountry = mActivatePathList.getCountry();
            mBrand = mActivatePathList.getBrand();
        }
        mHandler.sendEmptyMessage(FILTER_REAL_VIN_PATH);
    }

    public void autoScanByBrandRealVin(String vin) {
        autoScanByVin(vin, MATCH_REAL_VIN_PATH);
    }

    public void autoScan() {
        autoScanByVin(OBD_VIN_CODE, MATCH_OBD_VIN_PATH);
    }

    /*********************************************** Callback ***********************************************/

    @Override
    public void scanProgress(String vin, ScanResult scanResult, int index, int total) {
        mCallback.scanProgress(vin, scanResult, index, total);
    }


    @Override
    public void scanErrorMessage(String msg) {
        // In IMS_SCAN, any brand other than OBDII, null included, turns the error into manual
        // selection. A first failure posts CHOOSE_CAR_INFO with fresh match info; a later one
        // reruns selection through chooseCarBrand.
        if (TextUtils.equals("IMS_SCAN", mBuildConfigFlavor) && !TextUtils.equals(mBrand, "OBDII")) {
            if (mMatchPathInfo == null) {
                mMatchPathInfo = new MatchPathInfo();
                mMatchPathInfo.setBrand(mBrand);
                mMatchPathInfo.setCountry(mCountry);
                mMatchPathInfo.setVin(mVin);
                mHandler.sendEmptyMessage(CHOOSE_CAR_INFO);
            } else {
                setOnPause(false);
                chooseCarBrand(mVin, mCountry, mBrand);
            }
            return;
        }
        // Otherwise the scan ends: it is paused, the page tag is cleared and the message goes to
        // the owner.
        setOnPause(true);
        PageStore.setCurrentTag(null);
        mCallback.scanErrorMessage(msg);
    }

    @Override
    public void scanOnPause(ScanResult result) {
        setOnPause(true);
        mCallback.scanOnPause(result);
    }

    @Override
    public void scanFinish(ScanResult result) {
        // Falls back to an OBD-only scan when the result is non-null, activated nothing, is not
        // branded OBDII and an OBD path was saved. For example, brand X with an empty list and a
        // saved path leads to scanOnlyObd. A null result goes straight to the owner.
        if ((result == null || result.getActivateInfoList() == null || result.getActivateInfoList().size() == 0)
                && mObdActivateFunctionPath != null && result != null && !"OBDII".equals(result.getBrand())) {
            Logger.d("TAG", "扫描完成, 未能激活车辆系统");
            String modelNum = result.getVehicleNum();
            // The vehicle number from the empty result is kept on the OBD path for the retry.
            mObdActivateFunctionPath.setModelNum(modelNum);
            scanOnlyObd();
        } else {
            setOnPause(true);
            mCallback.scanFinish(result);
        }
    }

    public void scanOnlyObd() {
        setOnPause(false);
        // Without a saved path that has an action path there is nothing to retry, so an empty
        // result finishes the scan.
        if (mObdActivateFunctionPath == null || TextUtils.isEmpty(mObdActivateFunctionPath.getActionPath())) {
            setOnPause(true);
            mCallback.scanFinish(new ScanResult());
            return;
        }
        if (mActivatePathList == null) {
            mActivatePathList = new ActivatePathList();
        }
        mActivatePathList.clear();
        ActivateFunctionPath activateFunctionPath = mObdActivateFunctionPath;
        // Clearing the saved path before scanning means a second empty finish reaches the owner
        // instead of looping back here. It also keeps IMS_SECURE from appending the path again.
        mObdActivateFunctionPath = null;
        mActivatePathList.add(activateFunctionPath);
        mHandler.sendEmptyMessage(ACTION_SCAN);
    }

    /********************************************* Obd Vin 读取 ******************************************/
    @Override
    public void readVinOnPause() {
        setOnPause(true);
        mCallback.scanOnPause(new ScanResult());
    }


    /**
     * Matches OBD paths and, through matchPathResult, returns them to feedbackRead instead of
     * reading a VIN.
     */
    public void getObdScanPath(IActivateForReadSpeed feedbackRead) {
        mIReadSpeedCallback = feedbackRead;
        autoScanByVin(OBD_VIN_CODE, GET_OBD_PATH);
    }


    public void getObdPriveteScanPath(IActivateForReadSpeed feedbackRead) {
        mIReadSpeedCallback = feedbackRead;
        autoScanByVin(OBD_PRIVATE_VIN_CODE, GET_OBD_PATH);
    }

    @Override
    public void vinInfo(UiShowData data) {
        // The OBD activation path is saved first, even when the connection check below stops the
        // scan.
        if (data != null)
            mObdActivateFunctionPath = data.getActivateFunctionPath();

        // A lost Bluetooth connection pauses the scan with a null result before the VIN is
        // examined.
        if (!BluetoothConnector.getInstance().isConnecting()) {//蓝牙断开
            setOnPause(true);
            mCallback.scanOnPause(null);
            return;
        }
        // A 17-character VIN goes to mReadVinInfoCallback when that is set. Otherwise it becomes
        // mVin and the page tag, and real-VIN matching starts.
        if (data != null && !TextUtils.isEmpty(data.getVin()) && data.getVin().length() == 17) {
            if (mReadVinInfoCallback != null) {
                mReadVinInfoCallback.vinInfo(data);
            } else {
                mVin = data.getVin();
                PageStore.setCurrentTag(data.getVin());
                mHandler.sendEmptyMessage(MATCH_REAL_VIN_PATH);
            }
            return;
        }
        // Without a usable VIN, IMS_SCAN steps through the sentinel codes. After a plain OBD read
        // it tries the private code, and after a private read the extended code. After an extended
        // read it reports an error, and other flavors fail at once.
        if (TextUtils.equals(mBuildConfigFlavor, "IMS_SCAN")) {
            if (mCurrentTask == READ_OBD_VIN || mCurrentTask == MATCH_OBD_VIN_PATH || mCurrentTask == GET_OBD_PATH) {
                mVin = OBD_PRIVATE_VIN_CODE;
                mHandler.sendEmptyMessage(MATCH_OBD_PRIVATE_VIN);
            } else if (mCurrentTask == READ_OBD_PRIVATE_VIN || mCurrentTask == MATCH_OBD_PRIVATE_VIN) {
                mVin = OBD_EXTEND_VIN_CODE;
                mHandler.sendEmptyMessage(MATCH_OBD_EXTEND_VIN);
            } else if (mCurrentTask == READ_OBD_EXTEND_VIN || mCurrentTask == MATCH_OBD_EXTEND_VIN) {
                setOnPause(true);
                scanErrorMessage("无法识别车辆信息");
            } else {
                scanErrorMessage("无法识别车辆信息");
            }
        } else {
            setOnPause(true);
            scanErrorMessage("无法识别车辆信息");
        }
    }

    /*********************************************** Presenter ***********************************************/

    @Override
    public void matchPathError(String errorVIN) {
        PageStore.setCurrentTag(null);
        mCallback.scanErrorMessage(errorVIN);
    }

    @Override
    public void matchPathResult(ActivatePathList pathList) {
        // In the OBD app, the path whose caption equals the scan protocol is moved to the front
        // before the list is stored.
        if (mIsOBDAPP) {
            changeTheOrder(pathList, getScanProtocol());
        }
        mActivatePathList = pathList;
        if (mActivatePathList != null) {
            mCountry = mActivatePathList.getCountry();
            mBrand = mActivatePathList.getBrand();
        }
        // Maps the task that requested the match to its next step. A task with no mapping here,
        // such as ACTION_SCAN, is reported as a failure.
        switch (mCurrentTask) {
            case MATCH_OBD_EXTEND_VIN:
                mHandler.sendEmptyMessage(READ_OBD_EXTEND_VIN);
                break;
            case MATCH_OBD_PRIVATE_VIN:
                mHandler.sendEmptyMessage(READ_OBD_PRIVATE_VIN);
                break;
            case MATCH_OBD_VIN_PATH:
                mHandler.sendEmptyMessage(READ_OBD_VIN);
                break;
            case MATCH_REAL_VIN_PATH:
                mHandler.sendEmptyMessage(FILTER_REAL_VIN_PATH);
                break;
            case QUERY_PRE_ACTIVATE_SCAN_PATH:
                mHandler.sendEmptyMessage(FILTER_PRE_ACTIVATE_SCAN_PATH);
                break;
            case GET_OBD_PATH:
                // GET_OBD_PATH ends here: the list goes to the read-speed callback and the scan
                // pauses. Without a callback, this counts as an error.
                if (mIReadSpeedCallback != null) {
                    setOnPause(true);
                    mIReadSpeedCallback.scanObdPathList(mActivatePathList);
                } else {
                    scanErrorMessage("无法识别车辆信息");
                }
                break;
            // Reached after chooseCarBrand; posting the task hands the match info to the owner.
            case CHOOSE_CAR_INFO:
                mHandler.sendEmptyMessage(CHOOSE_CAR_INFO);
                break;
            default:
                scanErrorMessage("无法识别车辆信息");
                break;
        }
    }

    /**
     * Pre-activation route: the match info is dispatched, then matchPathResult posts the
     * pre-activation filter.
     */
    public void preActivateScanPathToAutoScan(MatchPathInfo mMatchInfo) {
        setOnPause(false);
        mCurrentTask = QUERY_PRE_ACTIVATE_SCAN_PATH;
        mMatchPathInfo = mMatchInfo;
        mHandler.sendEmptyMessage(QUERY_PRE_ACTIVATE_SCAN_PATH);
    }

    @Override
    public void filterPathFinish(int queryDone, String mSelectCaption) {
    }

    @Override
    public void filterPathFinish(int task, ActivatePathList pathList) {
        // A null or empty filter result ends the scan for any brand containing OBDII. Other
        // brands, null included, fall back to manual vehicle selection.
        if (pathList == null || pathList.size() <= 0) {
            if (mBrand != null && mBrand.contains("OBDII")) {
                scanErrorMessage("无法识别车辆信息");
            } else {
                chooseCarBrand(mVin, mCountry, mBrand);
            }
        } else {
            mActivatePathList = pathList;
            mHandler.sendEmptyMessage(ACTION_SCAN);
        }
    }

    @Override
    public void filterPathError(int task, String errorMsg) {
        // The presenter's message is replaced by a fixed one, which then goes through
        // scanErrorMessage's selection fallback.
        scanErrorMessage("无法识别车辆信息");
    }

    /********************************************* 选车 ***********************************************/

    @Override
    public void chooseCarBrand(String vin, String country, String brand) {
        // The parameters are stored as country and brand, and vin becomes the VIN of the new
        // MatchPathInfo.
        mCountry = country;
        mBrand = brand;
        mMatchPathInfo = new MatchPathInfo();
        mMatchPathInfo.setVin(vin);
        mMatchPathInfo.setCountry(mCountry);
        mMatchPathInfo.setBrand(mBrand);
        mCurrentTask = CHOOSE_CAR_INFO;//Select car information
        // mCurrentTask is now CHOOSE_CAR_INFO, so the matcher's result posts CHOOSE_CAR_INFO and
        // the match info reaches the owner.
        mMatchPathListPresenter.matchByDefaultCaption(mMatchPathInfo, country, brand);//选车
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo callback) {
        // While the shared flag is set, the posted task is reported as a pause instead of reaching
        // the owner.
        mMatchPathInfo = callback;
        mHandler.sendEmptyMessage(CHOOSE_CAR_INFO);
    }

    /**
     * Writes the static flag, so pausing one instance pauses all of them.
     */
    private void setOnPause(boolean onPause) {
        Logger.d("TAG", "setOnPause  : " + onPause);
        mIsOnPause = onPause;
    }


    /********************************************* 执行协议 ***********************************************/

    @Override
    public void executeProgress(int index, String execProtocol) {
        // Execution progress reuses scanProgress, passing the protocol as the VIN argument, no
        // result and zero counts.
        mCallback.scanProgress(execProtocol, null, 0, 0);
    }

    @Override
    public void showScanDialog(UiShowData info, int uiType) {
        // Pauses before the dialog so that queued tasks are dropped while it is shown.
        setOnPause(true);
        mCallback.showScanDialog(info, uiType);
    }

    @Override
    public void executeEcuSuccess(int index, Object resultInfo) {
        // Only the real-VIN filter task is handled; resultInfo must then be an ActivatePathList,
        // and null ends in an error.
        if (index == FILTER_REAL_VIN_PATH) {
            if (resultInfo != null) {
                mActivatePathList = (ActivatePathList) resultInfo;
                mHandler.sendEmptyMessage(ACTION_SCAN);
            } else {
                setOnPause(true);
                scanErrorMessage("无法识别车辆信息");
            }
        }
    }

    public void setScanProtocol(String scanProtocol) {
        this.scanProtocol = scanProtocol;
    }


    @Override
    public void executeEcuError(int index, String errorMsg) {
        // Goes through scanErrorMessage, so the IMS_SCAN selection fallback applies to execution
        // errors too.
        scanErrorMessage(errorMsg);
    }

    /**
     * 激活OBD ECU
     */
    @Override
    public void activateOBDEcu(UiShowData data) {
        mCallback.autoScanActivateOBDEcu(data);
    }

    /***********************************************************************************************/
    public synchronized void setScanOnResume() {
        // Acts only when isScanOnPaused reports all parts paused. It resumes the VIN reader during
        // a plain or private VIN read, and the activation presenter otherwise.
        if (isScanOnPaused() && mReadVinInfoPresenter != null && (mCurrentTask == READ_OBD_VIN || mCurrentTask == READ_OBD_PRIVATE_VIN)) {
            mReadVinInfoPresenter.setScanOnResume();
            setOnPause(false);
        } else if (isScanOnPaused() && mActivateVehiclePresenter != null) {
            mActivateVehiclePresenter.setScanOnResume();
            setOnPause(false);
        }
    }

    public synchronized void setScanOnPause() {
        // Pauses the reader during a plain or private VIN read, and the activation presenter
        // otherwise. A part already paused is left alone, and only the activation branch sets the
        // shared flag.
        if (mReadVinInfoPresenter != null && !mReadVinInfoPresenter.isScanOnPaused() && (mCurrentTask == READ_OBD_VIN || mCurrentTask == READ_OBD_PRIVATE_VIN)) {
            mReadVinInfoPresenter.setScanOnPause();
        } else if (mActivateVehiclePresenter != null && !mActivateVehiclePresenter.isScanOnPaused()) {
            mActivateVehiclePresenter.setScanOnPause();
            setOnPause(true);
        }
    }


    /**
     * Moves the first path whose caption equals str to index 0, changing the list in place and
     * returning it. With captions A, B, C and str B, the list becomes B, A, C. A null list, an
     * empty list or an empty str is returned untouched.
     */
    private ActivatePathList changeTheOrder(ActivatePathList list, String str) {
        if (list == null || list.size() == 0 || TextUtils.isEmpty(str)) {
            return list;
        }
        ActivateFunctionPath temp = new ActivateFunctionPath();
        boolean isFound = false;
        for (int i = 0; i < list.size(); i++) {
            ActivateFunctionPath path = list.get(i);
            String caption = path.getCaption();
            if (str.equals(caption)) {
                isFound = true;
                temp = path;
                list.remove(i);
                break;
            }
        }
        if (isFound) {
            list.add(0, temp);
        }
        return list;
    }

    public synchronized boolean isScanOnPaused() {
        // Paused only when the shared flag is set and each presenter is paused; a null presenter
        // counts as paused.
        return mIsOnPause && (mActivateVehiclePresenter == null || mActivateVehiclePresenter.isScanOnPaused()) && (mReadVinInfoPresenter == null || mReadVinInfoPresenter.isScanOnPaused());
    }

    public void setRootVehicleMenu(VehicleMenu mRootVehicleMenu) {
        this.mRootVehicleMenu = mRootVehicleMenu;
    }

    public boolean isReadDataStream() {
        return mIsReadDataStream;
    }

    public void setReadDataStream(boolean readDataStream) {
        this.mIsReadDataStream = readDataStream;
    }

    public void setIsShowTopography(boolean isShowTopography) {
        this.mIsShowTopography = isShowTopography;
    }

    public boolean isIsShowTopography() {
        return mIsShowTopography;
    }

    public String getScanProtocol() {
        return scanProtocol;
    }

    public boolean isOBDFastTest() {
        return isOBDFastTest;
    }

    public void setOBDFastTest(boolean OBDFastTest) {
        isOBDFastTest = OBDFastTest;
    }

    public ActivateFunctionPath getObdActivateFunctionPath() {
        return mObdActivateFunctionPath;
    }

    public void setObdActivateFunctionPath(ActivateFunctionPath obdActivateFunctionPath) {
        mObdActivateFunctionPath = obdActivateFunctionPath;
    }

    public void setVinInfoCallback(IReadVinInfoCallback vinInfoCallback) {
        mReadVinInfoCallback = vinInfoCallback;
    }

    /**
     * Read only by the real-VIN match step.
     */
    public void setManualCountry(String manualCountry) {
        this.manualCountry = manualCountry;
    }

    public void setManualBrand(String manualBrand) {
        this.manualBrand = manualBrand;
    }

    public void setMatchPathInfo(MatchPathInfo matchPathInfo) {
        mMatchPathInfo = matchPathInfo;
    }

    /**
     * Passed to the reader, filter and activation presenters when their tasks run.
     */
    public void setBaseDiagnosisProgramPath(String baseDiagnosisProgramPath) {
        mBaseDiagnosisProgramPath = baseDiagnosisProgramPath;
    }

    public VehicleMenu getRootVehicleMenu() {
        return mRootVehicleMenu;
    }
}
