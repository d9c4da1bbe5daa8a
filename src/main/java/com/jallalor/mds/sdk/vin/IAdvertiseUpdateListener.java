/*
 * Three callbacks of a picture update: progress as it runs, an error with its cause, and the end.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * Callbacks of the advertisement picture update.
 */
public interface IAdvertiseUpdateListener {

    void onProgress(Progress progress);

    void onError(Throwable e);

    void onFinish();
}
