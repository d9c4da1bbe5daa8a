/*
 * Starts another installed app by package name through its launch intent, with optional text
 * passed along to it.
 */
package com.jallalor.mds.sdk.qd.app;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jallalor.mds.sdk.qd.util.QdAppUtils;

/**
 * Opens the companion app once it is installed or replaced.
 */
public class AppLauncher {

    public static final String targetPackage = QdAppUtils.QD_PACKAGE_NAME;

    /**
     * Starts the launcher screen of packageName; data, when given, goes along as the "data" extra.
     * Nothing happens when the package has no launcher screen.
     */
    public static void launch(Context context, String packageName, String data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // Null or empty data adds no extra, so the receiving app sees none rather than an empty
        // string.
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", data);
        }
        // Needed because context may be an Application or a Service, and starting an activity from
        // outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
