/*
 * Device-admin receiver that hands the policy manager and admin component to the ScreenLocker
 * singleton on every broadcast, then locks the screen whenever the admin is enabled or disabled.
 */
package com.jallalor.mds.sdk.scan.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallalor.mds.sdk.util.ScreenLocker;

public class DsAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before super.onReceive, which dispatches to onEnabled and onDisabled, so the locker
        // is already initialised when lockScreen is called.
        ScreenLocker.getInstance().init(getManager(context), getWho(context));
        super.onReceive(context, intent);
    }
    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        ScreenLocker.getInstance().lockScreen();
    }
    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        ScreenLocker.getInstance().lockScreen();
    }
}
