/*
 * Parses the text with Long.parseLong before formatting, so null, blank or non-numeric input
 * throws NumberFormatException.
 */
package com.jallalor.mds.sdk.tools.time;

/**
 * Same formatting as util.time.TimeUtils, for milliseconds given as text.
 */
public class TimeUtils {

    public static String formatTime(String millis, String pattern) {
        return com.jallalor.mds.sdk.util.time.TimeUtils.formatTime(Long.parseLong(millis), pattern);
    }
}
