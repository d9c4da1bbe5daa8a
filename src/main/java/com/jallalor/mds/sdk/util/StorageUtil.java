/*
 * Asks StatFs about the data directory's file system and returns the bytes left for use.
 */
package com.jallalor.mds.sdk.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    /**
     * Free bytes of the data partition.
     */
    public static long getDataPartitionAvailableBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
