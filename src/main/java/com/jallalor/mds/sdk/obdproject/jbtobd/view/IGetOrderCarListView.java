/*
 * View contract for a screen that loads the order car list: on top of the BaseView hooks it adds
 * one callback delivering CarListBean entries.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.CarListBean;

import java.util.List;

public interface IGetOrderCarListView extends BaseView {

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();
    void getOrderCarListSuccess(List<CarListBean> carListBeans);

}
