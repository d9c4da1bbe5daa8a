/*
 * Runs a batch of special-function reads one activation at a time. readSpecialFunctionInfo copies
 * each SpecialFunctionPath into an ActivateFunctionPath and resets the shared index. action() then
 * passes the entry at that index to ActivateEcuPresenter.activateSpecialEcu. Its error and success
 * callbacks both move the index forward and call action() again, until the list runs out. On
 * success, the tpms and key_number ids each read a JSON string from ConfigStore under their own
 * label and log it. The class also serves as the DiagnosisView for the activation.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.SpecialFunctionPath;

import java.util.List;

public class ReadSpecialFunctionPresenter implements DiagnosisView {
    /**
     * ConfigStore keys read after a successful activation whose special function id matches
     * SPECIAL_ID_TPMS or SPECIAL_ID_KEY_NUMBER.
     */
    private static final String FUNCTION_LABEL_READ_TPMS = "IMSJCZ_Read_TPMS";
    private static final String FUNCTION_LABEL_READ_KEY_NUM = "IMSJCZ_Read_KEYNUM";
    /**
     * Matched against ActivateFunctionPath.getSpecialFunctionId() in the success callback; any
     * other id is activated but nothing is read afterwards.
     */
    public static final String SPECIAL_ID_TPMS = "tpms";
    public static final String SPECIAL_ID_KEY_NUMBER = "key_number";
    private final Activity mActivity;
    private final PreferenceStore mSharedFileUtils;
    private final ActivateEcuPresenter mActivateEcuPresenter;
    private ActivatePathList mActivateFunctionPaths;
    /**
     * Position of the next entry in mActivateFunctionPaths; success and error both advance it by
     * one.
     */
    private int mActionIndex = 0;

    public ReadSpecialFunctionPresenter(Activity activity, PreferenceStore sharedFileUtils) {
        this.mActivity = activity;
        this.mSharedFileUtils = sharedFileUtils;
        mActivateEcuPresenter = new ActivateEcuPresenter(activity, this);
    }

    /**
     * A null or empty list leaves any earlier mActivateFunctionPaths in place, so the earlier
     * batch runs again from its first entry; if none was ever built, action() returns at once.
     */
    public void readSpecialFunctionInfo(List<SpecialFunctionPath> specialFunctionPaths) {
        if (specialFunctionPaths != null && specialFunctionPaths.size() > 0){
            mActivateFunctionPaths = new ActivatePathList();
            for (SpecialFunctionPath specialFunctionPath : specialFunctionPaths){
                ActivateFunctionPath activateFunctionPath = new ActivateFunctionPath();
                activateFunctionPath.setSpecialFunctionId(specialFunctionPath.getId());
                activateFunctionPath.setSpecialBrandPath(specialFunctionPath.getBrandPath());
                activateFunctionPath.setActionPath(specialFunctionPath.getActivePath());
                activateFunctionPath.setSpecialLabel(specialFunctionPath.getLabel());
                mActivateFunctionPaths.add(activateFunctionPath);
            }
        }
        // Reset on every call so a new batch starts at entry 0 rather than where the previous
        // batch stopped.
        mActionIndex = 0;
        action();
    }

    private void action(){
        // Ends the chain: for a 2-entry list, index 2 is reached after the second callback and
        // nothing more is activated.
        if (mActivateFunctionPaths == null || mActivateFunctionPaths.size() <= mActionIndex){
            Log.e("TAG", "读取结束");
            return;
        }
        // Every entry is activated against the same diagnosis program directory; only the
        // ActivateFunctionPath differs.
        String specialPath = StoragePaths.diagnosisProgramDir;
        final ActivateFunctionPath functionPath = mActivateFunctionPaths.get(mActionIndex);
        // The callback is the only place that advances the batch, so an activation that never
        // reports back stalls the remaining entries.
        mActivateEcuPresenter.activateSpecialEcu(specialPath, functionPath, new IExecuteEcuCallback() {
            @Override
            public void executeEcuError(int currentTask, String message) {
                Log.e("TAG", "executeEcuError : " + message);
                mActionIndex ++;
                action();
            }

            @Override
            public void executeEcuSuccess(int currentTask, Object object) {
                String specialFunctionId = functionPath.getSpecialFunctionId();
                // A switch on a String throws NullPointerException when the id is null, so each
                // entry must carry a non-null id.
                switch (specialFunctionId){
                    case SPECIAL_ID_TPMS:
                        String json = ConfigStore.getJson(FUNCTION_LABEL_READ_TPMS);
                        Log.e("TAG", "tpmsJson : " + json);
                        break;
                    case SPECIAL_ID_KEY_NUMBER:
                        String keyNumJson = ConfigStore.getJson(FUNCTION_LABEL_READ_KEY_NUM);
                        Log.e("TAG", "keyNumJson : " + keyNumJson);
                        break;
                    default:
                        break;
                }
                mActionIndex ++;
                action();
            }

            @Override
            public void executeProgress(int currentTask, String message) {

            }
        });
    }


    /**
     * Only getActivity and getSharedFileUtils return anything; the other view callbacks below have
     * empty bodies, so UI updates raised during activation are dropped.
     */
    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return this.mSharedFileUtils;
    }

    @Override
    public void loginAgain() {

    }

    @Override
    public void updateUIMsg(UiShowData showData) {

    }

    @Override
    public void getUiShowDataText(UiShowData data) {

    }

    @Override
    public void showUIMsg(UiShowData uiShowData) {

    }

    @Override
    public void showDialogMsg(UiShowData showData, int messageWhat) {

    }

    @Override
    public void showListMsg(UiShowData showData) {

    }

    public void callFunction(UiShowData data) {

    }

    @Override
    public void closeDialogMsg(Message msg) {

    }

    public void showDataStreamData(UiShowData data) {

    }

    public void showMeasuredupdate(UiShowData showData) {

    }

    @Override
    public void updateControlState(UiShowData data) {

    }

    @Override
    public void callBeginReadDs(UiShowData showData) {

    }

    @Override
    public void callEndReadDs(UiShowData showData) {

    }

    @Override
    public void notifyActiveResult(UiShowData uiShowData) {

    }

    @Override
    public void notiyQuitResult(int quitStatus) {

    }

    private static class SpecialHandler extends WeakRefHandler<ReadSpecialFunctionPresenter>{
        private final ReadSpecialFunctionPresenter mRef;

        public SpecialHandler(ReadSpecialFunctionPresenter ref) {
            super(ref);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
