/*
 * Combines BaseView and LoadingView, adding hooks for hiding loading, showing connecting, and
 * Bluetooth turning off or on.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;

public interface ConnectionView extends BaseView, LoadingView {
    void hideLoading();

    void showConnecting();

    void onBluetoothOff();

    void onBluetoothOn();
}
