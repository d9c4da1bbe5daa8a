package com.jallalor.mds.sdk.analyse.presenter;

import com.jallalor.mds.activity.VehicleRightActivity;

public class ActivePresenter {

    public ActivePresenter(VehicleRightActivity arg0) {
    }

    public String checkActive() {  // GEN
        return null;
    }
}
