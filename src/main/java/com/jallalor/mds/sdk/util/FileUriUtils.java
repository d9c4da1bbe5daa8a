/*
 * Wraps FileProvider so a File becomes a content uri that other apps can open; FileProvider throws
 * IllegalArgumentException for a file outside its configured paths.
 */
package com.jallalor.mds.sdk.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    /**
     * A content uri of the app's file provider (authority: package name + ".provider", as the update dialogs use).
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
