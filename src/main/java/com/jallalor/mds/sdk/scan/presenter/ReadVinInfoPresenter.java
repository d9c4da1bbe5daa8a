/*
 * Reads a vehicle VIN by trying the entries of an ActivatePathList one after another until an ECU
 * activates. Work moves through ReadInfoHandler messages: 4097 starts at the first entry, 4098
 * tries the next, 4099 reads OBD ECU info, 4100 parses the VIN, and CALLBACK_READ_VIN_RESULT
 * reports the result. ActivateEcuPresenter and ReadFunctionInfoPresenter answer through
 * executeEcuSuccess/executeEcuError, which choose the next message from the task id. The two flags
 * mScanOnPause and mScanPaused are shared by every step. When paused, the handler drops incoming
 * messages but keeps the last task id in mCurrentTask, so setScanOnResume can send it again.
 * Start, finish and pause are also posted on EventBus.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.base.BasePresenter;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.ProtocolLibLoader;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * 激活功能,读取VIN码
 */
public class ReadVinInfoPresenter extends BasePresenter {
    /**
     * Posted on the default EventBus as Message.what by sendReadProgress, separately from the
     * handler's internal task ids.
     */
    public static final int START_READ_OBD_VIN = 1245185;
    public static final int FINISH_READ_OBD_VIN = 1245186;
    public static final int PAUSE_READ_OBD_VIN = 1245187;
    /**
     * Handler-only id that delivers the final result; also used when no entry is left to try.
     */
    private static final int CALLBACK_READ_VIN_RESULT = 1245188;
    private IReadVinInfoCallback mCallback;
    private UiShowData mUiShowData;
    private String mVinCode;
    private String mBaseDiagnosisPath;
    /**
     * Index of the next entry to activate; activateEcu increments it even when it finds nothing
     * left.
     */
    private int mCurrentFunctionPathIndex = 0;
    private ActivatePathList mActivatePathList;
    private List<ECUInfo> mEcuInfoList;
    private ActivateFunctionPath mFunctionPath;
    private VehicleMenu mRootVehicleMenu;
    private String mBaseDiagnosisProgressPath;
    /**
     * The what of the last handler message other than 4107, also passed to the activation and read
     * calls so their callbacks can tell which step answered.
     */
    private int mCurrentTask;
    private String mBuildConfigFlavor;
    private final ReadFunctionInfoPresenter mReadFunctionInfoPresenter;
    private final ActivateEcuPresenter mActivateEcuPresenter;
    private DiagnoseLogManager mDiagnoseLogManager;
    /**
     * mScanOnPause requests a pause; mScanPaused records that the pause has been applied. Both
     * start true, so the handler drops messages until readVinInfo clears them.
     */
    private boolean mScanOnPause = true;
    private boolean mScanPaused = true;

    /**
     * Example with 3 entries: 4097 sets the index to 0, so entry 0 is activated and the index
     * becomes 1. Two failures activate entries 1 and 2, leaving the index at 3. On the next
     * failure 3 < 3 is false, so the result is sent.
     */
    private void activateEcu() {
        if (mActivatePathList != null && mCurrentFunctionPathIndex < mActivatePathList.size()) {
            mFunctionPath = mActivatePathList.get(mCurrentFunctionPathIndex);
            Logger.d("TAG", "正在激活 : " + mFunctionPath.getCaption() + " , 第 " + (mCurrentFunctionPathIndex + 1) + " 次激活");
            showCurrentProgress("正在激活 : " + mFunctionPath.getCaption());
            mActivateEcuPresenter.setRootVehicleMenu(getRootVehicleMenu());
            mActivateEcuPresenter.activateEcu(mCurrentTask, mBaseDiagnosisProgressPath, mFunctionPath, ReadVinInfoPresenter.this);
        } else {
            mHandler.sendEmptyMessage(CALLBACK_READ_VIN_RESULT);
        }
        // Incremented after the activation call, so a failure callback that checks the index sees
        // the position of the next entry to try.
        mCurrentFunctionPathIndex++;
    }

    private void setScanOnPaused() {
        mScanPaused = true;
    }

