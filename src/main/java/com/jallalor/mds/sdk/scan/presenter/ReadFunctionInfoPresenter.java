/*
 * Reads diagnostic data from a vehicle by running configured menu functions one after another and
 * gathering the results into an ActivateInfo, which is passed to IExecuteEcuCallback. The public
 * entry points set the mode flags and reset the collections, then load the configuration on a
 * worker thread in initMainInfo. That method posts either the task code or a filter-system message
 * to the handler. UI messages produced by each step sequence arrive in showUIMsg, which hands them
 * by type to the parse helpers. Their success callbacks store results and advance
 * mCurrentFunctionIndex through readAllFunctionInfoAgain, readAllDtcInfoAgain or clearDtcAgain,
 * often via the handler. When the index passes the end of its list, callBackDataInfo reports
 * success, or an error if there is no ActivateInfo.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.database.DatabaseManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FilterSystemResult;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.protocol.ProtocolInitializer;
import com.jallalor.mds.sdk.protocol.ReloadPathBean;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DataInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanDataStreamInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.scan.bean.VehicleInfoItem;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.menu.ScanConfigLoader;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciview.UiMessageView;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.xml.model.ClearDtcFunctionBean;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.MainScanMenu;
import com.jallalor.mds.sdk.xml.model.ReadDtcFunctionBean;
import com.jallalor.mds.sdk.xml.model.ReadFunctionDataLib;
import com.jallalor.mds.sdk.xml.model.ReadVehicleDataInfoItem;
import com.jallalor.mds.sdk.xml.model.ScanDataStreamLib;
import com.jallalor.mds.sdk.xml.model.StrTable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadFunctionInfoPresenter extends BasePresenter2 implements UiMessageView,IParseFunctionDataCallback {

    /**
     * Compared against flavor strings to choose main-menu filtering, secure config loading, the
     * DTC-only walk and VIN extraction from version info.
     */
    private String buildConfigFlavor;

    /**
     * When true, DTC, freeze-frame and version results are stamped with the current menu's caption
     * and sid, raw data-stream entries are kept, frame DTCs are parsed, and configuration loads
     * with secure mode enabled.
     */
    private boolean mIsOBDAPP;

    /**
     * Completion codes handled by FunctionHandler. initMainInfo also posts raw task codes such as
     * 4099 to the same handler, so these values must stay apart from those task codes.
     */
    private static final int MSG_PARSE_ECU_FINISH = 100;
    private static final int MSG_PARSE_DTC_FINISH = 101;
    private static final int MSG_PARSE_DATA_STREAM_FINISH = 102;
    private static final int MSG_PARSE_AN_CHE_VERSION_FINISH = 103;
    private static final int MSG_FILTER_SYSTEM_FUNCTION = 104;
    private static final int MSG_PARSE_ON_BOARD_TEST_FINISH = 105;

    /**
     * The first is the function id looked up for the filter step; the second is the ConfigStore
     * key read when a type 18 message arrives.
     */
    private static final String FILTER_SYSTEM_FUNCTION = "filter_system";
    private static final String FILTER_SYSTEM_RULES = "filter_system_rules";

    /**
     * Accumulates every result of a run. Each read entry point replaces it, except clearDtc, which
     * adopts the caller's instance, and readAllDtcInfo for task 4114, which keeps the current one.
     */
    private ActivateInfo mActivateInfo;

    private IExecuteEcuCallback mEcuCallback;

    /**
     * Sized to the processor count. Config loading and most parse callbacks run here, and they
     * report back by posting to mHandler.
     */
    private ExecutorService mThreadPool;

    /**
     * The shorter constructor creates only the DTC and frame-DTC helpers, so this field and the
     * ECU, freeze-frame, data-stream and on-board fields stay null with it.
     */
    private ParseEcuInfoPresenter mParseEcuInfoPresenter;

    private ParseDtcPresenter mParseDtcPresenter;

    private ParseFrameDtcPresenter mParseFrameDtcPresenter;

    private ParseFreezeFrameDataStreamInfo mParseFreezeFrameDataStreamInfo;

    private ParseDataStreamInfo mParseDataStreamInfo;

    private ParseOnBoardTestPresenter parseOnBoardTestPresenter;

    /**
     * mCurrentTask is returned with every callback and selects branches (4099, 4104, 4105, 4114,
     * 4117). mCurrentFunctionIndex is the cursor into whichever list is being walked: the main
     * scan menus, the read-DTC beans or the clear-DTC beans.
     */
    private int mCurrentTask, mCurrentFunctionIndex = 0;

    /**
     * When true, an ECU or version finish message ends the run with callBackDataInfo instead of
     * moving to the next menu function.
     */
    private boolean mOnlyReadEcuInfo = false;

    /**
     * Together with mReadDtcInfoAgain being false, this makes a DTC finish message end the run.
     */
    private boolean mOnlyReadDtcInfo = false;

    /**
     * Set only by readAllDtcInfo. It makes each DTC finish message advance through the read-DTC
     * bean list.
     */
    private boolean mReadDtcInfoAgain = false;

    /**
     * Copied into mActivateInfo by callBackDataInfo. When it is null, parseDtcInfoSuccess adds
     * nothing but still posts its finish message.
     */
    private List<DtcInfo> mDtcInfoList;

    /**
     * Given to the analyse presenter before each function runs. A type 17 message replaces it with
     * the message's active path.
     */
    private String mFunctionPath;

    /**
     * Menu id for a single-system read. Full-scan entry points clear it, and readEcuInfoAgain
     * falls back to FunctionList.getScanMenuId() when it is empty.
     */
    private String mScanMenuId;

    private String vciPath;

    /**
     * Rebuilt for each non-empty data-stream result and attached to mActivateInfo before it is
     * filled, so entries put into it later show up through that same reference.
     */
    private HashMap<String,VehicleInfoItem> mVehicleInfoItemMap;

    /**
     * The path last given to clearDtcAgain. callBackDataInfo compares it with the activate
     * function's action path.
     */
    private String mActionPath = null;

    private Handler mHandler = new FunctionHandler(this);

    /**
     * The menu item currently running. Its menu id is written into every UiShowData, and its
     * caption and sid label OBD results.
     */
    private MainScanMenu mMainScanMenu;

    private List<ScanFreezeFrameDataStreamInfo> mFreezeFrameDataStreamList;

    private List<AnCheEcuInfo> mAnCheEcuInfoList;
    /**
     * mStrLabel and mStrFunctionID are saved by parseFrameDtcInfoSuccess and read by
     * startReadFrameDataStream.
     */
    private String mStrLabel;
    private String mStrFunctionID;
    private DtcInfo mFrameDtcInfo;
    private int mFrameDtcCurrentIndex = 0;


    /**
     * Runs on the handler's looper and turns completion messages and task codes into the next
     * step. The presenter reference is read once, when the handler is constructed.
     */
    private static class FunctionHandler extends WeakRefHandler<ReadFunctionInfoPresenter> {

        private final ReadFunctionInfoPresenter mRef = getRef();
        FunctionHandler(ReadFunctionInfoPresenter ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PARSE_ECU_FINISH:
                case MSG_PARSE_AN_CHE_VERSION_FINISH:
                    // A single ECU read ends here. A full scan moves on to the next main-menu
                    // function.
                    if (mRef.mOnlyReadEcuInfo) {
                        mRef.callBackDataInfo();
                    } else {
                        mRef.readAllFunctionInfoAgain();
                    }
                    break;
                case MSG_PARSE_DTC_FINISH:
                    // Example: readDtcInfo sets only=true and again=false, so the run reports.
                    // readAllDtcInfo sets again=true, so the next read-DTC bean runs. A full scan
                    // has both false, so the next main-menu function runs.
                    if (mRef.mOnlyReadDtcInfo && !mRef.mReadDtcInfoAgain) {
                        mRef.callBackDataInfo();
                    } else {
                        if(mRef.mReadDtcInfoAgain){
                            mRef.readAllDtcInfoAgain();
                        }else{
                            mRef.readAllFunctionInfoAgain();
                        }

                    }
                    break;
                case MSG_PARSE_DATA_STREAM_FINISH:
                    mRef.readAllFunctionInfoAgain();
                    break;
                // Posted by initMainInfo for tasks 4104 and 4105, so filtering runs before any
                // menu function.
                case MSG_FILTER_SYSTEM_FUNCTION:
                    mRef.filterSystem();
                    break;
                // These cases receive the task code itself, because initMainInfo posts
                // mCurrentTask when no filtering is needed. Any other value, such as an unlisted
                // task code, is ignored.
                case 4099:
                case 4110:
                    // 单系统读取的重读
                    mRef.readEcuInfoAgain();
                    break;
                case 4104:
                    // 全系统扫描的重读
                    mRef.readAllFunctionInfoAgain();
                    break;
                case MSG_PARSE_ON_BOARD_TEST_FINISH:
                    mRef.readAllFunctionInfoAgain();
                    break;
                // Restarts the clear-DTC walk with a null path. mActionPath becomes null, so
                // callBackDataInfo skips emptying the DTC list.
                case 4114:
                    mRef.clearDtcAgain(null);
                    break;
            }
        }
    }

    /**
     * Builds every parse helper, each given this object as its callback, so all UI message types
     * can be handled.
     */
    public ReadFunctionInfoPresenter(Activity activity, IExecuteEcuCallback ecuCallback, String buildConfigFlavor, PreferenceStore mPreferenceStore, boolean mIsOBDAPP) {
        mEcuCallback = ecuCallback;
        this.mIsOBDAPP = mIsOBDAPP;
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        mParseEcuInfoPresenter = new ParseEcuInfoPresenter(this, buildConfigFlavor, mIsOBDAPP);
        mParseDtcPresenter = new ParseDtcPresenter(this, buildConfigFlavor, mPreferenceStore, mIsOBDAPP);
        mParseFrameDtcPresenter = new ParseFrameDtcPresenter(this);
        mParseFreezeFrameDataStreamInfo = new ParseFreezeFrameDataStreamInfo(this, buildConfigFlavor, mIsOBDAPP);
        mParseDataStreamInfo = new ParseDataStreamInfo(activity, this);
        parseOnBoardTestPresenter = new ParseOnBoardTestPresenter(this, buildConfigFlavor, mIsOBDAPP);
        this.buildConfigFlavor = buildConfigFlavor;
    }

    /**
     * Builds only the DTC and frame-DTC helpers. It suits DTC reads and parseVinCode or
     * parseAttachmentValue.
     */
    public ReadFunctionInfoPresenter(IExecuteEcuCallback ecuCallback, String buildConfigFlavor, PreferenceStore mPreferenceStore, boolean mIsOBDAPP) {
        mEcuCallback = ecuCallback;
        this.mIsOBDAPP = mIsOBDAPP;
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        mParseDtcPresenter = new ParseDtcPresenter(this, buildConfigFlavor, mPreferenceStore, mIsOBDAPP);
        mParseFrameDtcPresenter = new ParseFrameDtcPresenter(this);
        this.buildConfigFlavor = buildConfigFlavor;
    }

    public void readAllFunctionInfo(int task, String path){
        readAllFunctionInfo(task, path, null);
    }

    /**
     * Passes no menu id, so readEcuInfoAgain later takes the id from FunctionList.getScanMenuId().
     */
    public void readObdEcuInfo(int task, String path){
        readEcuInfo(task, path, null);
    }

    /**
     * 只读取ECU信息
     *
     * @param task
     * @param path
     */
    public void readEcuInfo( int task, String path, String menuId){
        // mOnlyReadDtcInfo and mDtcInfoList are left untouched, so readDtcInfo can set them before
        // delegating. A direct call keeps whatever the previous run left in them.
        mCurrentTask =  task;
        mScanMenuId = menuId;
        mOnlyReadEcuInfo = true;
        mReadDtcInfoAgain = false;
        mActivateInfo = new ActivateInfo();
        mAnCheEcuInfoList = new ArrayList<>();
        // The view is registered before the asynchronous config load, so UI messages from the
        // function started afterwards reach showUIMsg.
        mAnalysePresenter.setView(this);
        parseEcuMainInfo(path, menuId);
    }  //readEcuInfo( int task, String path, String menuId)

    /**
     * 读取所有功能信息
     *
     * @param task
     * @param path
     */
    public void readAllFunctionInfo( int task,  String path, List<String> mainMenuId){
        // Resets every flag, collection and the cursor, so a reused presenter starts the menu walk
        // from the first item.
        mCurrentTask =  task;
        mOnlyReadEcuInfo = false;
        mReadDtcInfoAgain = false;
        mOnlyReadDtcInfo = false;
        mFunctionPath = path;
        mScanMenuId = null;
        mActivateInfo = new ActivateInfo();
        mDtcInfoList = new ArrayList<>();
        mFreezeFrameDataStreamList = new ArrayList<>();
        mAnCheEcuInfoList = new ArrayList<>();
        mCurrentFunctionIndex = 0;
        parseMainInfo(path, mainMenuId);
    }  //readAllFunctionInfo(int task,  String path, List<String> mainMenuId)


    /**
     * 读取消除故障码
     *
     * @param task
     * @param path
     */
    public void clearDtc( int task, String path, ActivateInfo activateInfo){
        // Reuses the caller's ActivateInfo and its DTC list. It loads the main XML without menu
        // filtering and leaves mFunctionPath unchanged.
        mCurrentTask =  task;
        mActivateInfo = activateInfo;
        mOnlyReadEcuInfo = false;
        mOnlyReadDtcInfo = true;
        mScanMenuId = null;
        mDtcInfoList = activateInfo.getDtcInfoList();
        mCurrentFunctionIndex = 0;
        parseMainInfo(path, null);
    }  //void clearDtc( int task, String path, ActivateInfo activateInfo)


    /**
     * 读取故障码
     *
     * @param task
     * @param path
     */
    public void readDtcInfo( int task, String path){
        // These flags are set first because readEcuInfo does not touch them. Since
        // mOnlyReadEcuInfo also becomes true, an ECU finish ends the run as well.
        mOnlyReadDtcInfo = true;
        mDtcInfoList = new ArrayList<>();
        readEcuInfo(task, path, null);
    }   //void readDtcInfo( int task, String path)


    /**
     * Runs one main-menu function per call. The finish callbacks call it again, and it recurses
     * directly over items it skips.
     */
    public void readAllFunctionInfoAgain() {
        mOnlyReadEcuInfo = false;
        mReadDtcInfoAgain = false;
        mScanMenuId = null;
        mAnalysePresenter.setView(this);
        // The flavor filter runs on every call before indexing, so mCurrentFunctionIndex counts
        // positions in the filtered list.
        List<MainScanMenu> listMainScanMenu = FunctionList.getMainScanMenuList();
        
        // For these flavors outside the OBD app, items whose hjg flag is the text "false" are
        // removed. Items with a null or any other flag stay.
        if (buildConfigFlavor.equals("IMS_HJG")||buildConfigFlavor.equals("IMS_D100")||
                buildConfigFlavor.equals("IMS_D60") || buildConfigFlavor.equals("IMS_HJG_PHONE")||
                buildConfigFlavor.equals("IMS_SE_D80")||buildConfigFlavor.equals("IMS_SE_D80")||
                buildConfigFlavor.equals("IMS_C80")){
            Iterator<MainScanMenu> iterator = listMainScanMenu.iterator();
            while (iterator.hasNext()){
                MainScanMenu next = iterator.next();
                if (!mIsOBDAPP && next.getHjgFlag() != null && next.getHjgFlag().equals("false")){
                    iterator.remove();
                }
            }
        }

        // When the cursor reaches the list size, the walk is finished and the collected data is
        // reported.
        if (mCurrentFunctionIndex < listMainScanMenu.size()) {
            mMainScanMenu = listMainScanMenu.get(mCurrentFunctionIndex);

            // Example: a function named "ReadDtcAll" contains "dtc" after lower-casing and runs,
            // while "ReadEcuVer" is skipped by advancing and recursing.
            if(buildConfigFlavor.equals("IMS_HJG_S") && // IMS_HJG_S 只读取故障码功能
                    !mMainScanMenu.getFunction().toLowerCase().contains("DTC".toLowerCase())){
                mCurrentFunctionIndex++;
                readAllFunctionInfoAgain();
                return;
            }

            String strFunction = mMainScanMenu.getFunction();
            StepSequence stepSequenceFunctionID = FunctionList.GetFunctionUnitById(strFunction);

            // An optional allowlist of menu ids stored under "MAIN_MENU". When it is present and
            // non-empty, only listed menus run; when it is null or empty, every menu runs.
            Map<String, List<String>> listCache = DataCache.listCache;
            List<String> strings = null;
            if (listCache != null){
                 strings = listCache.get("MAIN_MENU");
            }

            // The cursor advances before the allowlist check, so a rejected item is skipped on
            // recursion. It also advances before execution, so the next finish callback moves on.
            mCurrentFunctionIndex++;
            if (strings != null && strings.size() != 0){
                String menuId = mMainScanMenu.getMenuId();
                if (!checkMenu(menuId, strings)){
                    readAllFunctionInfoAgain();
                    return;
                }
            }

            Logger.d("TAG", "正在执行: " + mMainScanMenu.getCaption());
            String caption = mMainScanMenu.getCaption();
            mEcuCallback.executeProgress(mCurrentTask, "正在读取 "+caption);
            // When the function unit is missing, an error is reported and nothing here advances to
            // the next item.
            if (stepSequenceFunctionID != null) {
                mAnalysePresenter.setFunctionId(mMainScanMenu.getFunction());
                mAnalysePresenter.setFunctionPath(mFunctionPath);
                mAnalysePresenter.executeFunction(stepSequenceFunctionID);
            } else {
                mEcuCallback.executeEcuError(mCurrentTask, "系统配置错误");
            }
        } else {
            callBackDataInfo();
        }
    }

    /**
     * Linear search that skips null entries. A null menuId never matches, because equals(null) is
     * false. Example: "A" in ["B", null, "A"] returns true.
     */
    private boolean checkMenu(String menuId, List<String> strings) {
        if (strings != null){
            for (String string : strings) {
                if (string != null){
                    if (string.equals(menuId)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the "filter_system" step; its type 18 UI message decides whether the scan continues.
     * When that step is not configured, the task code is posted for normal dispatch.
     */
    private void filterSystem() {
        mOnlyReadEcuInfo = false;
        mReadDtcInfoAgain = false;
        mScanMenuId = null;
        mAnalysePresenter.setView(this);
        StepSequence stepSequence =  FunctionList.GetFunctionUnitById(FILTER_SYSTEM_FUNCTION);
        if (stepSequence!= null){
            mAnalysePresenter.setFunctionPath(mFunctionPath);
            mAnalysePresenter.setVciPath(vciPath);
            mAnalysePresenter.executeFunction(stepSequence);
        }else{
            mHandler.sendEmptyMessage(mCurrentTask);
        }
    }

    /**
     * Looks for the menu item whose id equals the scan menu id and runs only that item's function.
     * It returns after the first match, and an unmatched id reports a configuration error.
     */
    private void readEcuInfoAgain() {
        mScanMenuId = TextUtils.isEmpty(mScanMenuId)?FunctionList.getScanMenuId():mScanMenuId;
        List<MainScanMenu> listMainScanMenu = FunctionList.getMainScanMenuList();
        // 获取菜单中特定的项
        if (listMainScanMenu != null && listMainScanMenu.size() != 0 && !TextUtils.isEmpty(mScanMenuId)) {
            for (MainScanMenu mainScanMenu:listMainScanMenu ) {
                String continueId = mainScanMenu.getId();
                if (TextUtils.equals(mScanMenuId, continueId)) {
                    String strFunction = mainScanMenu.getFunction();
                    StepSequence stepSequenceFunctionID = FunctionList.GetFunctionUnitById(strFunction);
                    if (stepSequenceFunctionID != null) {
                        mAnalysePresenter.executeFunction(stepSequenceFunctionID);  //执行
                    } else {
                        mEcuCallback.executeEcuError(mCurrentTask, "版本信息配置错误");
                    }
                    return;
                }
            }
            mEcuCallback.executeEcuError(mCurrentTask, "系统配置错误");
        } else {
            mEcuCallback.executeEcuError(mCurrentTask, "版本信息配置错误");
        }
    }

    /**
     * Detaches this presenter as the view before reporting, then attaches the DTC list to
     * mActivateInfo.
     */
    private void callBackDataInfo() {
        mAnalysePresenter.setView(null);
        if (mActivateInfo != null) {
            // The list is emptied only when the last clear path equals the activate function's
            // action path and the Bluetooth connector reports that it is connecting.
            if (mActionPath != null && mActionPath.equals(mActivateInfo.getActivateFunctionPath().getActionPath())) {
                if(BluetoothConnector.getInstance(). isConnecting()){
                    mDtcInfoList.clear();
                }
            }
            mActivateInfo.setDtcInfoList(mDtcInfoList);
            mEcuCallback.executeEcuSuccess(mCurrentTask, mActivateInfo);
        } else {
            mEcuCallback.executeEcuError(mCurrentTask, "读取信息失败");
        }

    }

    /**
     * Walks the clear-DTC beans one per call. Unlike the main-menu walk, the cursor advances after
     * the function starts, and it advances even when the function id is missing.
     */
    public void clearDtcAgain(String path) {
        mActionPath = path;
        mAnalysePresenter.setView(this);
        List<ClearDtcFunctionBean> clearDtcFunctionBeanList = FunctionList.getClearDtcFunctionBeans();
        if (clearDtcFunctionBeanList != null && mCurrentFunctionIndex < clearDtcFunctionBeanList.size()) {
            ClearDtcFunctionBean clearDtcFunctionBean = clearDtcFunctionBeanList.get(mCurrentFunctionIndex);
            Logger.d("TAG", "正在执行: " + clearDtcFunctionBean.getCaption());
            mEcuCallback.executeProgress(mCurrentTask, "正在读取 " + clearDtcFunctionBean.getCaption());
            StepSequence stepSequenceFunctionID = FunctionList.GetFunctionUnitById(clearDtcFunctionBean.getFunction());
            if (stepSequenceFunctionID != null) {
                mAnalysePresenter.setFunctionId(clearDtcFunctionBean.getFunction());
                mAnalysePresenter.executeFunction(stepSequenceFunctionID);
            } else {
                mEcuCallback.executeEcuError(mCurrentTask, "系统配置错误");
            }
            mCurrentFunctionIndex++;
        } else {
            callBackDataInfo();
        }
    }

    /**
     * 读取所有故障码信息
     * @param task
     * @param diagnosisView
     */
    public void readAllDtcInfo(int task, DiagnosisView diagnosisView){
        mCurrentTask =  task;
        mOnlyReadEcuInfo = false;
        mReadDtcInfoAgain = true;
        mScanMenuId = null;
        if(4114 == task){
            mAnalysePresenter.setView(this);
        } else if(4117 == task){
            mAnalysePresenter.setView(this);
            mAnalysePresenter.setDiagnosisView(diagnosisView);
            mActivateInfo = new ActivateInfo();
            mDtcInfoList = new ArrayList<>();
        }else {
            mAnalysePresenter.setDiagnosisView(diagnosisView); // 记录诊断时的界面
            mActivateInfo = new ActivateInfo();
            mDtcInfoList = new ArrayList<>();
        }
        mCurrentFunctionIndex = 0;
        readAllDtcInfoAgain();
    }

    /**
     * 读取所有故障码功能
     */
    public void readAllDtcInfoAgain() {
        // Same cursor pattern as clearDtcAgain, over the read-DTC beans. The handler calls it
        // again after each DTC finish while mReadDtcInfoAgain is true.
        List<ReadDtcFunctionBean> dtcFunctionBeanList = FunctionList.getReadDtcFunctionBeans();
        if (dtcFunctionBeanList != null && mCurrentFunctionIndex < dtcFunctionBeanList.size()) {
            ReadDtcFunctionBean dtcFunctionBean = dtcFunctionBeanList.get(mCurrentFunctionIndex);
            Logger.d("TAG", "正在执行: " + dtcFunctionBean.getCaption());
            mEcuCallback.executeProgress(mCurrentTask, "正在读取 " + dtcFunctionBean.getCaption());
            StepSequence stepSequenceFunctionID = FunctionList.GetFunctionUnitById(dtcFunctionBean.getFunction());
            if (stepSequenceFunctionID != null) {
                mAnalysePresenter.setFunctionId(dtcFunctionBean.getFunction());
                mAnalysePresenter.setFunctionPath(mFunctionPath);
                mAnalysePresenter.executeFunction(stepSequenceFunctionID);
            } else {
                mEcuCallback.executeEcuError(mCurrentTask, "系统配置错误");
            }
            mCurrentFunctionIndex++;
        } else {
            callBackDataInfo();
        }
    }

    @Override
    public void notifyActiveResult(UiShowData uiShowData) {

    }

    /**
     * Passes the message straight through. No step follows, so the current walk stops.
     */
    @Override
    public void parseError(String errorMsg) {
        mEcuCallback.executeEcuError(mCurrentTask, errorMsg);
    }

    /**
     * Runs on the pool. It removes entries with an empty group id from the caller's list in place,
     * reads the VIN and vehicle items from the rest, then stores the list and posts the ECU
     * finish.
     */
    @Override
    public void parseEcuInfoSuccess(final List<ECUInfo> obdEcuInfoList) {
        mThreadPool.execute(new Runnable(){
            @Override
            public void run(){
                if (obdEcuInfoList!=null){
                    Iterator<ECUInfo> iterator = obdEcuInfoList.iterator();
                    while (iterator.hasNext()){
                        ECUInfo ecuInfo = iterator.next();
                        // Example: [A(group "1"), B(group ""), null] leaves [A, null]. A is
                        // parsed, B is removed, and null is kept but not parsed.
                        if (ecuInfo != null && TextUtils.isEmpty(ecuInfo.getGroupId())){
                            iterator.remove();
                            continue;
                        }
                        if(ecuInfo != null) {
                            parseScanVin(ecuInfo);
                            parseEcuItemInfo(ecuInfo);
                        }
                    }   //while (iterator.hasNext()){
                }
                mActivateInfo.setObdEcuInfoList(obdEcuInfoList);
                mHandler.sendEmptyMessage(MSG_PARSE_ECU_FINISH);
            }
        });

    }

    /**
     * The finish message is posted in every case, so the walk continues even when nothing was
     * stored.
     */
    @Override
    public void parseDtcInfoSuccess(final DtcInfo dtcInfo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mEcuCallback.executeProgress(mCurrentTask,"读取故障码信息");
                if(mDtcInfoList!=null){
                    // For task 4114 the new result replaces each entry with the same DTC type id
                    // at the same index. Example: types [P, C] with a new C replaces index 1. A
                    // type not already in the list is not added.
                    if (4114 == mCurrentTask){
                        // 替换同类型的故障码信息
                        for (int i=0; i<mDtcInfoList.size(); i++){
                            if (dtcInfo != null && dtcInfo.getDtcTypeId() != null &&
                                    dtcInfo.getDtcTypeId().equals(mDtcInfoList.get(i).getDtcTypeId())){
                                mDtcInfoList.remove(i);
                                mDtcInfoList.add(i, dtcInfo);
                            }
                        }
                    } else {
                        if (mIsOBDAPP){
                            dtcInfo.setDtcCaption(mMainScanMenu.getCaption());
                            dtcInfo.setSid(mMainScanMenu.getSid());
                        }
                        // Only results with at least one DTC code are appended, so systems without
                        // faults leave no entry.
                        if (dtcInfo.getDtcIdCodeList() != null && dtcInfo.getDtcIdCodeList().size() > 0){
                            mDtcInfoList.add(dtcInfo);
                        }
                    }
                }
                mHandler.sendEmptyMessage(MSG_PARSE_DTC_FINISH);
            }
        });

    }

    /**
     * Empty or null input sets nothing and keeps the previous map, but still posts the data-stream
     * finish.
     */
    @Override
    public void parseDataStreamInfoSuccess(final List<DataStreamInfo> dataStreamInfoList) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (dataStreamInfoList!=null&&dataStreamInfoList.size()>0){
                    mVehicleInfoItemMap = new HashMap<>();
                    mActivateInfo.setVehicleInfoItemMap(mVehicleInfoItemMap);
                    List<ScanDataStreamInfo> scanDataStreamInfoList = new ArrayList<>();
                    List<DataStreamInfo> anCheDataStream = new ArrayList<>();
                    for (int i=0;i<dataStreamInfoList.size();i++){
                        DataStreamInfo dataStreamInfo = dataStreamInfoList.get(i);
                        // String.valueOf turns a null group number into the text "null", so only
                        // an empty group number is skipped.
                        String strGroupNum = String.valueOf(dataStreamInfo.getStrGroupNum());
                        if(!TextUtils.isEmpty(strGroupNum)) {
                            parseVehicleItemInfo(dataStreamInfo);
                            // The OBD app keeps the raw entries. Otherwise each entry is reduced
                            // to group id, item id and value.
                            if(mIsOBDAPP){
                                anCheDataStream.add(dataStreamInfo);
                            } else {
                                ScanDataStreamInfo scanDataStreamInfo = new ScanDataStreamInfo();
                                scanDataStreamInfo.setGroupId(strGroupNum);
                                scanDataStreamInfo.setId(dataStreamInfo.getStrID());
                                scanDataStreamInfo.setValue(dataStreamInfo.getStrValue());
                                scanDataStreamInfoList.add(scanDataStreamInfo);
                            }
                        }
                    }
                    if(mIsOBDAPP){
                        mActivateInfo.setAnCheDataStreamInfoList(anCheDataStream);
                    }else {
                        mActivateInfo.setDataStreamInfoList(scanDataStreamInfoList);
                    }
                }
                mHandler.sendEmptyMessage(MSG_PARSE_DATA_STREAM_FINISH);
            }
        });

    }

    /**
     * Saves the frame context and starts reading frame data at index "0".
     */
    @Override
    public void parseFrameDtcInfoSuccess(DtcInfo dtcInfo, String strFunction, String strLabel) {
        mFrameDtcInfo = dtcInfo;
        mStrFunctionID = strFunction;
        mStrLabel = strLabel;
        startReadFrameDataStream("0");
    }

    /**
     * 读取冻结帧数据流
     */
    private void startReadFrameDataStream(String index) {
        ListResult listResult = new ListResult();
        listResult.setMessage(mStrLabel);
        listResult.setCount(2);
        Vector<String> values = new Vector<>();
        values.add(index);
        listResult.setItems(values);
        mAnalysePresenter.setListResult(listResult);
        StepSequence stepSequenceFunctionID = FunctionList.GetFunctionUnitById(mStrFunctionID);
        mAnalysePresenter.executeFunction(stepSequenceFunctionID);
    }

    /**
     * Advances directly on the calling thread rather than through the handler.
     */
    @Override
    public void parseFreezeFrameInfoSuccess(List<DataInfo> frameDataInfoList) {
        mActivateInfo.setFreezeFrameDtcList(frameDataInfoList);
        readAllFunctionInfoAgain();
    }

    /**
     * Appends to the run's list and sets the same list object again each time, then moves to the
     * next menu function.
     */
    @Override
    public void parseFreezeFrameDataStreamInfoSuccess(ScanFreezeFrameDataStreamInfo scanFreezeFrameDataStreamInfo) {
        if(mIsOBDAPP){
            scanFreezeFrameDataStreamInfo.setStrCaption(mMainScanMenu.getCaption());
            scanFreezeFrameDataStreamInfo.setSid(mMainScanMenu.getSid());
        }
        mFreezeFrameDataStreamList.add(scanFreezeFrameDataStreamInfo);
        mActivateInfo.setFreezeFrameDataStreamList(mFreezeFrameDataStreamList);
        readAllFunctionInfoAgain();
    }


    @Override
    public void parseVersionInfoDataSuccess(DataInfo dataInfo) {
        mActivateInfo.setEcuVersionInfo(dataInfo);
        readAllFunctionInfoAgain();
    }

    /**
     * Runs on the pool. It removes entries with an empty group id, reads the VIN only for the
     * IMS_ISUZU_J3 flavor, and, unlike parseEcuInfoSuccess, extracts no vehicle items.
     */
    @Override
    public void parseAnCheVersionInfoDataSuccess(final AnCheEcuInfo anCheVersionInfo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<ECUInfo> obdEcuInfoList = anCheVersionInfo.getECUInfoList();
                if (obdEcuInfoList!=null){
                    Iterator<ECUInfo> iterator = obdEcuInfoList.iterator();
                    while (iterator.hasNext()){
                        ECUInfo ecuInfo = iterator.next();
                        if (TextUtils.isEmpty(ecuInfo.getGroupId())){
                            iterator.remove();
                            continue;
                        }
                        if(buildConfigFlavor.equals("IMS_ISUZU_J3")){
                            parseScanVin(ecuInfo);
                        }
                    }   //while (iterator.hasNext()){
                }

                // Only the OBD app collects each version result, labelled with the current menu.
                // The ECU list itself is overwritten by each result.
                if(mIsOBDAPP && mMainScanMenu != null){
                    anCheVersionInfo.setCaption(mMainScanMenu.getCaption());
                    anCheVersionInfo.setSid(mMainScanMenu.getSid());

                    mAnCheEcuInfoList.add(anCheVersionInfo);
                    mActivateInfo.setAnCheEcuInfoList(mAnCheEcuInfoList);
                }
                mActivateInfo.setObdEcuInfoList(obdEcuInfoList);
                mHandler.sendEmptyMessage(MSG_PARSE_AN_CHE_VERSION_FINISH);
            }   //public void run(){
        });

    }

    @Override
    public void parseOnBoardTestSuccess(List<EngineControlInfo> engineControlInfos) {
        mActivateInfo.setEngineControlInfos(engineControlInfos);
        mHandler.sendEmptyMessage(MSG_PARSE_ON_BOARD_TEST_FINISH);
    }

    /**
     * A full scan passes no menu id, so initMainInfo parses the main XML.
     */
    private void parseMainInfo(String mainPath, List<String> mainMenuId) {
        initMainInfo(mainPath, null, mainMenuId);
    }

    /**
     * A single-system read passes its menu id, so initMainInfo loads that menu's config.
     */
    private void parseEcuMainInfo(String mainPath, String menuId) {
        initMainInfo(mainPath, menuId, null);
    }

    /**
     * 解析功能路径下的配置文件，单系统扫描时传入菜单id
     *
     * @param functionPath  功能所在的路径
     * @param scanMenuId
     */
    private void initMainInfo(final String functionPath, final String scanMenuId, final List<String> listMainId) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager dbManager = DatabaseManager.getInstance();
                if (DatabaseManager.getInstance().isOpened()) {
                    // The database path length is cut off the resolved function path. Example:
                    // database path "/a/db" (5 characters) and resolved "/a/db/x/y" give "/x/y".
                    int substring = dbManager.getPath().length();
                    String pathExt = FileUtils2.resolvePath(functionPath).substring(substring);
                    dbManager.setMainPath(pathExt);
                }


                // 把StrTable.txt加载进内存中放置map中
                Map<String, StrTable> directoriesMap = StrTableUtils.loadStrTable(functionPath, "StrTable.txt", DebugModeChecker.getInstance().isReleaseMode());
                DataCache.clearByteCache();
                ScanConfigLoader scanConfigLoader = new ScanConfigLoader();
                scanConfigLoader.setSystemType(buildConfigFlavor);
                // Secure loading is enabled for the IMS_SECURE flavor or inside the OBD app;
                // otherwise it is left at the loader's default.
                if("IMS_SECURE".equals(buildConfigFlavor)){
                    scanConfigLoader.setSecureEnabled(true);
                }else if(mIsOBDAPP){
                    scanConfigLoader.setSecureEnabled(true);
                }

                scanConfigLoader.setStringTables(directoriesMap);

                if(TextUtils.isEmpty(scanMenuId)){
                    // 主菜单
                    scanConfigLoader.parseMainXml(functionPath);
                }else{
                    scanConfigLoader.loadConfig(functionPath, scanMenuId);
                }

                // A non-empty id list keeps only the listed main-menu entries. A null or empty
                // list leaves the menu as parsed.
                if (listMainId != null && listMainId.size() > 0){
                    scanConfigLoader.filterMainScanMenu(listMainId);
                }

                // Task 4099 also filters the ECU info by the scan menu id.
                if(mCurrentTask == 4099){
                    scanConfigLoader.filterEcuInfo(scanMenuId);
                }


                initProtocolConfig();

                // Tasks 4104 and 4105 run the filter step first. Every other task code is posted
                // as is and handled by FunctionHandler.
                if(mCurrentTask == 4104
                        || mCurrentTask == 4105
                ){  // 需要先过滤系统
                    mHandler.sendEmptyMessage(MSG_FILTER_SYSTEM_FUNCTION);
                }else{
                    mHandler.sendEmptyMessage(mCurrentTask);
                }
            }   //public void run() {
        });

    }  //initMainInfo(final String functionPath, final String scanMenuId, final List<String> listMainId)

    /**
     * 初始化协议配置
     */
    private void initProtocolConfig() {
        ProtocolInitializer.initProtocolConfig();


        ProtocolInitializer.initByteConfig();

        ProtocolInitializer.initSendConfig();

        ProtocolInitializer.initReceiveConfig();

        ProtocolInitializer.initFilterConfig();

        ProtocolInitializer.initTimeConfig();

    } //private void initProtocolConfig()


    /**
     * 解析数据流中需要的车辆信息
     *
     */
    private void parseVehicleItemInfo(DataStreamInfo dataStreamInfo){
        String groupId = dataStreamInfo.getStrGroupNum();
        String itemId = dataStreamInfo.getStrID();
        List<ScanDataStreamLib> dataStreamInfoList = FunctionList.getScanDataStreamLibs();
        if(dataStreamInfoList != null && dataStreamInfoList.size() > 0){
            for(ScanDataStreamLib scanDataStreamLib:dataStreamInfoList){
                if(groupId != null && groupId.equals(scanDataStreamLib.getGroupId())){
                    List<ReadVehicleDataInfoItem> itemList = scanDataStreamLib.getReadVehicleInfoItemList();
                    if(itemList != null && itemList.size() > 0){
                        for(ReadVehicleDataInfoItem readVehicleDataInfoItem:itemList){
                            String sid = readVehicleDataInfoItem.getItemId();
                            if(itemId != null && itemId.equals(sid)){
                                // The value must consist of digits and dots, with an integer part
                                // above zero. Example: " 1234.5 " stores "1234"; "0.8" and "12a"
                                // are rejected; "." splits to no parts and is rejected.
                                if(!TextUtils.isEmpty(dataStreamInfo.getStrValue()) &&
                                        dataStreamInfo.getStrValue().trim().matches("[\\d\\.]+") &&
                                        dataStreamInfo.getStrValue().trim().split("\\.").length >0 &&
                                        Long.valueOf(dataStreamInfo.getStrValue().trim().split("\\.")[0]) > 0){
                                    VehicleInfoItem vehicleInfoItem = new VehicleInfoItem();
                                    vehicleInfoItem.setFrom(1);
                                    vehicleInfoItem.setCategory(readVehicleDataInfoItem.getName());
                                    vehicleInfoItem.setGroupId(groupId);
                                    vehicleInfoItem.setItemId(itemId);
                                    vehicleInfoItem.setLevel(readVehicleDataInfoItem.getLevel());
                                    vehicleInfoItem.setUnit(dataStreamInfo.getStrUnit());
                                    // 只取整数部分
                                    String value = dataStreamInfo.getStrValue().trim().split("\\.")[0];
                                    vehicleInfoItem.setValue(value);
                                    mVehicleInfoItemMap.put(readVehicleDataInfoItem.getName(),vehicleInfoItem);
                                }
                            }   //if(itemId != null && itemId.equals(sid)){
                        }   //for(ReadVehicleDataInfoItem readVehicleDataInfoItem:itemList){
                    }   //if(itemList != null && itemList.size() > 0){
                }   //if(groupId != null && groupId.equals(scanDataStreamLib.getGroupId())){
            }   //for(ScanDataStreamLib scanDataStreamLib:dataStreamInfoList){
        }   //if(dataStreamInfoList != null && dataStreamInfoList.size() > 0){
    }   //private void parseVehicleItemInfo(DataStreamInfo dataStreamInfo){

    /**
     * Does nothing when no VIN config id is set. Each matching entry with non-empty information
     * overwrites the VIN.
     */
    private void parseScanVin(ECUInfo eCUInfo) {
        String cfgId = FunctionList.getVinCfgId();
        if (TextUtils.isEmpty(cfgId)){
            return;
        }
        if (TextUtils.equals(cfgId, eCUInfo.getStrId())){
            if (!TextUtils.isEmpty(eCUInfo.getStrInformation())){
                mActivateInfo.setVin(eCUInfo.getStrInformation());
            }
        }
    }

    /**
     * 解析ecu 信息中需要的车辆信息
     *
     */
    private void parseEcuItemInfo(ECUInfo ecuItemInfo){
        List<ReadFunctionDataLib> readFunctionDataLibList = FunctionList.getScanEcuInfoLibs();
        if(readFunctionDataLibList != null && readFunctionDataLibList.size() > 0){
            for(ReadFunctionDataLib readFunctionDataLib:readFunctionDataLibList){
                if(TextUtils.equals(readFunctionDataLib.getGroupId(),ecuItemInfo.getGroupId())){
                    List<ReadVehicleDataInfoItem> itemList = readFunctionDataLib.getReadVehicleInfoItemList();
                    if(itemList != null && itemList.size() > 0){
                        for(ReadVehicleDataInfoItem readVehicleDataInfoItem:itemList){
                            if(readVehicleDataInfoItem != null){
                                String sid = readVehicleDataInfoItem.getItemId();
                                if(TextUtils.equals(sid,ecuItemInfo.getStrId())){
                                    VehicleInfoItem vehicleInfoItem = new VehicleInfoItem();
                                    vehicleInfoItem.setGroupId(ecuItemInfo.getGroupId());
                                    vehicleInfoItem.setValue(ecuItemInfo.getStrInformation());
                                    vehicleInfoItem.setCategory(readVehicleDataInfoItem.getName());
                                    vehicleInfoItem.setLevel(readVehicleDataInfoItem.getLevel());
                                    vehicleInfoItem.setItemId(readVehicleDataInfoItem.getItemId());
                                    vehicleInfoItem.setFrom(0);
                                    mActivateInfo.addVehicleItemInfo(vehicleInfoItem);
                                    Logger.d("TAG", "读取到发动机型号 ： " + ecuItemInfo.getStrInformation());
                                }
                            }

                        }
                    }
                }
            }   //for(ReadFunctionDataLib readFunctionDataLib:readFunctionDataLibList){
        }   //if(readFunctionDataLibList != null && readFunctionDataLibList.size() > 0){
    }   //private void parseEcuItemInfo(ECUInfo ecuItemInfo){

    /**
     * filterSystem reads this value, so it must be set before a 4104 or 4105 run reaches
     * filtering.
     */
    public void setVciPath(String path) {
        vciPath = path;
    }

    /**
     * Ignores size and max and reports only a fixed progress text.
     */
    @Override
    public void parseDataProcess(int size, int max) {
        mEcuCallback.executeProgress(mCurrentTask, "读取数据流信息");
    }

    /**
     * Returns the information of the first entry whose id equals groupID, or "" when the list is
     * null, empty or has no match.
     */
    private String getEcuInfoFromId(List<ECUInfo> list, String groupID) {
        if(list != null && list.size() > 0){
            for (ECUInfo item:list ) {
                if(TextUtils.equals(item.getStrId(), groupID)){
                    return item.getStrInformation();
                }
            }
        }
        return "";
    }

    /**
     * Synchronous and independent of any walk. It reports the VIN text, or "" when no entry
     * matches the configured VIN id.
     */
    public void parseVinCode(int task, List<ECUInfo> list) {
        mCurrentTask =  task;
        String vinId = FunctionList.getVinCfgId();
        String vinCode = getEcuInfoFromId(list, vinId);
        if(mEcuCallback != null){
            mEcuCallback.executeEcuSuccess(mCurrentTask , vinCode);
        }
    }

    /**
     * Resets the ActivateInfo and menu id, then reports the matching entry's information directly
     * as the success value.
     */
    public void parseAttachmentValue(int task, List<ECUInfo> list, String groupID) {
        mCurrentTask =  task;
        mScanMenuId = null;
        mActivateInfo = new ActivateInfo();
        String value = getEcuInfoFromId(list, groupID);
        if(mEcuCallback != null){
            mEcuCallback.executeEcuSuccess(mCurrentTask , value);
        }

    }

    /**
     * Example: mActionPath "a/b" and a stored reload path "c" give the active path "a/b/c" on a
     * system using "/" as separator.
     */
    private void reloadActivePath(UiShowData uiShowData) {
        String reloadPathJson = ConfigStore.getString("reload_path");
        if (reloadPathJson != null) {
            ReloadPathBean reloadPathBean = new Gson().fromJson(reloadPathJson, ReloadPathBean.class);
            if (reloadPathBean.getReloadPath() != null) {
                uiShowData.setActivePath(mActionPath + File.separator + reloadPathBean.getReloadPath());
            }
        }
    }

    /**
     * Central router for UI messages from the running function. It labels the message with the
     * current menu id, then dispatches by type. Types 0 and 10 go to DTC parsing, 2 to freeze
     * frame, 3 and 4 to data stream, 6 to ECU info and 19 to on-board test. Types 17 and 18 change
     * the flow, and every other type simply advances the main-menu walk.
     */
    @Override
    public void showUIMsg(UiShowData uiShowData) {
        if (mMainScanMenu != null && mMainScanMenu.getMenuId() != null){
            uiShowData.setFunctionID(mMainScanMenu.getMenuId());
        }
        if(uiShowData.getType() == 0){ //故障码
            mEcuCallback.executeProgress(mCurrentTask,"读取故障码信息");
            // For task 4114 the current menu becomes the item whose function equals the message's
            // call function id. When several items match, the last one wins.
            if(4114 == mCurrentTask){
                List<MainScanMenu> listMainScanMenu = FunctionList.getMainScanMenuList();
                MainScanMenu tempMainScanMenu;
                for (int i=0;i<listMainScanMenu.size();i++){
                    tempMainScanMenu = listMainScanMenu.get(i);
                    if(tempMainScanMenu.getFunction().equals(uiShowData.getCallFunctionID())){
                        mMainScanMenu = tempMainScanMenu;
                    }
                }
            }
            mParseDtcPresenter.parseDtc(mMainScanMenu,uiShowData);
        }else if (uiShowData.getType() == 10){ //故障码
            mParseDtcPresenter.parseDtc(mMainScanMenu,uiShowData);
        }else if(uiShowData.getType() == 1){   //故障码详细
            // Only the OBD app reads frame details; elsewhere the detail message just advances the
            // walk.
            if(mIsOBDAPP){
                mParseFrameDtcPresenter.parseFrameDtc(mMainScanMenu, uiShowData);
            } else {
                readAllFunctionInfoAgain();
            }

        }else if (uiShowData.getType() == 7){
            readAllFunctionInfoAgain();
        }else if (uiShowData.getType() == 11){
            readAllFunctionInfoAgain();
        }else if (uiShowData.getType() == 12){
            readAllFunctionInfoAgain();
        }else if (uiShowData.getType() == 2){   //冻结帧数据
            mParseFreezeFrameDataStreamInfo.ParseFreezeFrameDataStreamData(uiShowData);
        }else if(uiShowData.getType() == 3){    //数据流信息
            mEcuCallback.executeProgress(mCurrentTask,"读取数据流列表信息");
            Log.i("TAG", "showUIMsg: mParseDataStreamInfo:" + mParseDataStreamInfo + ", uiShowData:" + uiShowData);
            if(mParseDataStreamInfo != null) {
                mParseDataStreamInfo.parseDataStream(uiShowData);
            }
        }else if(uiShowData.getType() == 4){    //数据流数据
            mParseDataStreamInfo.showDataStreamData(uiShowData);
        }else if(uiShowData.getType() == 6){ //读取ECU信息
            mParseEcuInfoPresenter.parseEcuInformation(uiShowData);
        }else if (uiShowData.getType() == 5){
            readAllFunctionInfoAgain();
            return;
        } else if (uiShowData.getType() == 9){
            readAllFunctionInfoAgain();
            return;
        } else{
           // Type 17 switches to the message's active path and restarts as a walk over all
           // read-DTC beans with no diagnosis view and the same task code.
           if (uiShowData.getType() == 17){
               mFunctionPath = uiShowData.getActivePath();
               readAllDtcInfo(mCurrentTask, null);
           } else if (uiShowData.getType() == 18){
               String filterResultJson = ConfigStore.getString(FILTER_SYSTEM_RULES);
               if (!TextUtils.isEmpty(filterResultJson)){
                   Logger.d("TAG", "filerResultJson : " + filterResultJson);
                   // Continues the scan only when the stored rules parse and report a true result.
                   // A parse failure or a false result marks the system as filtered and ends the
                   // run.
                   FilterSystemResult filterSystemResult = GsonUtils.fromJson(filterResultJson, FilterSystemResult.class);
                   if (filterSystemResult != null && filterSystemResult.isResult()){
                       readAllFunctionInfoAgain();
                   } else {
                       // 该系统被过滤，直接返回结果
                       mActivateInfo.setFilterSystem(true);
                       callBackDataInfo();
                   }
               } else {
                   // 没有过滤规则时继续读取
                   readAllFunctionInfoAgain();
               }
           }else if(uiShowData.getType() == 19){
               parseOnBoardTestPresenter.parseOnBoardTestInfo(uiShowData);
           } else {
               readAllFunctionInfoAgain();
            }
        }
    }
}
