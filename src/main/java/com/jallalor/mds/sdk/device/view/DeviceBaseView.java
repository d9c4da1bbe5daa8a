/*
 * A shared base for device views, giving a re-login prompt and the hosting Activity.
 */
package com.jallalor.mds.sdk.device.view;

import android.app.Activity;

public interface DeviceBaseView {
    void loginAgain();

    Activity getActivity();
}