    /**
     * 回调读取VIN码暂停
     */
    private void callbackReadVinOnPause() {
        // Sets both flags so checkOnPaused drops later messages until setScanOnResume, and pauses
        // the analyse timer before telling the callback.
        sendReadProgress(PAUSE_READ_OBD_VIN);
        mScanPaused = true;
        mScanOnPause = true;
        mAnalysePresenter.pauseTime(null);
        if (mCallback != null) {
            mCallback.readVinOnPause();
        }
    }

    @Override
    protected void dialogClickGoOn(UiShowData showData, int messageWhat) {
        // A dialog during activation (task 4098) pauses the scan and passes the dialog on to
        // mCallback. During ECU info reading (4099) it quits the function. Otherwise it moves on
        // to the next entry.
        if (mCurrentTask == 4098) {
            mScanPaused = true;
            mScanOnPause = true;
            ReadVinInfoPresenter.this.mCallback.showScanDialog(showData, messageWhat);
        } else if (mCurrentTask == 4099) {
            ReadVinInfoPresenter.this.onQuitFunction();
        } else {
            mHandler.sendEmptyMessage(4098);
        }
    }

    @Override
    public void executeEcuError(int taskMsg, String message) {
        // Any activation error pauses the analyse timer before the retry decision below.
        mAnalysePresenter.pauseTime(null);
        Logger.d("TAG", "currentTask : " + taskMsg + ", errorMsg : " + message);
        handleExecuteEcuFailureResult();
    }

    /**
     * A lost Bluetooth connection pauses the scan instead of trying more entries. With entries
     * left, 4098 retries after 500 ms with the next entry, because activateEcu has already
     * advanced the index. Otherwise the result is reported.
     */
    private void handleExecuteEcuFailureResult() {
        if (!BluetoothConnector.getInstance().isConnecting()) {
            showCurrentProgress("蓝牙连接已断开");
            callbackReadVinOnPause();
        } else {
            if (mActivatePathList != null && mCurrentFunctionPathIndex < mActivatePathList.size()) {
                Logger.d("TAG", "激活失败,正在重新激活");
                showCurrentProgress("该车辆未配置此系统,正在尝试下一个协议...");
                mHandler.sendEmptyMessageDelayed(4098, 500);
            } else {
                mHandler.sendEmptyMessage(CALLBACK_READ_VIN_RESULT);
            }
        }
    }

    @Override
    public void executeEcuSuccess(int taskMsg, Object object) {
        // A success that arrives after Bluetooth has disconnected is not processed; the scan
        // pauses instead, and resuming resends mCurrentTask.
        if (!BluetoothConnector.getInstance().isConnecting()) {
            showCurrentProgress("蓝牙连接已断开");
            callbackReadVinOnPause();
        } else {
            handleExecuteEcuSuccessResult(taskMsg, object);
        }
    }

    @Override
    public void executeProgress(int what, String message) {
        showCurrentProgress(message);
    }

    private void showCurrentProgress(String message) {
        if (mCallback != null) {
            mCallback.executeProgress(mCurrentTask, message);
        }
    }

    /**
     * Applies a pending pause once: the pause callback runs only on the first call after
     * mScanOnPause is set. It returns true while a pause is requested so that the handler skips
     * the message.
     */
    private boolean checkOnPaused() {
        if (mScanOnPause) {
            if (!mScanPaused) {
                callbackReadVinOnPause();
                mScanPaused = true;
            }
            mAnalysePresenter.onScanPaused();
            return true;
        }
        return false;
    }


