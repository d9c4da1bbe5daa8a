/*
 * Start, progress, error with the progress reached, and finish signals of one library update.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * Callbacks of a VIN library update.
 */
public interface IOnVinLibUpdateListener {

    void onStart();

    void onProgress(Progress progress);

    void onError(Progress progress, Throwable e);

    void onFinish();
}
