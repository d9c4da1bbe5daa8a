/*
 * Download callbacks where progress carries an int status beside the Progress, errors carry the
 * progress reached, and finish and cancel carry nothing.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * Callbacks of the app download in parts.
 */
public interface IDsOkhttpDownloadListener {

    void okApkDownloadProgress(Progress progress, int progressStatus);

    void okApkDownloadError(Progress progress, Throwable e);

    void okApkDownloadFinish();

    void okCancelDownload();
}
