/*
 * Single static helper; each call builds two fresh Calendar objects and keeps no shared state.
 */
package com.jallalor.mds.sdk.date.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * Whether both times fall on the same calendar day of the device's time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Year and day of year must both match, so day 1 of two different years compares false.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
