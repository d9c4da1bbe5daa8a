/*
 * Drives automatic diagnostic-log uploads and manual problem reports on top of BaseDiagnoseLog.
 * Bluetooth and network status changes call startUpAuto, which takes stored log records from the
 * database through DiagnoseLogUpPresenter and starts an upload. A manual report starts from
 * UploadTypeManualStart. The presenter reports back through IFeedbackResult: resultCallFunction
 * builds parameters with DiagnoseLogParams and sends them. resultCallFunctionInfo then updates the
 * feedback view, deletes uploaded files, and for automatic uploads posts a handler message that
 * repeats the cycle.
 */
package com.jallalor.mds.sdk.feedback;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.feedback.db.DiagnoseLogDbUtils;
import com.jallalor.mds.sdk.feedback.utils.LogSaveUtils;
import com.jallalor.mds.sdk.helper.base.log.LogHelper;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;
import com.jallalor.mds.sdk.route.obd.ObdRecordUploader;
import com.jallalor.mds.sdk.handler.WeakRefHandler;

import java.io.File;
import java.util.HashMap;

public class DiagnoseLogManager extends BaseDiagnoseLog implements IFeedbackResult {
	private String TAG = this.getClass().getSimpleName();
	private String mBuildFlavor;

	private int nStatusNet;
	/**
	 * Starts at CONNECT_SUCCESS, which blocks automatic upload until setConnectStatus or a
	 * finished upload changes it.
	 */
	private int nStatusBlue = BLUETOOTH_CONNECT_SUCCESS;
	private boolean bluetoothConnected = false;
	private HashMap<String, Object> param;
	private IFeedbackView feedbackView;
    private String appClientId;
    private PreferenceStore mSharedFileUtils;
    private DiagnoseHandler mDiagnoseHandler;
    private ObdRecordUploader mUpdateObdCheckRecordsPresenter;
    /**
     * Its UPLOAD_LOG_AUTO is 0, not the outer class's 1. A message with what 0 runs startUpAuto
     * later through the message queue rather than inside the result callback.
     */
    private class DiagnoseHandler extends WeakRefHandler<DiagnoseLogManager> {
        public final int UPLOAD_LOG_AUTO = 0;
        public final int UPLOAD_LOG_MANUAL = 1;

