/*
 * Adapts the `OnError` callback to a single download: it holds the
 * `DsDiagnoseResourceDownloadManager` and `RxDownloadInfo` it was built with and forwards each
 * error and message to `onDownloadFailure`, returning that method's boolean.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.http.OnError;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

public final class DsDiagnoseUpdateErrorHandler implements OnError {
    public final DsDiagnoseResourceDownloadManager diagnoseManager;
    public final RxDownloadInfo downloadInfo;

    public DsDiagnoseUpdateErrorHandler(DsDiagnoseResourceDownloadManager diagnoseManager, RxDownloadInfo downloadInfo) {
        this.diagnoseManager = diagnoseManager;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public final boolean onError(Throwable e, String msg) {
        return diagnoseManager.onDownloadFailure(downloadInfo, e, msg);
    }
}
