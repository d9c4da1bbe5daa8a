/*
 * Four outcomes of a download: progress, an error with the progress reached, a finish that carries
 * a boolean, and cancel.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * Callbacks of the app download.
 */
public interface IDsOkHttpNewDownloadListener {

    void okApkDownloadProgress(Progress progress);

    void okApkDownloadError(Progress progress, Throwable e);

    void okApkDownloadFinish(boolean checkMD5);

    void okCancelDownload();
}
