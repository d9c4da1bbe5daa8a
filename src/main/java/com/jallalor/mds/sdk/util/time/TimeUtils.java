/*
 * Formats a time in the default locale and the default time zone.
 */
package com.jallalor.mds.sdk.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Formats milliseconds with pattern; a null pattern means "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis, String pattern) {
        if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // A new SimpleDateFormat is made per call because one instance is not thread-safe; in UTC,
        // 90000 ms with "mm:ss" gives "01:30".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
