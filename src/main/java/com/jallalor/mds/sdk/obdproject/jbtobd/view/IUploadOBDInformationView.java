/*
 * Contract used by UploadOBDInformationPresenter, which reads the activity and preference store at
 * construction and ends each sent upload in one callback.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IUploadOBDInformationView extends BaseView {

    @Override
    Activity getActivity();
    @Override
    PreferenceStore getSharedFileUtils();
    @Override
    void loginAgain();
    void uploadOBDInformationSuccess();
    void uploadOBDInformationFailure();

}
