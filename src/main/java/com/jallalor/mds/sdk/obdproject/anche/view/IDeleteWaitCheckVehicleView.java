/*
 * View contract with one callback, deleteWaitCheckVehicleView, plus the BaseView methods
 * redeclared here for activity, PreferenceStore and re-login.
 */
package com.jallalor.mds.sdk.obdproject.anche.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IDeleteWaitCheckVehicleView extends BaseView{
    void deleteWaitCheckVehicleView();

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();
}
