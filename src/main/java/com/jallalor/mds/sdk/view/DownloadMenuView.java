/*
 * The view side of the menu download: it supplies a Dialog and takes back an int result with the
 * DownloadMenuBean fetched.
 */
package com.jallalor.mds.sdk.view;

import android.app.Dialog;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.httpbean.DownloadMenuBean;

/**
 * Receives the result of the menu download request.
 */
public interface DownloadMenuView extends BaseView {

    Dialog getHttpRequestProgress();

    void downloadMenuResult(int result, DownloadMenuBean data);
}
