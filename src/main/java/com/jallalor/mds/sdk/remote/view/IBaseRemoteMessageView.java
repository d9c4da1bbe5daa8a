/*
 * Declares the callbacks a remote-message view implements: success, completion and failure results
 * and a remote-state callback. It also redeclares the activity, preference-store and re-login
 * hooks from BaseView, and defines four distinct int codes, 0 to 3.
 */
package com.jallalor.mds.sdk.remote.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

/**
 * =========================================================================
 * 1.  远程消息视图需实现的接口
 * =========================================================================
 */
public interface IBaseRemoteMessageView extends BaseView {
    int REMOTE_DIAGNOSIS_DETAIL = 0;
    int REMOTE_TIPS_SUCCESS = 1;
    int REMOTE_TIPS_FAIL = 2;
    int REMOTE_TIPS_CLEAN_LIST = 3;

    void onSuccess(Object o);

    void onComplete(Object o);

    void onFailed();

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();

    void onRemoteStateCallback(Object o);
}
