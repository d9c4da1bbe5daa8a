/*
 * Activates one vehicle ECU system and reports the result to an IExecuteEcuCallback. The
 * activateEcu overloads and the path-init helpers build the brand directory, open its database and
 * write the diagnostic log header, then ask the VCI config loader to load the config for the
 * current activation method. When loading succeeds, handleVciConfigLoad configures and starts the
 * analyse presenter with this object as its active listener, so the outcome comes back through
 * notifyActiveResult. A failed activation is retried with the next method listed in VCICfg.xml
 * until the list runs out. mCurrentTask is passed back with every callback.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciview.UiMessageView;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.b.vciview.VciConfigView;
import com.jallalor.mds.sdk.base.BasePresenter2;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.database.DatabaseManager;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.presenter.DiagnoseResourceScanner;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.protocol.ReloadPathBean;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.menu.VciCfgLoader;
import com.jallalor.mds.sdk.upgrade.model.VciInfo;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.util.ResourcePathManager;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.VCICfg;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * 激活车系
 */
public class ActivateEcuPresenter extends BasePresenter2 implements VciConfigView,UiMessageView {

    /**
     * When this is null, setSaveLogParam writes nothing, neither the log header nor the
     * per-activation lines.
     */
    private DiagnoseLogManager mDiagnoseLogManager;
    private Activity mActivity;
    private DiagnosisView mAnalyseView;
    private com.jallalor.mds.sdk.b.vciload.VciConfigLoader mLoadVciConfigPresenter;

    /**
     * Index into the VCICfg function unit list. The path-init helpers and the six-argument
     * overload reset it to 0, and activeSystemAgain raises it by one for each retry.
     */
    private int mCurrentActiveMethod;

    /**
     * Set by activateEcu before anything is loaded. The loader and result callbacks dereference
     * it, so an activateEcu call must come before them.
     */
    private IExecuteEcuCallback mActivateCallback;
    /**
     * Id of the step sequence that onQuitFunction runs to leave the system; stored when the config
     * load succeeds.
     */
    private String mQuitFunction;
    private PreferenceStore mSharedFileUtils;
    /**
     * Scan result bytes that handleVciConfigLoad passes to the analyse presenter, but only when
     * non-null.
     */
    private Vector<Byte> systemByteVector;
    private ActivateFunctionPath mActivateFunctionPath;
    /**
     * Task id echoed back in every success and error callback. Only the four-argument activateEcu
     * sets it, so other overloads reuse the last value (0 at first).
     */
    private int mCurrentTask = 0;
    private String mActionPath;
    private String mBrandPath;
    private String mActivatePath;

    /**
     * Both constructors set this to true. setSaveLogParam clears it after writing the log header
     * once, so later activations only append per-activation lines.
     */
    private boolean isNewScan = false;

    public VehicleMenu getRootVehicleMenu() {
        return mRootVehicleMenu;
    }

    private VehicleMenu mRootVehicleMenu = null;

    public void setSharedFileUtils(PreferenceStore sharedFileUtils) {
        this.mSharedFileUtils = sharedFileUtils;
    }

    /**
     * 是否是OBD快速检测
     */
    private boolean isOBDFastTest = false;

    public boolean isOBDFastTest() {
        return isOBDFastTest;
    }

    public void setOBDFastTest(boolean OBDFastTest) {
        isOBDFastTest = OBDFastTest;
    }

    public void setRootVehicleMenu(VehicleMenu rootVehicleMenu) {
        this.mRootVehicleMenu = rootVehicleMenu;
    }

    public void setDiagnoseLogManager(DiagnoseLogManager diagnoseLogManager) {
        this.mDiagnoseLogManager = diagnoseLogManager;
    }

    /**
     * 激活响应结果
     */
    @Override
    public void notifyActiveResult(UiShowData uiData) {
        // The listener is detached before the result is handled, so stale results are ignored. A
        // retry through activeSystemAgain attaches it again in handleVciConfigLoad.
        mAnalysePresenter.setActiveListener(null);
        handleActiveResult(uiData);
    }

    /**
     * 显示消息
     */
    @Override
    public void showUIMsg(UiShowData data) {

    }

    public void checkConnectAndLogin() {

    }

    /**
     * 配置文件开始加载前
     */
    @Override
    public void showLoadingVciConfig() {

    }

    /**
     * 配置文件加载完成
     */
    @Override
    public void loadVciConfigSuccess(VCICfg vciCfg, StepSequence mstepSequence, String quitFunction, String funcName) {
        handleVciConfigLoad(vciCfg, mstepSequence, quitFunction, funcName);
    }

