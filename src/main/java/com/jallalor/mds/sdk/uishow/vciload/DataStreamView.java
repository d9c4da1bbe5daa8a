/*
 * Asks ActivePresenter.checkRestriction with the fragment's context, its shared-file helper and
 * the serial of the currently connected Bluetooth VCI, and returns the answer unchanged.
 */
package com.jallalor.mds.sdk.uishow.vciload;

import com.jallalor.mds.obdproject.ObdResultFragment;
import com.jallalor.mds.sdk.analyse.presenter.ActivePresenter;
import com.jallalor.mds.sdk.ble.BluetoothConnector;

/**
 * Tells whether the connected VCI may be used now (see ActivePresenter).
 */
public class DataStreamView {
    private final ObdResultFragment fragment;

    public DataStreamView(ObdResultFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The serial is read again on every call, so a switch to another device affects the next
     * check.
     */
    public boolean isReady() {
        return ActivePresenter.checkRestriction(fragment.getContext(), fragment.getSharedFileUtils(), BluetoothConnector.getInstance().getConnectSn());
    }
}
