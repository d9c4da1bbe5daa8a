/*
 * Runs the VIN check as a chain of numbered steps on a Handler: each step calls one presenter, and
 * the presenter answers through one of the callback methods here. That callback either queues the
 * next step or reports to IVincScanManagerCallback. mCurrentTask is set as each step starts and
 * tells the shared callbacks which step they are answering. mVin, mActivatePathList, mCountry,
 * mBrand and mReadVinSystemCode carry data between steps. readObdVin() starts the OBD branch
 * (2000, 2001, 2002). readObdVin(list) jumps straight to the system VIN read (2004), which can
 * loop through filtering (2003) and system-code matching (2005).
 */
package com.jallalor.mds.sdk.vinc;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.presenter.PathMatchPresenter;
import com.jallalor.mds.sdk.presenter.VinMatchView;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.presenter.ActivatePathFilterPresenter;
import com.jallalor.mds.sdk.scan.presenter.IActivatePathFilterCallback;
import com.jallalor.mds.sdk.scan.presenter.IReadVinInfoCallback;
import com.jallalor.mds.sdk.scan.presenter.ReadVinInfoPresenter;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.PageStore;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;

public class VincScanManager implements IReadVinInfoCallback, VinMatchView, IActivatePathFilterCallback {
    private static final String TAG = "VincScan";

    /**
     * Turns each task code into a single presenter call; every step of the scan starts here.
     */
    private static class VincScanManagerHandler extends WeakRefHandler<VincScanManager> {

        /**
         * Captured once, right after the base constructor runs, and every case reads the manager's
         * fields through it.
         */
        private final VincScanManager mRef = getRef();

        VincScanManagerHandler(VincScanManager vincScanManager) {
            super(vincScanManager);
        }


        @Override
        public void handleMessage(Message msg) {
            int task = msg.what;
            // Recording the task before dispatch is what lets matchPathResult and vinInfo
            // interpret the answer, so an answer arriving after a newer task has started is read
            // as that newer task's answer.
            mRef.mCurrentTask = task;

            switch (task) {
                case VINC_MATCH_OBD_VIN_PATH://2000
                    // Matching by VIN alone; matchPathResult then queues 2001 even when no path
                    // matched.
                    mRef.mMatchPathListPresenter.matchByVinOnly(mRef.mVin, true);
                    break;
                case VINC_READ_OBD_VIN://2001  根据vin码模糊匹配读取obd诊断协议ActivatePathList
                    // The menu and base path are pushed into the presenter right before each read,
                    // so a later setBaseDiagnosisProgramPath takes effect on the next read.
                    mRef.mReadVinInfoPresenter.setRootVehicleMenu(mRef.mRootVehicleMenu);
                    mRef.mReadVinInfoPresenter.setBaseDiagnosisProgressPath(mRef.mBaseDiagnosisProgramPath);
                    mRef.mReadVinInfoPresenter.readVinInfo(mRef.mActivatePathList);
                    break;
                case VINC_MATCH_PATH_FROM_OBD_VIN:// 2002  根据vin码查询规则匹配读取obd诊断协议ActivatePathList
                    // Matching with the VIN table rules; matchPathResult then picks 2003 or 2004
                    // from the first matched path.
                    mRef.mMatchPathListPresenter.matchByVinTable(mRef.mVin, false);
                    break;
                case VINC_FILTER_REAL_VIN_PATH: // 2003 根据vin码过虑系统代码
                    // Filtering uses the fixed VINCHECK program path instead of the base path, and
                    // its answer arrives through filterPathError or one of the two
                    // filterPathFinish overloads.
                    mRef.mPathFilterPresenter.setBaseDiagnosisProgressPath(mRef.vincDiagnosisProgramPath);
                    mRef.mPathFilterPresenter.filterPath(task, mRef.mActivatePathList, mRef.buildConfigFlavor);
                    break;
                case VINC_READ_SYSTEM_VIN://2004  从车辆系统读取VIN码
                    // Reads the VIN from the vehicle systems in mActivatePathList under the
                    // VINCHECK path; vinInfo handles the answer.
                    mRef.mReadVinInfoPresenter.setBaseDiagnosisProgressPath(mRef.vincDiagnosisProgramPath);
                    mRef.mReadVinInfoPresenter.readVinInfo(mRef.mActivatePathList, mRef.vincDiagnosisProgramPath);
                    break;
                case VINC_MATCH_PATH_FROM_SYSTEM_CODE://2005  根据systemCode筛选出车辆的车型列表
                    // Uses the code saved by the String filterPathFinish overload with the country
                    // and brand stored last; mReadVinSystemCode is still null if that overload has
                    // not run.
                    mRef.mMatchPathListPresenter.matchVincSystem(mRef.mReadVinSystemCode, mRef.mCountry, mRef.mBrand);
                    break;
            }
        }
    }

    private ActivatePathList mActivatePathList;
    private final ReadVinInfoPresenter mReadVinInfoPresenter;
    private final PathMatchPresenter mMatchPathListPresenter;
    private final ActivatePathFilterPresenter mPathFilterPresenter;
    private Activity activity;
    /**
     * Task codes carried in msg.what: 2000 to 2002 form the OBD branch, while 2003 to 2005 are
     * shared by both entry points.
     */
    public static final int VINC_FILTER_REAL_VIN_PATH = 2003;

