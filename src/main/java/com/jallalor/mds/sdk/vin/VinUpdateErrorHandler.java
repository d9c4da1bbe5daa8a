/*
 * Adapts the `OnError` callback to one VIN database download by passing the error, message and
 * stored `RxDownloadInfo` to `VinVehicleUpdateManager.onDownloadError`, which posts an error
 * callback and returns true.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.http.OnError;
import com.jallalor.mds.sdk.vin.http.entity.RxDownloadInfo;

public final class VinUpdateErrorHandler implements OnError {
    public final VinVehicleUpdateManager manager;
    public final RxDownloadInfo downloadInfo;

    public VinUpdateErrorHandler(VinVehicleUpdateManager manager, RxDownloadInfo downloadInfo) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public final boolean onError(Throwable e, String msg) {
        return manager.onDownloadError(downloadInfo, e, msg);
    }
}
