package com.jallalor.mds.sdk.analyse.vciload;

import com.jallalor.mds.obdproject.OBDResultActivity;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;

/**
 * Checks that the VCI with the given serial may scan the car type (see ActivePresenter).
 */
public class CarTypeChecker {
    private final OBDResultActivity activity;

    public CarTypeChecker(OBDResultActivity activity) {
        this.activity = activity;
    }

    public boolean check(String carTypeNum, String sn) {
        return ActivePresenter.checkRestriction(activity, activity.getSharedFileUtils(), sn);
    }
}
