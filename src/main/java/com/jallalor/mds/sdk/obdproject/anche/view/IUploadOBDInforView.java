/*
 * Callbacks used by UploadOBDInforPresenter: success receives the parsed AnCheBaseBean and failure
 * takes no argument; getActivity and getSharedFileUtils supply the toast context and stored server
 * settings.
 */
package com.jallalor.mds.sdk.obdproject.anche.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheBaseBean;

public interface IUploadOBDInforView extends BaseView{
   void UploadOBDInforSuccess(AnCheBaseBean mAnCheBaseBean);
   void UploadOBDInforFail();

   @Override
   Activity getActivity();

   @Override
   PreferenceStore getSharedFileUtils();

   @Override
   void loginAgain();
}
