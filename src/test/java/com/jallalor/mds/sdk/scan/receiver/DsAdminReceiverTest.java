/*
 * Marks the receiver's component as an active admin in Robolectric's DevicePolicyManager shadow,
 * sends the enabled broadcast and checks that the keyguard is then locked. It then removes the
 * admin and sends the disabled broadcast. That last step asserts nothing, so the test passes as
 * long as onReceive returns without throwing.
 */
package com.jallalor.mds.sdk.scan.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device-admin receiver: enabled, it locks the screen through ScreenLocker; disabled, it goes
 * on with the admin gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DsAdminReceiverTest {

    @Test
    public void enablingLocksTheScreenAndDisablingGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = new ComponentName(app, DsAdminReceiver.class);
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        shadowOf(policy).setActiveAdmin(admin);

        new DsAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());

        // The admin is removed before the disabled broadcast, matching the state the system would
        // be in at that point.
        policy.removeActiveAdmin(admin);
        new DsAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
    }
}
