/*
 * Static wrappers that pass each tag and message unchanged to Logger's d and log methods.
 */
package com.jallalor.mds.sdk.common.util.log;

import com.jallalor.mds.sdk.helper.log.android.Logger;

/**
 * Short log calls; they go to Logger.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
