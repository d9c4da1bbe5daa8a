/*
 * Forwards checkCarTypeNum to ActivePresenter.checkCarType together with the fragment's context
 * and shared-file helper. Unlike DataStreamView, the caller supplies the serial.
 */
package com.jallalor.mds.sdk.uishow.vciload;

import com.jallalor.mds.obdproject.ObdResultFragment;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;

/**
 * Checks the car type number against the connected VCI's serial (see ActivePresenter).
 */
public class VciLoader {
    private final ObdResultFragment fragment;

    public VciLoader(ObdResultFragment fragment) {
        this.fragment = fragment;
    }

    public boolean checkCarTypeNum(String carTypeNum, String sn) {
        return ActivePresenter.checkCarType(fragment.getContext(), fragment.getSharedFileUtils(), carTypeNum, sn);
    }
}
