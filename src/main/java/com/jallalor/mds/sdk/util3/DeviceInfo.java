/*
 * Reads the device serial from Build and the Android id from the secure settings; the four
 * short-named aliases all return getSerialNumber.
 */
package com.jallalor.mds.sdk.util3;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

/**
 * Identity of the diagnosis tablet the app runs on: its serial number and Android id.
 */
public class DeviceInfo {

    @SuppressLint("HardwareIds")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getSn() {
        return getSerialNumber();
    }

    public static String getDiagnosisSn() {
        return getSerialNumber();
    }

    public static String getDeviceNum() {
        return getSerialNumber();
    }

    public static String getDeviceCode() {
        return getSerialNumber();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // The id is read through the activity held by AppContext, so a screen must have set it
        // first; before that, getContext() is null and this call throws.
        return Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
