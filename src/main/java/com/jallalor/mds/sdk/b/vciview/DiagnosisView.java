/*
 * Declares the callbacks through which a diagnosis screen receives UiShowData models:
 * control-state updates, begin and end of ReadDs, text, quit and activation results, and dialog,
 * UI and list messages.
 */
package com.jallalor.mds.sdk.b.vciview;

import android.os.Message;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.uishow.UiShowData;

/** 诊断服务接口 */

public interface DiagnosisView extends BaseView {

    void updateControlState(UiShowData model);

    void callBeginReadDs(UiShowData model);
    void callEndReadDs(UiShowData model);


    void getUiShowDataText(UiShowData model);
    void notiyQuitResult(int jniValue); // 当前jniFunction的返回值，是一个整数
    void notifyActiveResult(UiShowData model);


    void showDialogMsg(UiShowData model, int activityFrom);
    void closeDialogMsg(Message message);

    void showUIMsg(UiShowData model);
    void updateUIMsg(UiShowData model);
    void showListMsg(UiShowData model);
}
