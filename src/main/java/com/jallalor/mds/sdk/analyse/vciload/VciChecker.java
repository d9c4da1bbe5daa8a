/*
 * Instance wrapper for OBDResultActivity: check reads the serial from the Bluetooth connector at
 * call time and passes it, with the activity's store, to ActivePresenter.checkRestriction. No car
 * type is involved, and a VCI that is not connected is refused with a toast.
 */
package com.jallalor.mds.sdk.analyse.vciload;

import com.jallalor.mds.obdproject.OBDResultActivity;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;

/**
 * Checks that the connected VCI may still be used (see ActivePresenter).
 */
public class VciChecker {
    private final OBDResultActivity activity;

    public VciChecker(OBDResultActivity activity) {
        this.activity = activity;
    }

    public boolean check() {
        return ActivePresenter.checkRestriction(activity, activity.getSharedFileUtils(), BluetoothConnector.getInstance().getConnectSn());
    }
}
