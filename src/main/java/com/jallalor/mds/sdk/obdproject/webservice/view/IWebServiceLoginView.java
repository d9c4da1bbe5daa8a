/*
 * Receives the outcome of a web-service login: the response text through webServiceLoginSuccess or
 * the exception through webServiceLoginFailed, beside the redeclared BaseView members.
 */
package com.jallalor.mds.sdk.obdproject.webservice.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IWebServiceLoginView extends BaseView {
    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();

    void webServiceLoginSuccess(String res);

    void webServiceLoginFailed(Exception e);

}
