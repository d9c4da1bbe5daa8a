/*
 * Declares the same single method as LoadingView, as a separate type.
 */
package com.jallalor.mds.sdk.base;

import android.app.Dialog;

/**
 * A view that lends its progress dialog to HTTP requests.
 */
public interface RequestView {

    Dialog getHttpRequestProgress();
}
