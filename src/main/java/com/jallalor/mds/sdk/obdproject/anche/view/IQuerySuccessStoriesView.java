/*
 * View contract with three outcome callbacks, queryHaveSuccessStories, queryNoSuccessStories and
 * querySuccessStoriesFailed, plus redeclared BaseView accessors.
 */
package com.jallalor.mds.sdk.obdproject.anche.view;

import android.app.Activity;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface IQuerySuccessStoriesView extends BaseView{
    void queryHaveSuccessStories();
    void queryNoSuccessStories();
    void querySuccessStoriesFailed();

    @Override
    Activity getActivity();

    @Override
    PreferenceStore getSharedFileUtils();

    @Override
    void loginAgain();
}
