/*
 * Receives the outcome of an order-list request: the response text through getOrderListSuccess or
 * the exception through getOrderListFailed, beside the redeclared BaseView members.
 */
package com.jallalor.mds.sdk.obdproject.webservice.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IGetOrderListView extends BaseView {
    @Override
    Activity getActivity();

    void getOrderListSuccess(String res);

    void getOrderListFailed(Exception e);

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();
}
