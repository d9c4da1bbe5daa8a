/*
 * Static wrappers over android.util.Log that map many method names onto a few log levels.
 */
package com.jallalor.mds.sdk.helper.log.android;

import android.util.Log;

/**
 * The one log helper of the app; every package that logs imports it. Each call goes to android.util.Log.
 */
public class Logger {

    /**
     * Tag used only by the one-argument log(String).
     */
    private static final String TAG = "Logger";

    /**
     * d, debug, log and logDebug all write at debug level. info, print and logInfo write at info
     * level. logWarning writes a warning and e writes an error.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
