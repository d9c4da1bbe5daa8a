/*
 * Passes both the package name and the install check straight through to QdAppUtils, so any change
 * there applies here too.
 */
package com.jallalor.mds.sdk.qd.util;

import android.content.Context;

/**
 * The same check as QdAppUtils, under the name the download screen uses.
 */
public class AppInstallUtils {

    public static final String qdPackageName = QdAppUtils.QD_PACKAGE_NAME;

    public static boolean isAppInstalled(Context context, String packageName) {
        return QdAppUtils.isAppInstalled(context, packageName);
    }
}
