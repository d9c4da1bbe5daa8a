/*
 * Download callbacks whose progress and error reports carry an RxDownloadInfo typed by T, plus
 * start, finish and cancel signals with no data.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

/**
 * Callbacks of an RxHttp download of T records.
 */
public interface IDsRxDownloadListener<T> {

    void startDownloadApk();

    void apkDownloadProgress(RxDownloadInfo<T> downloadInfo);

    void apkDownloadError(RxDownloadInfo<T> downloadInfo, Throwable e);

    void apkDownloadFinish();

    void cancelDownload();
}
