/*
 * Static pass-through that sends a tagged message to Logger.log, which writes it at debug level.
 */
package com.jallalor.mds.sdk.helper.base.log;

import com.jallalor.mds.sdk.helper.log.android.Logger;

/**
 * Log call of the diagnose log manager; it goes to Logger.
 */
public class LogHelper {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
