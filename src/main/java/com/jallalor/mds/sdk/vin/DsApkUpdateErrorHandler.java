/*
 * Adapts the `OnError` callback to a single download: it holds the `DsApkDownloadManager` and
 * `RxDownloadInfo` it was built with and forwards each error and message to that manager's
 * `onDownloadError`, returning its result.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.http.OnError;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

public final class DsApkUpdateErrorHandler implements OnError {
    public final DsApkDownloadManager apkManager;
    public final RxDownloadInfo downloadInfo;

    public DsApkUpdateErrorHandler(DsApkDownloadManager apkManager, RxDownloadInfo downloadInfo) {
        this.apkManager = apkManager;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public final boolean onError(Throwable e, String msg) {
        return apkManager.onDownloadError(downloadInfo, e, msg);
    }
}
