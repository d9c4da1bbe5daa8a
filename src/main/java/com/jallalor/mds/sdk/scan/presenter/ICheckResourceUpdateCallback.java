/*
 * Receives the stages of a resource update check: its start, then the vehicle data list found, or
 * a need to log in again.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.util.List;

/**
 * Callbacks of the resource update check.
 */
public interface ICheckResourceUpdateCallback {

    void startCheckResourceUpdate();

    void checkResourceUpdateResult(List<VehicleData> list);

    void loginAgain();
}
