/*
 * Wraps the runtime permission checks and requests, which exist only from API 23. On older
 * releases every permission counts as granted and requests do nothing. The remaining methods
 * forward location and settings calls to LocationUtils under other names, and one opens the system
 * location settings page.
 */
package com.jallalor.mds.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.jallalor.mds.sdk.location.LocationUtils;

import java.util.ArrayList;

public class PermissionUtils {

    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = context.checkSelfPermission(permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }

            // Returns the denied permissions as an array. It returns null, never an empty array,
            // when none are denied or the release is below API 23, so callers must check for null.
            if (deniedPermissions.size() > 0) {
                String[] permissionsArr = new String[deniedPermissions.size()];
                deniedPermissions.toArray(permissionsArr);

                return permissionsArr;
            }
        }

        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 23 permissions are granted at install time, so this always reports them as
            // granted.
            return true;
        }
    }


    public static void requestPermissions(Activity activity, String[] deniedPermissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(deniedPermissions, requestCode);
        }
    }

    // the location checks of LocationUtils, under the names the news screen uses
    public static boolean isLocationServiceEnabled(Context context) {
        return LocationUtils.isLocationEnabled(context);
    }

    public static int checkOp(Context context, int op, String opStr) {
        return LocationUtils.getOpsMode(context, op, opStr);
    }

    public static void openPermissionSettings(Context context) {
        LocationUtils.openAppDetails(context);
    }

    // opens the system page where location is switched on
    public static void openLocationService(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The new-task flag lets this start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
