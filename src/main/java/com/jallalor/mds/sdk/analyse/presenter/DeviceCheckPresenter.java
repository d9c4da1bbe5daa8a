/*
 * Instance wrapper: checkDevice passes the activity as the toast context, together with its store,
 * to ActivePresenter.checkCarType. That call runs the restriction check and then the car-type
 * check for the given serial.
 */
package com.jallalor.mds.sdk.analyse.presenter;

import com.jallalor.mds.activity.VehicleRightActivity;

/**
 * Checks that the VCI with the given serial may diagnose the chosen vehicle (see ActivePresenter).
 */
public class DeviceCheckPresenter {
    private final VehicleRightActivity activity;

    public DeviceCheckPresenter(VehicleRightActivity activity) {
        this.activity = activity;
    }

    public boolean checkDevice(String vehicleNum, String sn) {
        return ActivePresenter.checkCarType(activity, activity.getSharedFileUtils(), vehicleNum, sn);
    }
}
