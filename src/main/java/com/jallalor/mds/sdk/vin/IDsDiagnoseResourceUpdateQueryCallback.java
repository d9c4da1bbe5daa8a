/*
 * Two outcomes of the resource query: the VehicleData list returned, or the Throwable that stopped
 * it.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.util.List;

/**
 * Answer of the diagnosis resource update query.
 */
public interface IDsDiagnoseResourceUpdateQueryCallback {

    void resourceUpdateInfo(List<VehicleData> vehicleDataList);

    void checkResourceUpdateFailure(Throwable e);
}
