/*
 * Upload view: it restates its base and loading-view members and adds uploadResult. That callback
 * gets the server result code and response, or "53001" with null on failure.
 */
package com.jallalor.mds.sdk.isuzuj3;

import android.app.Activity;
import android.app.Dialog;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IIsuzuJ3UploadRecordView extends BaseView, LoadingView {
    @Override
    Activity getActivity();

    @Override
    Dialog getHttpRequestProgress();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();

    void uploadResult(String result, IsuzuJ3UploadRespond data);
}