    /**
     * Moves the chain forward by the task that finished: activation leads to the ECU info read
     * (4099), the ECU info read leads to VIN parsing (4100), and the VIN step quits the active
     * function.
     */
    private void handleExecuteEcuSuccessResult(int taskMsg, Object object) {
        switch (taskMsg) {
            case 4097:
            case 4098:
                parseUiShowData((UiShowData) object);
                // With a read-speed callback, both flags are set so no further handler step runs.
                // The activated UiShowData is handed over, and the VIN chain stops here.
                if (mReadSpeedCallback != null) {
                    mScanPaused = true;
                    mScanOnPause = true;
                    mReadSpeedCallback.activeSuccess(mUiShowData);
                } else {
                    showCurrentProgress("激活成功");
                    // The 150 ms delay runs before the ECU info read for the entry that has just
                    // been activated.
                    mHandler.sendEmptyMessageDelayed(4099, 150);
                }
                break;
            case 4099:
                // Calls equals on mBuildConfigFlavor, so the flavor passed to the constructor must
                // be non-null. In both branches mEcuInfoList comes from the ActivateInfo's OBD ECU
                // list.
                if (mBuildConfigFlavor.equals("IMS_SECURE") && object instanceof ActivateInfo) {
                    ActivateInfo activateInfo = (ActivateInfo) object;
                    if (!"IMS_SCAN".equals(mBuildConfigFlavor) && !"IMS_SECURE".equals(mBuildConfigFlavor)) {
                        activateInfo.setFunctionPath(mFunctionPath.getActionPath());
                        activateInfo.setActivateFunctionPath(mFunctionPath);
                    }
                    mEcuInfoList = activateInfo.getObdEcuInfoList();
                } else if (object instanceof ActivateInfo) {
                    showCurrentProgress("正在读取VIN码");
                    ActivateInfo activateInfo = (ActivateInfo) object;
                    mEcuInfoList = activateInfo.getObdEcuInfoList();
                    Logger.d("TAG", "读取到ECU信息 ");
                }
                // Sent even when the result is not an ActivateInfo, in which case VIN parsing uses
                // the mEcuInfoList left from an earlier read.
                mHandler.sendEmptyMessage(4100);
                break;
            case 4100:
                if (object instanceof String) {
                    mVinCode = (String) object;
                    if (mUiShowData != null) {
                        mUiShowData.setVin(mVinCode);
                    }
                    showCurrentProgress("读取到VIN码:" + mVinCode);
                    Logger.d("TAG", "读取到VIN码 VIN_CODE = " + mVinCode);
                }
                // Quits whether or not a VIN string came back. The final result is sent later from
                // notiyQuitResult.
                ReadVinInfoPresenter.this.onQuitFunction();
                break;
            default:
                break;
        }
    }

    /**
     * Sets both flags so the handler drops everything until a resume. It delivers the UiShowData
     * from the last successful activation, which is null if none has succeeded yet.
     */
    private void callbackReadVinResult() {
        sendReadProgress(FINISH_READ_OBD_VIN);

        mAnalysePresenter.pauseTime(null);
        mScanPaused = true;
        mScanOnPause = true;
        if (mCallback != null) {
            mCallback.vinInfo(mUiShowData);
        }
    }

    /**
     * Builds a new Message each time because the posted object is handed to EventBus subscribers.
     */
    private void sendReadProgress(int what) {
        Message message = new Message();
        message.what = what;
        EventBus.getDefault().post(message);
    }

    private void parseUiShowData(UiShowData object) {
        mUiShowData = object;
        // Refreshes the shared DataCache.listCache from the active_ecu config value each time an
        // activation succeeds.
        DataCache.listCache = ConfigStore.getValue("active_ecu");
        Logger.d("TAG", mUiShowData.getFunctionPathName() + " 激活成功 ");
    }

    private IActivateForReadSpeed mReadSpeedCallback;
    @Override
    public void notiyQuitResult(int quitStatus) {
        if (mReadSpeedCallback != null) {
            mReadSpeedCallback.quitFunctionSuccess();
        } else {
            handlerQuitFunctionResult(quitStatus);
        }
    }

    private void handlerQuitFunctionResult(int quitStatus) {
        // Any status other than 15 sends nothing, so the read does not report a result through
        // this path.
        if (15 == quitStatus) {
            Logger.d("TAG", "成功退出当前系统 ");
            mAnalysePresenter.onFunctionQuit();
            // 删除dll表
            ProtocolLibLoader.getInstance().deleteLibrary();
            mHandler.sendEmptyMessage(CALLBACK_READ_VIN_RESULT);
        }
    }

