/*
 * Callback contract for a login screen: the presenter passes the parsed ChiDaLoginBean on success
 * and reaches the activity, preference store and re-login hook through the BaseView overrides; no
 * failure callback is declared.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.views;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaLoginBean;

public interface IChiDaOBDLoginView extends BaseView {

    void chiDaOBDLoginSuccess(ChiDaLoginBean bean);

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();
}
