/*
 * Keeps a synchronized, lazily created singleton that holds the DevicePolicyManager and admin
 * ComponentName passed to init. lockScreen locks the device at once, but only when that component
 * is an active device admin.
 */
package com.jallalor.mds.sdk.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

/**
 * 屏幕锁定工具类
 * 通过 DevicePolicyManager 实现系统级锁定
 */
public class ScreenLocker {
    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;

    private static ScreenLocker mudu;

    public static synchronized ScreenLocker getInstance() {
        if (mudu == null) {
            mudu = new ScreenLocker();
        }
        return mudu;
    }

    /** The policy manager and the admin component that the device-admin receiver hands in. */
    public void init(DevicePolicyManager policyManager, ComponentName adminComponent) {
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    private boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    public void lockScreen() {
        // init must have been called first, since isAdminActive uses policyManager.
        if (isAdminActive() && policyManager != null) {
            policyManager.lockNow();
        }
    }
}
