/*
 * Callback contract through which a presenter hands a ChiDaOBDCheckBean result or a failure to the
 * screen, alongside the activity, preference store and re-login hooks re-declared from BaseView.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.views;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaOBDCheckBean;

public interface IChiDaOBDCheckView extends BaseView {

    void chiDaOBDCheckSuccess(ChiDaOBDCheckBean bean);

    void chiDaOBDCheckFailure();

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();
}
