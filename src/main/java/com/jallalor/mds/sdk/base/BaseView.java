/*
 * Declares the three calls presenters make on their view: they read the guid through
 * getSharedFileUtils and call loginAgain when a reply shows the session has ended.
 */
package com.jallalor.mds.sdk.base;

import android.app.Activity;

import com.jallalor.mds.sdk.util3.PreferenceStore;

/**
 * What every presenter asks of its view: the host activity, the stored settings, and a way back to
 * the login when the session is gone.
 */
public interface BaseView {

    Activity getActivity();

    PreferenceStore getSharedFileUtils();

    void loginAgain();
}
