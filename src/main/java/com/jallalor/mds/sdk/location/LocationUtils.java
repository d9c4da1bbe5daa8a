/*
 * Answers whether location can be used, meaning the system providers are on and app ops allow this
 * app. It also opens the app's settings page when the user must change a permission.
 */
package com.jallalor.mds.sdk.location;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

/**
 * Checks around location: whether the system service is on and whether this app may use it.
 */
public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; false when the system returns no
        // location service.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The app-ops mode (AppOpsManager.MODE_*) of opStr for this app. op is the caller's numeric
     * code of the same operation; the public API checks by name, so it is not needed here.
     */
    public static int getOpsMode(Context context, int op, String opStr) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode such as MODE_ALLOWED or MODE_IGNORED, and gives
        // MODE_ERRORED instead of throwing a SecurityException.
        return appOps.checkOpNoThrow(opStr, Process.myUid(), context.getPackageName());
    }

    // opens the system page of this app, where its permissions are switched
    public static void openAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Needed because context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
