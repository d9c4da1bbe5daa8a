/*
 * Reads diagnostic trouble codes by delegating to ReadFunctionInfoPresenter and reports through
 * IExitAndReadDtcCallback. readDtc creates the reader and an empty result list, then posts 4117 to
 * readDtcHandle, which records the command as the current task and starts the read. Command 4118
 * restarts the read through readAllDtcInfoAgain, and it is posted again on a continue click or a
 * successful reactivation result. ECU results arrive through executeEcuSuccess and
 * executeEcuError, which end the read with ReadDtcFinish or ReadDtcFailed.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Message;

import com.jallalor.mds.sdk.base.BasePresenter;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.uishow.UiShowData;

import java.util.ArrayList;
import java.util.List;

public class ExitAndReadDtcPresenter extends BasePresenter implements IExitAndReadDtcPresenter {

    /**
     * Last command seen by readDtcHandle, except 4107; dialogClickGoOn checks it before restarting
     * the read.
     */
    private int mCurrentTask;
    private IExitAndReadDtcCallback mCallback;
    private ReadFunctionInfoPresenter mReadFunctionInfoPresenter;
    /**
     * Created fresh by each readDtc call; results for command 4117 are appended here, and the
     * whole list is passed to ReadDtcFinish.
     */
    private List<ActivateInfo> mActivateInfoList;
    private String mBuildConfigFlavor;
    private PreferenceStore mSharedFileUtils;
    private boolean mIsOBDAPP;
    private readDtcHandle mReadDtcHandle = new readDtcHandle(this);

    private static class readDtcHandle extends WeakRefHandler<ExitAndReadDtcPresenter> {
        /**
         * Instance initializers run after super(ref) returns, so this reads ref once the base
         * handler has been constructed.
         */
        ExitAndReadDtcPresenter mReadDtcPresenter = ref.get();

        public readDtcHandle(ExitAndReadDtcPresenter ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int command = msg.what;
            // Command 4107 leaves the recorded task unchanged; every other command, including ones
            // with no case below, becomes the current task.
            if (command != 4107)
                mReadDtcPresenter.setCurrentTask(command);
            switch (command) {
                case 4117:
                    // Passes the just-recorded task, 4117, together with this presenter to the
                    // reader.
                    mReadDtcPresenter.mReadFunctionInfoPresenter.readAllDtcInfo(mReadDtcPresenter.getCurrentTask(), this.mReadDtcPresenter);
                    break;
                case 4118:
                    mReadDtcPresenter.mReadFunctionInfoPresenter.readAllDtcInfoAgain();
                    break;
                default:
                    break;
            }
        }

    }

    public ExitAndReadDtcPresenter(Activity activity, String buildConfigFlavor,  IExitAndReadDtcCallback callback, PreferenceStore sharedFileUtils, boolean mIsOBDAPP) {
        super(activity);
        this.mIsOBDAPP = mIsOBDAPP;
        this.mCallback = callback;
        this.mBuildConfigFlavor = buildConfigFlavor;
        mSharedFileUtils = sharedFileUtils;
    }

    @Override
    protected void dialogClickGoOn(UiShowData uiShowData, int cmd) {
        // Restarts only while a read is in progress, that is, while the current task is 4117 or
        // 4118.
        if (mCurrentTask == 4117 || mCurrentTask == 4118) {
            mReadDtcHandle.sendEmptyMessage(4118);
        }
    }

    @Override
    public void notifyActiveResult(UiShowData uiShowData) {
        // Only results of type 14 are handled. A first vector entry of "true" restarts the read
        // with 4118, while a missing list or any other value ends it with the entries gathered so
        // far.
        if(uiShowData.getType()==14) {
            List<String> vectorInfo = uiShowData.getVectorValue();
            if (vectorInfo != null && vectorInfo.size() > 0) {
                if (vectorInfo.get(0).equals("true")) {
                    mReadDtcHandle.sendEmptyMessage(4118);
                } else {
                    Logger.d("TAG", "系统超时重新激活失败");
                    // The cast holds because readDtc assigns an ArrayList.
                    mCallback.ReadDtcFinish((ArrayList<ActivateInfo>) mActivateInfoList);
                }
            } else {
                Logger.d("TAG", "系统超时重新激活失败");
                mCallback.ReadDtcFinish((ArrayList<ActivateInfo>) mActivateInfoList);
            }
        }
    }


    @Override
    public void readDtc() {
        mReadFunctionInfoPresenter = new ReadFunctionInfoPresenter(this, mBuildConfigFlavor, mSharedFileUtils, mIsOBDAPP);
        mActivateInfoList = new ArrayList<>();
        mReadDtcHandle.sendEmptyMessage(4117);
    }

    @Override
    public void executeEcuSuccess(int cmd, Object info) {
        mAnalysePresenter.setExecuteCallback(null);
        handleExecuteEcuSuccessResult(cmd, info);
    }

    @Override
    public void executeEcuError(int cmd, String errorCode) {
        mAnalysePresenter.setExecuteCallback(null);
        mCallback.ReadDtcFailed();
    }


    /**
     * Only command 4117 produces a result. Each success adds one ActivateInfo and reports the full
     * list, so a second 4117 success would report two entries.
     */
    private void handleExecuteEcuSuccessResult(int cmd, Object info) {
        switch (cmd) {
            case 4117:
                final ActivateInfo activateInfo = (ActivateInfo) info;
                mActivateInfoList.add(activateInfo);
                mCallback.ReadDtcFinish((ArrayList<ActivateInfo>) mActivateInfoList);
                break;
            default:
                break;
        }
    }


    /**
     * Package-private so that readDtcHandle can update the task when it handles a message.
     */
    void setCurrentTask(int currentTask) {
        this.mCurrentTask = currentTask;
    }

    int getCurrentTask() {
        return mCurrentTask;
    }

}
