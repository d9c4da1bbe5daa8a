/*
 * Callback interface reporting the start, check result, progress, errors and finish of a
 * vehicle-library update.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;

public interface IOnVinVehicleUpdateListener {
    void onStart();

    void checkResult(VinLibInfo vehicleZipInfo);

    void onProgress(Progress progress);

    void onError(Progress progress, Throwable e);

    void onFinish();
}
