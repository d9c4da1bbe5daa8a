/*
 * Picks the largest binary unit the size reaches, up to GB, and prints two decimals in US locale,
 * so the decimal point is always a dot.
 */
package com.jallalor.mds.sdk.util3;

import java.util.Locale;

/**
 * Byte counts as text: 512 gives "512B", 2048 gives "2.00KB", then MB and GB.
 */
public class FileSizeFormat {

    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // 1536 is 1.5 KB, printed as "1.50KB".
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        // Sizes from 1 GB up stay in GB, so 2 TB prints as "2048.00GB".
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    public static String formatSize(long size) {
        return format(size);
    }
}
