/*
 * Gives the scan presenters an empty implementation of the engine's view and callback interfaces,
 * so a subclass overrides only the calls it needs. The one call that does something is
 * showDialogMsg, which passes the dialog data straight to the subclass's dialogClickGoOn. The
 * activity given to the constructor is what getActivity returns and is also the context the
 * settings store is opened with.
 */
package com.jallalor.mds.sdk.base;

import android.app.Activity;
import android.os.Message;

import com.jallalor.mds.sdk.b.vciview.DiagnosisView;
import com.jallalor.mds.sdk.scan.presenter.IExecuteEcuCallback;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util3.PreferenceStore;

/**
 * Base of the presenters that activate vehicle systems one after another. It stands as the
 * diagnosis view of the engine, so a dialog the engine raises is answered by dialogClickGoOn of the
 * subclass; the other screen calls are not shown.
 */
public abstract class BasePresenter extends BasePresenter2 implements IExecuteEcuCallback, DiagnosisView {

    /**
     * Set once in the constructor and read by getActivity and getSharedFileUtils.
     */
    protected Activity mActivity;

    /**
     * A scan starts over a connected link; the failure paths check the live link before this.
     */
    protected boolean mBluetoothConnected = true;

    public BasePresenter(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Goes on after a dialog of the engine; messageWhat is the value the dialog came with.
     */
    protected abstract void dialogClickGoOn(UiShowData uiShowData, int messageWhat);

    /**
     * Nothing is kept in the base between scans.
     */
    protected void clearData() {
    }

    @Override
    public void executeProgress(int task, String message) {
    }

    @Override
    public void showDialogMsg(UiShowData model, int activityFrom) {
        // No dialog is shown here: the subclass decides at once how to go on, and activityFrom
        // arrives as its messageWhat.
        dialogClickGoOn(model, activityFrom);
    }

    @Override
    public void closeDialogMsg(Message message) {
    }

    @Override
    public void updateControlState(UiShowData model) {
    }

    @Override
    public void callBeginReadDs(UiShowData model) {
    }

    @Override
    public void callEndReadDs(UiShowData model) {
    }

    @Override
    public void getUiShowDataText(UiShowData model) {
    }

    @Override
    public void notiyQuitResult(int jniValue) {
    }

    @Override
    public void updateUIMsg(UiShowData model) {
    }

    @Override
    public void showListMsg(UiShowData model) {
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        // Asks PreferenceStore on every call for the store named shared_file, opened with the held
        // activity.
        return PreferenceStore.getInstance(mActivity, "shared_file");
    }

    @Override
    public void loginAgain() {
    }
}