    @Override
    public void notifyActiveResult(UiShowData uiShowData) {
        // Only type 14 results are handled. A "true" or any other first value continues with the
        // next entry after 500 ms. An empty or null list ends the read at once.
        if (uiShowData.getType() == 14) {
            List<String> values = uiShowData.getVectorValue();
            if (values != null && values.size() > 0) {
                if (values.get(0).equals("true")) {
                    Logger.d("TAG", "系统超时重新激活成功");
                    showCurrentProgress("重新激活成功");
                    mHandler.sendEmptyMessageDelayed(4098, 500);
                } else {
                    Logger.d("TAG", "系统超时重新激活失败");
                    showCurrentProgress("系统未配置");
                    mHandler.sendEmptyMessageDelayed(4098, 500);
                }
            } else {
                Logger.d("TAG", "系统超时重新激活失败");
                mHandler.sendEmptyMessage(CALLBACK_READ_VIN_RESULT);
            }
        }
    }

    /**
     * Acts only while a pause has been applied. It clears both flags and resends mCurrentTask, so
     * the step that was dropped runs again. If that step was CALLBACK_READ_VIN_RESULT, the result
     * is delivered again.
     */
    public synchronized void setScanOnResume() {
        if (isScanOnPaused()) {
            mScanOnPause = false;
            mScanPaused = false;
            mAnalysePresenter.onScanResumed();
            mHandler.sendEmptyMessage(mCurrentTask);
        }
    }

    public void setVinInfoCallback(IReadVinInfoCallback callback) {
        this.mCallback = callback;
    }

    public String getBaseDiagnosisPath() {
        return mBaseDiagnosisPath;
    }

    public void setBaseDiagnosisPath(String baseDiagnosisPath) {
        mBaseDiagnosisPath = baseDiagnosisPath;
    }

    /**
     * Passes the current base path back in, so the stored path is kept unless it is still null.
     */
    public void readVinInfo(ActivatePathList activatePathList) {
        readVinInfo(activatePathList, getBaseDiagnosisPath());
    }

    public void readVinInfo(ActivatePathList activatePathList,IActivateForReadSpeed readSpeedCallback) {
        this.mReadSpeedCallback = readSpeedCallback;
        readVinInfo(activatePathList, getBaseDiagnosisPath());
    }

    /**
     * Clears both pause flags, posts START_READ_OBD_VIN and sends 4097, which resets the entry
     * index to 0.
     */
    public void readVinInfo(ActivatePathList activatePathList, String basePath) {
        this.mActivatePathList = activatePathList;
        mScanOnPause = false;
        mScanPaused = false;
        sendReadProgress(START_READ_OBD_VIN);
        // While the field is null the basePath argument is ignored and the default is built:
        // diagnosisProgramDir + "DIAGNOSIS/Function/", using the platform separator. Once the
        // field is set, basePath replaces it.
        if (mBaseDiagnosisPath == null) {
            mBaseDiagnosisPath = StoragePaths.diagnosisProgramDir + "DIAGNOSIS" + File.separator + "Function" + File.separator;
        } else {
            mBaseDiagnosisPath = basePath;
        }
        mHandler.sendEmptyMessage(4097);
    }

    /**
     * Field initializers run after super(activity) and before the constructor body, so the handler
     * exists before any read is started.
     */
    private Handler mHandler = new ReadInfoHandler(this);

    public VehicleMenu getRootVehicleMenu() {
        return mRootVehicleMenu;
    }

    public void setRootVehicleMenu(VehicleMenu rootVehicleMenu) {
        this.mRootVehicleMenu = rootVehicleMenu;
    }

    public int getCurrentTask() {
        return mCurrentTask;
    }

    public void setCurrentTask(int currentTask) {
        mCurrentTask = currentTask;
    }

    public void setBaseDiagnosisProgressPath(String baseDiagnosisProgressPath) {
        this.mBaseDiagnosisProgressPath = baseDiagnosisProgressPath;
    }

    /**
     * Sets only the request flag; the pause itself is applied by checkOnPaused when the next
     * handler message arrives.
     */
    public void setScanOnPause() {
        this.mScanOnPause = true;
    }

