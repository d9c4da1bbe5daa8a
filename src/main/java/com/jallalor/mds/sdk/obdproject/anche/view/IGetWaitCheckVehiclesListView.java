/*
 * View contract that receives a list of CheckListDataBean entries through
 * GetWaitCheckVehiclesListSuccess and exposes the activity, PreferenceStore and re-login hook from
 * BaseView.
 */
package com.jallalor.mds.sdk.obdproject.anche.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.obdproject.anche.bean.CheckListDataBean;

import java.util.List;

public interface IGetWaitCheckVehiclesListView extends BaseView{
   void GetWaitCheckVehiclesListSuccess(List<CheckListDataBean> result);

   @Override
   Activity getActivity();

   @Override
   PreferenceStore getSharedFileUtils();

   @Override
   void loginAgain();
}
