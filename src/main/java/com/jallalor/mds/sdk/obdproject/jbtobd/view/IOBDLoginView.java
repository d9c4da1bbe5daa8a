/*
 * View contract for OBD login: a presenter reports a parsed OBDLoginBean on success, or a bare
 * failure, besides the BaseView hooks.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.OBDLoginBean;

public interface IOBDLoginView extends BaseView {
    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();

    void obdLoginSuccess(OBDLoginBean obdLoginBean);

    void obdLoginFail();

}
