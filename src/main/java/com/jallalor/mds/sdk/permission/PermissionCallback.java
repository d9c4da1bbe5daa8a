/*
 * Supplies the permissions and request code to ask for, and receives the outcome.
 */
package com.jallalor.mds.sdk.permission;

public interface PermissionCallback {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
