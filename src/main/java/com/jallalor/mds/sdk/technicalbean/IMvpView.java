/*
 * Callbacks a presenter drives: loading is shown and hidden around a request, followed by either
 * success or an error made of a code and an int message.
 */
package com.jallalor.mds.sdk.technicalbean;

/**
 * View of the technician and shop presenters; onSuccess gets the parsed reply of each request.
 */
public interface IMvpView {

    void showLoading();

    void hideLoading();

    void onSuccess(Object result);

    void onError(String code, int errmsg);
}
