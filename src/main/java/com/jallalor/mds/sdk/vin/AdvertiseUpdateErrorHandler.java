/*
 * Adapts the `OnError` callback to a single download: it holds the `AdvertiseUpdateManager` and
 * `RxDownloadInfo` it was built with and forwards each error and message to that manager's
 * `onDownloadError`, returning its result.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.http.OnError;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

public final class AdvertiseUpdateErrorHandler implements OnError {
    public final AdvertiseUpdateManager manager;
    public final RxDownloadInfo downloadInfo;

    public AdvertiseUpdateErrorHandler(AdvertiseUpdateManager manager, RxDownloadInfo downloadInfo) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public final boolean onError(Throwable e, String msg) {
        return manager.onDownloadError(downloadInfo, e, msg);
    }
}
