/*
 * Builds one line describing the tablet from the platform's Build fields, read fresh on each call.
 */
package com.jallalor.mds.sdk.util3;

import android.content.Context;
import android.os.Build;

/**
 * Tablet description sent when the device registers: maker, model and Android version.
 */
public class DeviceInfoUtils {

    public static String getDeviceInfo(Context context, PreferenceStore store) {
        // Parts are joined with underscores, so maker M, model T1 and release 12 give "M_T1_12".
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }
}
