/*
 * One-method callback through which a download hands out its current Progress, with status, sizes
 * and fraction.
 */
package com.jallalor.mds.sdk.okhttp.download;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * Receives every change of a download's Progress, on the main thread.
 */
public interface ProgressListener {
    void onProgress(Progress progress);
}
