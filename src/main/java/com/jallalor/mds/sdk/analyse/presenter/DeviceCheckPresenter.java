package com.jallalor.mds.sdk.analyse.presenter;

import com.jallalor.mds.activity.VehicleRightActivity;

public class DeviceCheckPresenter {

    public DeviceCheckPresenter(VehicleRightActivity arg0) {
    }

    public String checkDevice(String arg0, String arg1) {  // GEN
        return null;
    }
}
