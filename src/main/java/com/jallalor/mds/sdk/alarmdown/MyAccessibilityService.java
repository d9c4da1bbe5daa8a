/*
 * Both callbacks are empty, so the service reacts to no accessibility event. state is a public
 * static field that is read and written from outside without any lock.
 */
package com.jallalor.mds.sdk.alarmdown;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service of the timed update. state is set to 2 when the update hands a new APK to
 * the installer.
 */
public class MyAccessibilityService extends AccessibilityService {
    public static int state;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
