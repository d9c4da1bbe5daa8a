package com.jallalor.mds.sdk.scan.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jallalor.mds.sdk.util.FileUriUtils;

import java.io.File;

/**
 * Functions of the scan device that go outside the app, such as installing a downloaded APK.
 */
public class DsSpecialFunctionManager {

    private static final DsSpecialFunctionManager INSTANCE = new DsSpecialFunctionManager();

    public static DsSpecialFunctionManager getInstance() {
        return INSTANCE;
    }

    /** Opens the system installer for the APK at apkPath; nothing when the file is missing. */
    public void apkInstall(Context context, String apkPath) {
        if (context == null || apkPath == null || !new File(apkPath).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUriUtils.getUriForFile(context, new File(apkPath))
                : Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
