/*
 * Reads the installed version name through PackageManager, and restarts the app from its launcher
 * screen.
 */
package com.jallalor.mds.sdk.util3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Version of the installed app, and its restart after the settings were cleared.
 */
public class AppUtils {

    /**
     * versionName of the installed package; "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only when the app's own package is not found, and the caller then gets "".
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * Starts the launcher screen in a new task and closes this one.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the screens of the old task, so the
            // launcher screen starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // The current screen is finished even when no launch intent exists, in which case nothing
        // new starts.
        activity.finish();
    }

    public static void reset(Activity activity) {
        restartApp(activity);
    }
}
