/*
 * The same delegation for OBDResultActivity: check passes the activity and its store to
 * ActivePresenter.checkCarType. Results and toasts therefore match those of the vehicle screens
 * for the same serial and number.
 */
package com.jallalor.mds.sdk.analyse.vciload;

import com.jallalor.mds.obdproject.OBDResultActivity;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;

/**
 * Checks the car type number against the connected VCI's serial (see ActivePresenter).
 */
public class CarTypeChecker {
    private final OBDResultActivity activity;

    public CarTypeChecker(OBDResultActivity activity) {
        this.activity = activity;
    }

    public boolean check(String carTypeNum, String sn) {
        return ActivePresenter.checkCarType(activity, activity.getSharedFileUtils(), carTypeNum, sn);
    }
}