    /**
     * 配置文件加载失败
     */
    @Override
    public void loadVciConfigFailed() {
        // A load failure ends the activation at once. No further activation method is tried.
        mAnalysePresenter.setActiveListener(null);
        mActivateCallback.executeEcuError(mCurrentTask,"加载资源失败");
    }

    public void startLoadVciConfig() {

    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return null;
    }

    /**
     * vci需要重新登录
     */
    @Override
    public void loginAgain() {
        mActivateCallback.executeEcuError(mCurrentTask,"平台帐号失效");
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Unlike the other constructor, this one takes the log manager, so setSaveLogParam will write
     * diagnostic log entries.
     */
    public ActivateEcuPresenter(Activity activity, DiagnosisView analyseView, DiagnoseLogManager diagLogManager){
        mDiagnoseLogManager = diagLogManager;
        mActivity = activity;
        this.mAnalyseView = analyseView;
        mLoadVciConfigPresenter = new com.jallalor.mds.sdk.b.vciload.VciConfigLoader(this);
        isNewScan = true;

    }
    /**
     * mDiagnoseLogManager stays null unless setDiagnoseLogManager is called, and until then
     * activation logging is skipped.
     */
    public ActivateEcuPresenter(Activity activity, DiagnosisView analyseView){
        mActivity = activity;
        this.mAnalyseView = analyseView;
        mLoadVciConfigPresenter = new com.jallalor.mds.sdk.b.vciload.VciConfigLoader(this);
        isNewScan = true;

    }




    /**
     * Loads the config for mBrandPath and mCurrentActiveMethod, which the other overloads set
     * before delegating here. A null path or a Bluetooth link that is not connecting is reported
     * as an error and nothing is loaded.
     */
    public void activateEcu(String activatePath,IExecuteEcuCallback activateCallback){
        mActivateCallback = activateCallback;
        if(activatePath==null){
            activateCallback.executeEcuError(mCurrentTask,"加载资源错误");
        }else{
            mActivatePath = activatePath;
            if(mBluetoothConnect.isConnecting()) {
                // The OBD fast-test flag decides the loader's reset flag for this load.
                mLoadVciConfigPresenter.setResetFlag(isOBDFastTest());
                mLoadVciConfigPresenter.startLoad(mBrandPath, mActivatePath, mCurrentActiveMethod);
            }else{
                activateCallback.executeEcuError(mCurrentTask,"检测到蓝牙已断开或不支持蓝牙设备");
            }
        }


    }

    /**
     * Stores the task id before delegating, so every later callback for this activation carries
     * it.
     */
    public void activateEcu(int task,String activatePath, ActivateFunctionPath pathBean, IExecuteEcuCallback activateCallback){
        mCurrentTask = task;
        this.mActivateFunctionPath = pathBean;
        activateEcu(activatePath,pathBean,activateCallback);
    }
    /**
     * Builds the brand path from country and brand, then appends the action path. Example: a null
     * activatePath, country "C", brand "B" and action "A" load from diagnosisProgramDir +
     * "DIAGNOSIS/Function/C/B/A".
     */
    public void activateEcu(String activatePath, ActivateFunctionPath pathBean, IExecuteEcuCallback activateCallback){
        this.mActivateFunctionPath = pathBean;
        if(pathBean!=null){
            initActivatePath(activatePath,pathBean);
            activatePath = mBrandPath + pathBean.getActionPath();
            Logger.d("TAG", "正在激活：" + activatePath);
            mActionPath = pathBean.getActionPath();
            setSaveLogParam(activatePath, pathBean.getCountry(), pathBean.getCaption(), pathBean.getBrand());
            activateEcu(activatePath, activateCallback);
        }else{
            activateCallback.executeEcuError(mCurrentTask,"加载资源错误");
        }
    }
    /**
     * Uses the given path unchanged as the brand path, with no country or brand directories
     * appended, then continues like the regular activation.
     */
    public void activateSpecialEcu(String activatePath, ActivateFunctionPath pathBean, IExecuteEcuCallback activateCallback){
        this.mActivateFunctionPath = pathBean;
        if(pathBean!=null){
            initSpecialActivatePath(activatePath,pathBean);
            activatePath = mBrandPath + pathBean.getActionPath();
            Logger.d("TAG", "正在激活：" + activatePath);
            mActionPath = pathBean.getActionPath();
            setSaveLogParam(activatePath, pathBean.getCountry(), pathBean.getCaption(), pathBean.getBrand());
            activateEcu(activatePath, activateCallback);
        }else{
            activateCallback.executeEcuError(mCurrentTask,"加载资源错误");
        }
    }

    /**
     * The caller gives the brand path directly. No database is opened here and
     * mActivateFunctionPath keeps its previous value. Log parameters are set only when actionPath
     * is non-null.
     */
    public void activateEcu(String activatePath,String actionPath,String country,String caption,String brand,IExecuteEcuCallback activateCallback){
        mBrandPath = activatePath;
        activatePath += actionPath;
        mCurrentActiveMethod = 0;
        DebugModeChecker.getInstance().checkDebugFile(mBrandPath);
        ResourcePathManager.getInstance().loadBrandPath(mBrandPath);

        Logger.d("TAG", "正在激活：" + activatePath);
        if(actionPath !=null){
            setSaveLogParam(activatePath, country, caption, brand);
        }
        activateEcu(activatePath, activateCallback);
    }


    /**
     * A null base path falls back to the DIAGNOSIS/Function folder under the diagnosis program
     * directory. The debug check runs before isReleaseMode is read for opening the database.
     */
    private void initActivatePath(String activatePath,ActivateFunctionPath activateFunctionPath){
        mCurrentActiveMethod = 0;
        if(activatePath==null){
            activatePath = StoragePaths.diagnosisProgramDir
                    + "DIAGNOSIS" + File.separator
                    + "Function" + File.separator;
        }
        activatePath = activatePath + activateFunctionPath.getCountry() + File.separator + activateFunctionPath.getBrand() + File.separator;

        mBrandPath = activatePath;

        DebugModeChecker.getInstance().checkDebugFile(mBrandPath);
        ResourcePathManager.getInstance().loadBrandPath(mBrandPath);

        DatabaseManager.getInstance().open(mBrandPath, DebugModeChecker.getInstance().isReleaseMode());
    }
    /**
     * The debug file check uses the brand path plus the action path, while resource loading and
     * the database use the brand path alone.
     */
    private void initSpecialActivatePath(String activatePath,ActivateFunctionPath activateFunctionPath){
        mCurrentActiveMethod = 0;
        mBrandPath = activatePath;
        DebugModeChecker.getInstance().checkDebugFile(mBrandPath + activateFunctionPath.getActionPath());
        ResourcePathManager.getInstance().loadBrandPath(mBrandPath);

        DatabaseManager.getInstance().open(mBrandPath, DebugModeChecker.getInstance().isReleaseMode());
    }

    /**
     * 用下一种激活模式重新激活车辆
     */
    private void activeSystemAgain() {
        // The method index is raised first, then checked against the unit count. With two units,
        // the first retry loads method 1. The next retry gets 2, which is at least 2, so it
        // reports "未配置" and resets to 0. If the XML fails to load or has no list, the load is
        // attempted anyway.
        mCurrentActiveMethod += 1;
        // 加载更换激活模式的配置文件
        String xmlFilePath = mActivatePath + "/VCICfg.xml";
        VciCfgLoader cfgXmlLoader = new VciCfgLoader();
        boolean isFinish = false;
        VCICfg vciCfg = cfgXmlLoader.load(xmlFilePath);
        if (vciCfg != null) {
            List<StepSequence> functionUintList = vciCfg.getFunctionUintList();
            if (functionUintList != null && mCurrentActiveMethod >= functionUintList.size()) {
                isFinish = true;
            }
        }
        if (isFinish) {
            mCurrentActiveMethod = 0;
            mAnalysePresenter.setActiveListener(null);
            mActivateCallback.executeEcuError(mCurrentTask,"未配置");
        } else {

            mLoadVciConfigPresenter.setResetFlag(isOBDFastTest());
            mLoadVciConfigPresenter.startLoad(mBrandPath, mActivatePath, mCurrentActiveMethod);
        }

    }


    /**
     * 处理激活状态回调
     */
    private void handleActiveResult(UiShowData data) {

        // The first vector value is the activation flag. An empty or missing vector runs the quit
        // flow and is reported as not configured.
        List<String> list = data.getVectorValue();
        if (list != null && list.size() > 0) {
            if (list.get(0).equals("true")) {
                // Even after a successful activation, a lost Bluetooth link becomes an error once
                // the quit flow has run.
                if (!BluetoothConnector.getInstance().isConnecting()) {
                    onQuitFunction();
                    mActivateCallback.executeEcuError(mCurrentTask,"检测到蓝牙已断开或不支持蓝牙设备");
                } else {
                    if(mSharedFileUtils!=null) {
                        // A null action path, or one without "SCAN_VIN", resets the VCI error
                        // count. VIN scans leave it unchanged.
                        if(mActionPath == null || !mActionPath.contains("SCAN_VIN")) {
                            mSharedFileUtils.setVciErrorCount(0);
                        }
                    }
                    data.setActivateFunctionPath(mActivateFunctionPath);
                    // Must run before the active path is published, because a stored reload path
                    // replaces it in AppConfig, the analyse presenter and the callback data.
                    reloadActivePath(data);
                    AppConfig.vehicleModel = data.getActivePath();
                    mAnalysePresenter.setActivePath(data.getActivePath());
                    mActivateCallback.executeEcuSuccess(mCurrentTask,data);
                    String str = "ActivePath:" + data.getActivePath();
                    LogSaveUtils.getInstance().saveDiagLog(str);
                    VciInfo vciInfo = com.jallalor.mds.sdk.update.VciUpdateManager2.getInstance().getVciInfo();
                    if (vciInfo != null) {
                        str = "Vci PcbV："+vciInfo.getPcbVersion()+" SnName:"+vciInfo.getPcbVersionSuffix()+" AppV:"+vciInfo.getAppVersion()+" SdkV:"+vciInfo.getSdkVersion();
                        LogSaveUtils.getInstance().saveDiagLog(str);
                    }
                }

            } else {
                activeSystemAgain();
            }
        } else {
            onQuitFunction();
            mActivateCallback.executeEcuError(mCurrentTask,"未配置");
        }
    }

    private void reloadActivePath(UiShowData data) {
        // Reads a JSON value holding a reload path relative to mActivatePath. Example:
        // mActivatePath "/x/A" with reloadPath "R" gives active path "/x/A/R", and function path
        // name "R".
        String reloadPath = ConfigStore.getString("reload_path");
        if (reloadPath != null) {
            Gson gson = new Gson();
            ReloadPathBean bean = gson.fromJson(reloadPath, ReloadPathBean.class);
            if (bean.getReloadPath() != null) {
                String realReloadPath = mActivatePath + File.separator + bean.getReloadPath();
                AppConfig.vehicleModel = realReloadPath;
                data.setActivePath(realReloadPath);
                data.setFunctionPathName(bean.getReloadPath());
                mAnalysePresenter.setActivePath(data.getActivePath());
                String str = "ActivePath:" + realReloadPath;
                LogSaveUtils.getInstance().saveDiagLog(str);
                VciInfo vciInfo = com.jallalor.mds.sdk.update.VciUpdateManager2.getInstance().getVciInfo();
                if (vciInfo != null) {
                    str = "Vci PcbV："+vciInfo.getPcbVersion()+" SnName:"+vciInfo.getPcbVersionSuffix()+" AppV:"+vciInfo.getAppVersion()+" SdkV:"+vciInfo.getSdkVersion();;
                    LogSaveUtils.getInstance().saveDiagLog(str);
                }
            }
        }
    }

    /**
     * 忽略 ，激活失败，直接跳过
     */
    public void onQuitFunction() {
        // Restores the analyse view. If a quit function id is set and found, it runs with the
        // cached "UpdateSystemsInfo" bytes, or with "scan_gateway" when those are absent. An
        // unknown id exits the analysis instead. The protocol library is deleted in every case.
        mAnalysePresenter.setAnalyseView(mAnalyseView);
        Logger.d("TAG", "退出 " + mActivatePath + " 系统的激活");
        if (!TextUtils.isEmpty(mQuitFunction)) {
            // 加载退出指令执行流程
            StepSequence mFinalStepSequence = FunctionList.GetFunctionUnitById(mQuitFunction);
            if (mFinalStepSequence != null) {
                Vector<Byte> systemsInfo = DataCache.getDefaultBytes("UpdateSystemsInfo");
                if (systemsInfo == null) {
                    systemsInfo = DataCache.getDefaultBytes("scan_gateway");
                }
                mAnalysePresenter.setSystemBytes(systemsInfo);
                mAnalysePresenter.setStepSequence(mFinalStepSequence);
            } else {
                mAnalysePresenter.exitAnalyse();
            }
        }
        ProtocolLibLoader.getInstance().deleteLibrary();
    }

    /**
     * 处理vci加载
     */
    private void handleVciConfigLoad(VCICfg vciCfg, StepSequence mstepSequence, String quitFunction, String funcName) {

        this.mQuitFunction = quitFunction;
        StepSequence mFinalStepSequence = null;
        //加载激活流程
        List<StepSequence> functionUintList = vciCfg.getFunctionUintList();
        // mCurrentActiveMethod must be a valid index. activeSystemAgain checks the bound before
        // reloading, and the selected unit only supplies the function file path here.
        mFinalStepSequence = functionUintList.get(mCurrentActiveMethod);
        String functionParam = mFinalStepSequence.getConfig().getFilePath();


        //重新设置扫描成果的数据集
        if (getSystemByteVector() != null) {
            mAnalysePresenter.setSystemBytes(getSystemByteVector());
        }
        // Reset comes first, then every setting is applied. start runs last, after this object is
        // set as active listener, so the result reaches notifyActiveResult.
        mAnalysePresenter.reset();
        mAnalysePresenter.setActionPath(mActionPath);
        mAnalysePresenter.setAutoDestroy(false);
        mAnalysePresenter.setAutoQuit(false);
        mAnalysePresenter.setQuitFunction(quitFunction);
        mAnalysePresenter.setFunctionName(funcName);
        mAnalysePresenter.setAnalyseView(this.mAnalyseView);
        mAnalysePresenter.setActiveListener(this);
        mAnalysePresenter.setStepSequence(mstepSequence);
        mAnalysePresenter.setFunctionFilePath(functionParam);
        mAnalysePresenter.start();
    }


    public Vector<Byte> getSystemByteVector() {
        return systemByteVector;
    }

    public void setSystemByteVector(Vector<Byte> systemByteVector) {
        this.systemByteVector = systemByteVector;
    }

    public void setAnalyseView(DiagnosisView analyseView) {
        this.mAnalyseView = analyseView;

    }
    /**
     * The header fields are written once per presenter. Program info comes from the root menu
     * caption and version, or otherwise from the brand path. An empty brand becomes "SCAN", and
     * both the vehicle id and the VCI serial take the connected serial. Every call then appends
     * the address, time, path, caption and VCI versions, so mSharedFileUtils must be set whenever
     * a log manager is.
     */
    private void setSaveLogParam(String stringPath, String country, String caption, String brand) {
        Logger.e("SaveLogParam", "setSaveLogParam: isNewScan:" + isNewScan);
        if (mDiagnoseLogManager != null) {
            if (isNewScan) {
                if (null != mRootVehicleMenu) {
                    LogSaveUtils.getInstance().setProgramInfo(mRootVehicleMenu.getCaption(true) + "_" + mRootVehicleMenu.getVersion());
                } else {
                    LogSaveUtils.getInstance().setProgramInfo(DiagnoseResourceScanner.readCarTypeVersion(mBrandPath));
                }
                LogSaveUtils.getInstance().setSystemName(TextUtils.isEmpty(brand) ? "SCAN" : brand);
                mDiagnoseLogManager.setIDiagLogOperaPath(stringPath);
                mDiagnoseLogManager.setIVehicleId(BluetoothConnector.getInstance().getConnectSn());
                mDiagnoseLogManager.setIVCISn(BluetoothConnector.getInstance().getConnectSn());
                mDiagnoseLogManager.setICountry(country);
                mDiagnoseLogManager.setIBrand(brand);

                mDiagnoseLogManager.setVehicle(brand);
                mDiagnoseLogManager.setDiagLogInfoFinish();
                isNewScan = false;
            }
            String str = mSharedFileUtils.getAddress();
            LogSaveUtils.getInstance().saveDiagLog(str);
            String time = LogSaveUtils.getInstance().getTime();
            LogSaveUtils.getInstance().saveDiagLog(time);
            LogSaveUtils.getInstance().saveDiagLog(stringPath);
            LogSaveUtils.getInstance().saveDiagLog(caption);
            VciInfo vciInfo = com.jallalor.mds.sdk.update.VciUpdateManager2.getInstance().getVciInfo();
            if (vciInfo != null) {
                str = "Vci PcbV："+vciInfo.getPcbVersion()+" SnName:"+vciInfo.getPcbVersionSuffix()+" AppV:"+vciInfo.getAppVersion()+" SdkV:"+vciInfo.getSdkVersion();;
                LogSaveUtils.getInstance().saveDiagLog(str);
            }
        }
    }
}