    public boolean isScanOnPaused() {
        return mScanPaused;
    }

    /**
     * Both constructors make this presenter the callback target of its own ActivateEcuPresenter
     * and ReadFunctionInfoPresenter, so all their results come back through
     * executeEcuSuccess/executeEcuError.
     */
    public ReadVinInfoPresenter(Activity activity, String buildConfigFlavor, PreferenceStore sharedFileUtils, IReadVinInfoCallback callback, boolean isNewServer) {
        super(activity);
        mCallback = callback;
        mBuildConfigFlavor = buildConfigFlavor;
        mActivateEcuPresenter = new ActivateEcuPresenter(activity, ReadVinInfoPresenter.this);
        mActivateEcuPresenter.setSharedFileUtils(sharedFileUtils);
        mReadFunctionInfoPresenter = new ReadFunctionInfoPresenter(mActivity, ReadVinInfoPresenter.this, buildConfigFlavor, sharedFileUtils,isNewServer);
    }

    public ReadVinInfoPresenter(Activity activity, DiagnoseLogManager diagnoseLogManager,
                                String buildConfigFlavor, PreferenceStore sharedFileUtils, IReadVinInfoCallback callback, boolean isNewServer) {
        super(activity);
        mCallback = callback;
        mBuildConfigFlavor = buildConfigFlavor;
        mActivateEcuPresenter = new ActivateEcuPresenter(activity, ReadVinInfoPresenter.this,diagnoseLogManager);
        mActivateEcuPresenter.setSharedFileUtils(sharedFileUtils);
        mReadFunctionInfoPresenter = new ReadFunctionInfoPresenter(mActivity, ReadVinInfoPresenter.this, buildConfigFlavor, sharedFileUtils,isNewServer);
    }

    /**
     * Also passed to the ActivateEcuPresenter so that activation and this presenter use the same
     * log manager.
     */
    public void setDiagnoseLogManager(DiagnoseLogManager diagnoseLogManager) {
        if (mActivateEcuPresenter!=null) {
            mActivateEcuPresenter.setDiagnoseLogManager(diagnoseLogManager);
        }
        mDiagnoseLogManager = diagnoseLogManager;
    }

    public DiagnoseLogManager getDiagnoseLogManager() {
        return mDiagnoseLogManager;
    }

    public void onQuitFunction() {
        if (mActivateEcuPresenter != null) {
            mActivateEcuPresenter.onQuitFunction();
        }
    }

    public void setReadSpeedCallback(IActivateForReadSpeed readSpeedCallback) {
        mReadSpeedCallback = readSpeedCallback;
    }

    /**
     * Runs every step on the handler's thread and calls the presenter's private members directly
     * through mRef.
     */
    private static class ReadInfoHandler extends WeakRefHandler<ReadVinInfoPresenter> {

        ReadVinInfoPresenter mRef;

        ReadInfoHandler(ReadVinInfoPresenter reference) {
            super(reference);
            mRef = ref.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            // 4107 is the only id that does not overwrite mCurrentTask, so a resume never replays
            // it.
            if (what != 4107) {
                mRef.setCurrentTask(what);
            }
            // The task id is stored before this check so that a dropped message can be replayed by
            // setScanOnResume.
            if (mRef.checkOnPaused()) {
                return;
            }

            switch (what) {
                case 4097:
                    // Only the start message resets the index; 4098 continues from wherever
                    // activateEcu left it.
                    mRef.mCurrentFunctionPathIndex = 0;
                    mRef.activateEcu();
                    break;
                case 4098:
                    mRef.activateEcu();
                    break;
                case 4099:
                    mRef.mReadFunctionInfoPresenter.
                            readObdEcuInfo(mRef.getCurrentTask(), mRef.mUiShowData.getActivePath());
                    break;
                case 4100:
                    mRef.mReadFunctionInfoPresenter.parseVinCode(
                            mRef.getCurrentTask(), mRef.mEcuInfoList);
                    break;
                case CALLBACK_READ_VIN_RESULT:
                    mRef.callbackReadVinResult();
                    break;
                default:
                    break;
            }
        }
    }
}