    private static final int VINC_MATCH_OBD_VIN_PATH = 2000;
    private static final int VINC_MATCH_PATH_FROM_OBD_VIN = 2002;
    private static final int VINC_MATCH_PATH_FROM_SYSTEM_CODE = 2005;
    private static final int VINC_READ_OBD_VIN = 2001;
    private static final int VINC_READ_SYSTEM_VIN = 2004;


    /**
     * Only the OBD read (2001) uses this path; the system steps use vincDiagnosisProgramPath.
     */
    private String mBaseDiagnosisProgramPath;
    private String buildConfigFlavor;
    /**
     * Written only by the handler as a step starts; the result callbacks read it to tell which
     * step produced their input.
     */
    private int mCurrentTask;

    /**
     * Fixed program folder among the diagnosis programs: VINCHECK + separator + VINCHECK +
     * separator.
     */
    private String vincDiagnosisProgramPath = StoragePaths.diagnosisProgramDir + "VINCHECK" + File.separator + "VINCHECK" + File.separator;

    private IVincScanManagerCallback vincScanCallback;

    /**
     * Every step is posted as an empty message, so it runs in a later message rather than nested
     * inside the callback that queued it.
     */
    private final Handler vincHandler = new VincScanManagerHandler(this);
    private String mVin;
    private VehicleMenu mRootVehicleMenu;

    private String mBrand;
    private String mCountry;
    private String mReadVinSystemCode;

    /**
     * Each presenter gets this object as its callback, so their results return through the
     * interface methods below. The read and filter presenters also share the same log manager and
     * preference store.
     */
    public VincScanManager(Activity activity, String buildConfigFlavor, DiagnoseLogManager mDiagnoseLogManager, PreferenceStore mPreferenceStore, IVincScanManagerCallback callback) {
        this.activity = activity;
        this.buildConfigFlavor = buildConfigFlavor;
        mReadVinInfoPresenter = new ReadVinInfoPresenter(activity, buildConfigFlavor, mPreferenceStore, this, false);
        mReadVinInfoPresenter.setDiagnoseLogManager(mDiagnoseLogManager);
        mMatchPathListPresenter = new PathMatchPresenter(buildConfigFlavor, this);
        mPathFilterPresenter = new ActivatePathFilterPresenter(activity, this, buildConfigFlavor, mDiagnoseLogManager, mPreferenceStore, false);
        this.vincScanCallback = callback;
    }

    @Override
    public void chooseMatchInfo(MatchPathInfo matchPathInfo) {
        this.vincScanCallback.vincObdMatchInfo(matchPathInfo);

    }

    @Override
    public void executeProgress(int arg1, String key) {
        Log.i(TAG, "executeProgress: currentTask:" + arg1 + ", progressTask:" + key);
    }

    /**
     * Any filter failure falls back to system-code matching, which uses whatever
     * mReadVinSystemCode holds at that moment.
     */
    @Override
    public void filterPathError(int type, String error) {
        Log.i(TAG, "filterPathError: ");
        vincHandler.sendEmptyMessage(VINC_MATCH_PATH_FROM_SYSTEM_CODE);
    }

    @Override
    public void filterPathFinish(int arg1, ActivatePathList path) {
        Log.i(TAG, "filterPathFinish: ");
        // A non-empty list replaces mActivatePathList and leads to the system VIN read. A null or
        // empty list leads to system-code matching and leaves the old list in place.
        if (path != null && path.size() > 0) {
            mActivatePathList = path;
            vincHandler.sendEmptyMessage(VINC_READ_SYSTEM_VIN);
        } else {
            vincHandler.sendEmptyMessage(VINC_MATCH_PATH_FROM_SYSTEM_CODE);
        }
    }

    @Override
    public void matchPathError(String error) {
        Log.i(TAG, "matchPathError: errorMsg:" + error);
        // Errors are treated as an empty match, so the null branch of whichever step is running
        // applies.
        matchPathResult(null);
    }

