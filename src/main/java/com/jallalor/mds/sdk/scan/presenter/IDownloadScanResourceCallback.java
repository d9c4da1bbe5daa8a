/*
 * Receives download progress as a position, current out of count, plus a byte progress object,
 * then either a finish or a cancel signal.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * Callbacks of the scan resource download.
 */
public interface IDownloadScanResourceCallback {

    void onDownloadProgress(int current, int count, Progress progress);

    void onDownloadFinish();

    void cancelDownload();
}
