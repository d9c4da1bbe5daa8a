/*
 * Runs the clear-all-DTC script for the selected systems through an ActivateEcuPresenter and
 * passes the results to a ConfirmView. clearAllDtc gives the selection and script folder to the
 * ECU presenter, which later calls executeEcuSuccess or executeEcuError on this object. The
 * DiagnosisView methods exist only so this object can act as that presenter's view; apart from
 * getActivity they do nothing.
 */
package com.jallalor.mds.sdk.presenter;

import android.app.Activity;
import android.os.Message;

import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.scan.presenter.ActivateEcuPresenter;
import com.jallalor.mds.sdk.scan.presenter.IExecuteEcuCallback;

import java.io.File;
import java.util.Vector;

public class ClearDtcPresenter implements IExecuteEcuCallback, DiagnosisView {
    private final Activity activity;
    private ConfirmView clearDtcView;
    private final ActivateEcuPresenter ecuPresenter;

    public ClearDtcPresenter(Activity activity, DiagnoseLogManager manager, ConfirmView clearDtcView) {
        this.activity = activity;
        this.clearDtcView = clearDtcView;
        // Passes this object as the view, so the ECU presenter gets the Activity through
        // getActivity and its display calls reach the empty methods below.
        ecuPresenter = new ActivateEcuPresenter(activity, this, manager);
    }

    public void clearAllDtc(String clearDtcPath, Vector<Byte> selSystem) {
        // With "/" as separator, "/data/x" becomes "/data/x/ClearAllDtc/", trailing separator
        // included.
        String absPath = clearDtcPath + File.separator + "ClearAllDtc" + File.separator;
        ecuPresenter.setSystemByteVector(selSystem);
        ecuPresenter.activateEcu(absPath, this);
    }

    @Override
    public void executeEcuError(int taskId, String des) {
        // An error only tells the view the check is done; taskId and description are dropped.
        clearDtcView.onCheckDone();
    }

    @Override
    public void executeEcuSuccess(int taskId, Object obj) {
        // The payload is cast to UiShowData, so a success object of any other type throws
        // ClassCastException.
        clearDtcView.onUpdateInfo((UiShowData) obj);
    }

    @Override
    public void executeProgress(int taskId, String msg) {

    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void closeDialogMsg(Message msgKey) {

    }

    @Override
    public void showDialogMsg(UiShowData showData, int yesOrNo) {

    }

    @Override
    public void getUiShowDataText(UiShowData getUiShowData) {

    }

    @Override
    public void updateControlState(UiShowData uiData) {

    }

    @Override
    public void callEndReadDs(UiShowData readEndRun) {

    }

    @Override
    public void callBeginReadDs(UiShowData readEndRun) {

    }

    @Override
    public void showListMsg(UiShowData clearDtcText) {

    }

    @Override
    public void showUIMsg(UiShowData showWhat) {

    }

    @Override
    public void updateUIMsg(UiShowData text) {

    }

    @Override
    public void loginAgain() {

    }

    @Override
    public void notifyActiveResult(UiShowData activeCode) {

    }

    @Override
    public void notiyQuitResult(int backReason) {

    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        // No preference store is provided here; callers receive null.
        return null;
    }
}
