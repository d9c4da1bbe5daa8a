/*
 * Hands bitmap saving to FileUtils2, which writes the bitmap as a PNG.
 */
package com.jallalor.mds.sdk.util;

import android.graphics.Bitmap;

import java.io.File;

public class FileUtils {

    public static boolean saveBitmap(File file, Bitmap bitmap) {
        return FileUtils2.saveBitmap(file, bitmap);
    }
}
