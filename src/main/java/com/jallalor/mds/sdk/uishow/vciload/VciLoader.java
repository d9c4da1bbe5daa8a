package com.jallalor.mds.sdk.uishow.vciload;

import com.jallalor.mds.obdproject.ObdResultFragment;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;

/**
 * Checks that the connected VCI may scan the car type (see ActivePresenter).
 */
public class VciLoader {
    private final ObdResultFragment fragment;

    public VciLoader(ObdResultFragment fragment) {
        this.fragment = fragment;
    }

    public boolean checkCarTypeNum(String carTypeNum, Object deviceInfo) {
        return ActivePresenter.checkRestriction(fragment.getContext(), fragment.getSharedFileUtils(), BluetoothConnector.getInstance().getConnectSn());
    }
}
