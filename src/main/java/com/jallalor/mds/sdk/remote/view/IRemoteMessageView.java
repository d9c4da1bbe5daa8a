/*
 * Extends the base remote-message view with one more call, which starts remote assistance for a
 * given integer request id.
 */
package com.jallalor.mds.sdk.remote.view;

import android.app.Activity;

import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IRemoteMessageView extends IBaseRemoteMessageView {

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();

    void startRemoteAssistance(int requestId);
}