    @Override
    public void matchPathResult(ActivatePathList activatePathList) {
        Log.i(TAG, "matchPathResult: ");
        // The list is stored even when null, which clears mActivatePathList. Country and brand
        // change only for a non-null list, so a null result keeps the last known values for
        // vincShowSelectVehicleModel.
        mActivatePathList = activatePathList;
        if (activatePathList != null) {
            mCountry = activatePathList.getCountry();
            mBrand = activatePathList.getBrand();

        }
        // The result is routed by the step that asked for it; a result arriving during 2001, 2003
        // or 2004 is stored but queues nothing.
        switch (mCurrentTask) {
            case VINC_MATCH_OBD_VIN_PATH:
                vincHandler.sendEmptyMessage(VINC_READ_OBD_VIN);
                break;
            case VINC_MATCH_PATH_FROM_OBD_VIN://2002
                if (mActivatePathList == null || mActivatePathList.size() == 0) {
                    vincScanCallback.vincObdMatchInfo(null);

                } else {
                    // Only the first path decides the next step: an attachment containing
                    // "systempath" needs filtering first (2003), otherwise the system VIN is read
                    // directly (2004). Its country and brand override those taken from the list.
                    ActivateFunctionPath activateFunctionPath = mActivatePathList.get(0);
                    if (activateFunctionPath != null) {
                        mCountry = activateFunctionPath.getCountry();
                        mBrand = activateFunctionPath.getBrand();
                        if (activateFunctionPath.getAttachment().contains("systempath")) {
                            vincHandler.sendEmptyMessage(VINC_FILTER_REAL_VIN_PATH);
                        } else {
                            vincHandler.sendEmptyMessage(VINC_READ_SYSTEM_VIN);
                        }
                    } else {
                        vincScanCallback.vincObdMatchInfo(null);
                    }
                }

                break;
            case VINC_MATCH_PATH_FROM_SYSTEM_CODE://2005
                // A non-null list, even an empty one, goes on to the system VIN read; only a null
                // result asks the user to choose a model.
                if (mActivatePathList!=null) {
                    vincHandler.sendEmptyMessage(VINC_READ_SYSTEM_VIN);

                }else {
                    vincScanCallback.vincShowSelectVehicleModel(mCountry, mBrand);
                }

                break;


        }
    }

    /**
     * Starts the OBD branch: it seeds mVin with a fixed 17-character value, stores it as the page
     * tag and queues 2000, whose match leads to reading the real VIN over OBD.
     */
    public void readObdVin() {
        mVin = "00000000000000000";
        boolean validCheckDigit = VinUtils2.isValidCheckDigit(mVin);
        if (validCheckDigit){
            PageStore.setCurrentTag(mVin);
        }
        PageStore.setCurrentTag(mVin);
        vincHandler.sendEmptyMessage(VINC_MATCH_OBD_VIN_PATH);
    }


    @Override
    public void readVinOnPause() {
        Log.i(TAG, "readVinOnPause:");
        this.vincScanCallback.vincBluetoothDisconnect();
    }

    public void setBaseDiagnosisProgramPath(String mBaseDiagnosisProgramPath) {
        this.mBaseDiagnosisProgramPath = mBaseDiagnosisProgramPath;
    }

    @Override
    public void showScanDialog(UiShowData uiShowData, int percent) {
        if (uiShowData != null) {
            Log.i(TAG, "showScanDialog: uiShowData:" + uiShowData.toString() + ", nTag:" + percent);

        } else {
            Log.i(TAG, "showScanDialog: uiShowData == null");

        }
    }

    @Override
    public void vinInfo(UiShowData uiShowData) {
        if (mCurrentTask == VINC_READ_OBD_VIN) {
            // Only a non-empty VIN of exactly 17 characters is accepted; a 16-character VIN, for
            // example, is reported as null and the flow stops there.
            if (uiShowData != null
                    && !TextUtils.isEmpty(uiShowData.getVin())
                    && uiShowData.getVin().length() == 17) {
                mVin = uiShowData.getVin();
                PageStore.setCurrentTag(uiShowData.getVin());
                // The match step is queued before the UI is told about the VIN, but it runs as a
                // later message, not inside this call.
                vincHandler.sendEmptyMessage(VINC_MATCH_PATH_FROM_OBD_VIN);
                this.vincScanCallback.vincScanOBDResult(mVin);

            } else {
                this.vincScanCallback.vincScanOBDResult(null);
            }
        } else if (mCurrentTask == VINC_READ_SYSTEM_VIN) {
            ActivateFunctionPath activateFunctionPath = null;
            if (uiShowData != null) {
                activateFunctionPath = uiShowData.getActivateFunctionPath();
            }
            // A path marked "systempath" keeps the VIN, country and brand and runs filtering
            // (2003) again. Any other answer, null included, goes straight to the UI.
            if (activateFunctionPath != null && activateFunctionPath.getAttachment().contains("systempath")) {
                //这里需要过滤一个系统诊断的功能路径
                mVin = uiShowData.getVin();
                mCountry = activateFunctionPath.getCountry();
                mBrand = activateFunctionPath.getBrand();
                vincHandler.sendEmptyMessage(VINC_FILTER_REAL_VIN_PATH);

            } else {
                this.vincScanCallback.vincScanSystemResult(uiShowData);
            }
        } else {
            Log.i(TAG, "vin码读取流程错误， 一般不会走到这里");
        }


    }


    @Override
    public void filterPathFinish(int currentTask, String systemCode) {
        this.mReadVinSystemCode = systemCode;
        vincHandler.sendEmptyMessage(VINC_MATCH_PATH_FROM_SYSTEM_CODE);
    }


    /**
     * Starts at the system VIN read with the given list and skips the OBD steps, so mVin, country
     * and brand keep whatever an earlier run left.
     */
    public void readObdVin(ActivatePathList mActivatePathList) {

        this.mActivatePathList = mActivatePathList;
        vincHandler.sendEmptyMessage(VINC_READ_SYSTEM_VIN);
    }
}
