/*
 * Closes streams while ignoring any error, and deletes single files or whole folder trees.
 */
package com.jallalor.mds.sdk.okhttp.utils;

import java.io.Closeable;
import java.io.File;

/**
 * File and stream helpers of the download layer.
 */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** Deletes a file, or a folder with everything in it. Returns false when path is null or missing. */
    public static boolean delFileOrFolder(String path) {
        if (path == null) {
            return false;
        }
        return delFileOrFolder(new File(path));
    }

    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty folder. A child that cannot
        // be deleted leaves the folder in place, and the final delete then returns false.
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, which is treated like an empty folder.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileOrFolder(child);
                }
            }
        }
        return file.delete();
    }
}
