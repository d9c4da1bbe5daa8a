/*
 * Runs a runtime permission request for one activity. It takes the permission list and request
 * code from the callback, asks only for those not yet granted, and reports the outcome back
 * through the same callback. The activity must forward its permission result to
 * onRequestPermissionsResult, which matches the request code and reports success or failure. Both
 * request paths report success at once when nothing is denied.
 */
package com.jallalor.mds.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class PermissionRequester {

    private Activity activity;
    private PermissionCallback callback;

    public PermissionRequester(@NonNull Activity activity, @NonNull PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());
        // getDeniedPermissions returns null rather than an empty array when nothing is denied or
        // the release is below API 23, so a null result also counts as nothing to ask for.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtils.requestPermissions(activity, deniedPermissions, callback.getPermissionsRequestCode());
        } else {
            callback.requestPermissionsSuccess();
        }
    }

    public void requestPermissionsAgain(boolean allPermissionGranted) {
        if (allPermissionGranted) {
            callback.requestPermissionsSuccess();
        } else {
            String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                PermissionUtils.requestPermissions(activity, deniedPermissions, callback.getPermissionsRequestCode());
            } else {
                callback.requestPermissionsSuccess();
            }
        }
    }


    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {

        if (requestCode == callback.getPermissionsRequestCode()) {
            // Starts false for an empty result array, so receiving no results reports failure
            // rather than success.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                callback.requestPermissionsSuccess();
            } else {
                callback.requestPermissionsFail();
            }

            // True tells the caller that this request code belonged to this requester and has been
            // handled.
            return true;
        }
        return false;
    }

}
