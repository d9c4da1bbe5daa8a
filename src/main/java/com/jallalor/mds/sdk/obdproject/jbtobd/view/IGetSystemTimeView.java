/*
 * View contract for a system time query: success delivers the time as a string, failure carries no
 * detail.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IGetSystemTimeView extends BaseView {

    @Override
    Activity getActivity();
    @Override
    PreferenceStore getSharedFileUtils();
    @Override
    void loginAgain();
    void getSystemTimeSuccess(String systemTime);
    void getSystemTimeFail();
}