        public DiagnoseHandler(DiagnoseLogManager orgObj) {
            super(orgObj);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == UPLOAD_LOG_AUTO) {
                startUpAuto();
            }
        }
    }

	/**
	 * Order matters: the presenter is built before DiagnoseLogParams, which receives it, and init
	 * runs last to create the report models.
	 */
	public DiagnoseLogManager(int uploadType, String appClientId, PreferenceStore sharedFileUtils, Context context, String buildFlavor) {
		super(context);
		this.uploadType = uploadType;
		this.mBuildFlavor = buildFlavor;
		this.appClientId = appClientId;
		this.mSharedFileUtils = sharedFileUtils;
		mDiagnoseHandler = new DiagnoseHandler(this);
        mDiagnoseLogUpPresenter = new DiagnoseLogUpPresenter(sharedFileUtils, this);
        mDiagnoseLogUpPresenter.instanceOss(context);
        mDiagnoseLogParams = new DiagnoseLogParams(appClientId, sharedFileUtils, mDiagnoseLogUpPresenter);
		mUpdateObdCheckRecordsPresenter = new ObdRecordUploader(context);
		init();
	}

	private void UploadTypeAutoStart(){
		Logger.logInfo(TAG, "Log上传开始");
        // For flavors other than IMS_SCAN and IMS_SECURE, automatic upload needs a logged-in user.
        // With no user stored, it returns without touching uploadType.
        if(!mBuildFlavor.equals("IMS_SCAN")
                && !mBuildFlavor.equals("IMS_SECURE")
                && TextUtils.isEmpty(mSharedFileUtils.getLoginUser())) {
            return;
        }
		uploadType = UPLOAD_LOG_AUTO;
		mDiagnoseLogUpPresenter.upLoadByAuto();
	}
	
	private void init() {
		if(param == null)
			param = new HashMap<String, Object>();
		initData();
	}
	
	/**
	 * True only when Bluetooth is not at CONNECT_SUCCESS, a network is reported, and no manual
	 * report is running. nStatusNet starts at 0 (NETWORK_NONE), so onNetChange must run first.
	 */
	private boolean isAllowUpdateFile(){
		return nStatusBlue != BLUETOOTH_CONNECT_SUCCESS 
				&& nStatusNet != NETWORK_NONE 
				&& uploadType != UPLOAD_PROBLEM_MANUAL;
	}
	private void problemFeedbackToServer(){
		Logger.logInfo(TAG, "problemFeedbackToServer");
		mDiagnoseLogParams.paramProblemFeedbackToServer(param, diagLogProblemInfo, diagCommuniteInfo, mDiagnoseLogVehicleInfo);
		mDiagnoseLogUpPresenter.sendParamsToServer(param);
	}
	private void problemLogToServer(){
		Logger.logInfo(TAG, "problemLogToServer");
		mDiagnoseLogParams.paramProblemLogToServer(param);
		mDiagnoseLogUpPresenter.sendParamsToServer(param);
	}
	private void setDiagDirName(){
		LogSaveUtils.getInstance().setDateFileDirForLog(mDiagnoseLogVehicleInfo.getNameDateDir(), mDiagnoseLogVehicleInfo.getNameTimePoint());//记录存储名称文件夹名称
	}
	private void setDiagLogName(){
		LogSaveUtils.getInstance().setNameFileLog();// 设置日志名称
	}
	private void startUpAuto(){
		if(isAllowUpdateFile()){
			// A result of 0 starts the upload, while 1 and 2 make it query again at once by
			// calling itself. Any other value stops the loop.
			int nResult = mDiagnoseLogUpPresenter.getFirstLogInfoFromDb();
			if(nResult == 0){
				UploadTypeAutoStart();// 开始上传文件
			}else if(nResult == 1 || nResult == 2){
		        startUpAuto();// 开始检索数据表内记录数
			}
		}
	}

	@Override
	public void resultCallFunction(int result_task) {
		Logger.logInfo(TAG, "resultCallFunction type = " + result_task);
		switch (result_task) {
		case UPLOAD_PROBLEM_MANUAL:// 问题反馈
			problemFeedbackToServer();
			break;
		case UPLOAD_LOG_AUTO:// 日志上传
			problemLogToServer();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void resultCallFunctionInfo(RESULT result_number, String result_info, int result_task) {
		try {
            if(result_task == UPLOAD_PROBLEM_MANUAL){
                if(result_number == RESULT.SUCCESS){
                    if(feedbackView != null)
                        feedbackView.uploadResult(true);
                    mDiagnoseLogUpPresenter.delFile();
                }else if(result_number == RESULT.FAIL){
                    if(feedbackView != null)
                        feedbackView.uploadResult(false);
                }
                uploadType = UPLOAD_NONE;
            }else if(result_task == UPLOAD_LOG_AUTO){
                if(result_number == RESULT.SUCCESS)
                    mDiagnoseLogUpPresenter.delFile();
                // Posted even after a failure, so the next cycle checks the conditions and the
                // database again.
                mDiagnoseHandler.sendEmptyMessage(mDiagnoseHandler.UPLOAD_LOG_AUTO);
            }
            uploadType = UPLOAD_NONE;
        } catch (Exception e) {

        } finally {
			nStatusBlue = BLUETOOTH_CONNECT_NORMAL;
            if(feedbackView != null){
                feedbackView.uploadFinish();
                feedbackView = null;
            }
		}
	}

	/**
	 * CONNECT_SUCCESS pauses automatic upload. FAILED and CLOSE trigger a check right away, and
	 * other values such as NORMAL only store the status.
	 */
	public void setConnectStatus(int status) {
		nStatusBlue = status;
		if(nStatusBlue == BLUETOOTH_CONNECT_SUCCESS && !bluetoothConnected){
			Logger.logInfo(TAG, "connected success");
			bluetoothConnected = true;
		}else if(nStatusBlue == BLUETOOTH_CONNECT_FAILED){
			Logger.logInfo(TAG, "connected failed");
			bluetoothConnected = false;
			startUpAuto();
		}else if(nStatusBlue == BLUETOOTH_CLOSE){
			Logger.logInfo(TAG, "bluetooth close");
			bluetoothConnected = false;
			startUpAuto();
		}
	}
	
	public void onNetChange(int netStatsus){
		nStatusNet = netStatsus;
		startUpAuto();
	}
	
	/**
	 * 手工上传
	 */
	public void UploadTypeManualStart(){
		Logger.logInfo(TAG, "问题反馈开始");
		uploadType = UPLOAD_PROBLEM_MANUAL;
		// The stored problem-type index picks the directory label through getNewDirName, so
		// setIProblemType must have stored a valid index.
		mDiagnoseLogUpPresenter.upLoadByManual(mDiagnoseLogUpPresenter.getDatePoint(), getNewDirName(diagLogProblemInfo.getProblemType()), mDiagnoseLogUpPresenter.getTimePoint());
	}
	
	public void setUploadType(int type){
		uploadType = type;
	}
	public void initFeedbackData() {
		init();
	}
	public void setFeedbackView(IFeedbackView feedbackView) {
		this.feedbackView = feedbackView;
	}
	
	public IFeedbackView getFeedbackView() {
		return feedbackView;
	}
	
	@Override
	public int getUpType() {
		return uploadType;
	}
	
	/**
	 * Copies date, time and record time from the presenter and points LogSaveUtils at a new
	 * directory and log file. It then saves the vehicle record, with that log name, to the
	 * database.
	 */
	public void setDiagLogInfoFinish(){
		mDiagnoseLogVehicleInfo.setNameDateDir(mDiagnoseLogUpPresenter.getDatePoint());
		mDiagnoseLogVehicleInfo.setNameTimePoint(mDiagnoseLogUpPresenter.getTimePoint());
		mDiagnoseLogVehicleInfo.setRecordTime(mDiagnoseLogUpPresenter.getRecordTime());
		setDiagDirName();
		setDiagLogName();
		LogSaveUtils.getInstance().setbNewFileDiagLog(true);
		mDiagnoseLogVehicleInfo.setNameLog(LogSaveUtils.getInstance().getNameFileLog());// 日志文件名称
		DiagnoseLogDbUtils.getInstance().save(mDiagnoseLogVehicleInfo);// 数据保存数据库
	}

    public void uploadOBDCheckRecords(){
		// Uploads only when the local records database exists and NmobdUploader holds at least one
		// record; the log line is written either way.
		File file = new File(StoragePaths.downloadDir + "checkRecords.db");
		if (file.exists() && NmobdUploader.getInstance().getRecords() != null
				&& NmobdUploader.getInstance().getRecords().size() != 0) {
			mUpdateObdCheckRecordsPresenter.uploadRecords();
		}
		LogHelper.log(TAG, "uploadOBDCheckRecords: 网络连接上了。");
    }
	
}
