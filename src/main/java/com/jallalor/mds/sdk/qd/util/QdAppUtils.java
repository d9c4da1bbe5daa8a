/*
 * Answers whether a package is installed by asking the PackageManager for it and treating "not
 * found" as false.
 */
package com.jallalor.mds.sdk.qd.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the companion bidding app is installed.
 */
public class QdAppUtils {

    // package of the companion app (placeholder, the real one is not known here)
    public static final String QD_PACKAGE_NAME = "com.example.qd";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // With flags 0, getPackageInfo throws NameNotFoundException for a package that is not
            // installed, so reaching the return means it was found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
