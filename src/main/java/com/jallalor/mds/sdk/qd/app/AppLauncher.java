package com.jallalor.mds.sdk.qd.app;

import android.app.Activity;
import android.content.Intent;

import com.jallalor.mds.sdk.scan.manager.ProcessManager;

/**
 * Opens an installed app by its package name.
 */
public class AppLauncher {

    // The package HeartbeatService opens again once it has been installed or replaced: this app.
    public static String targetPackage = "com.jallalor.mds.hjgc60";

    public static void launch(Activity activity, String packageName, String param) {
        Intent intent = ProcessManager.getAppOpenIntentByPackageName(activity, packageName);
        if (intent != null) {
            intent.putExtra("param", param);
            activity.startActivity(intent);
        }
    }
}
