/*
 * Sends tagged messages to the Android info log, but only while enabled is true.
 */
package com.jallalor.mds.sdk.tpms;

import android.os.Environment;
import android.util.Log;

/**
 * 调试日志控件
 */
public class DebugLog {

    /**
     * This is public and not final, so callers can switch logging off. The static block sets it to
     * true when the class loads.
     */
    public static boolean enabled;

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
        enabled = true;
    }

    public static void log(String tag, String msg) {
        if(!enabled) return;

        Log.i(tag, msg);

        writeToFile(msg);
    }

    private static void writeToFile(String msg) {

    }
}
