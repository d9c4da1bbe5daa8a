/*
 * The same pair of loading calls as in IMvpView, without the result callbacks.
 */
package com.jallalor.mds.sdk.uishow.vciview;

/**
 * Shows and hides the loading indicator of a scan screen.
 */
public interface ProgressView {

    void showLoading();

    void hideLoading();
}
