/*
 * Builds folders under the shared external storage root.
 */
package com.jallalor.mds.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {

    /**
     * The folder name under type inside the shared external storage; made when missing.
     */
    public static File getExternalDir(Context context, String type, String name) {
        // Type "Download" and name "logs" give <external root>/Download/logs; the mkdirs result is
        // not checked, so the folder may still be missing.
        File dir = new File(new File(Environment.getExternalStorageDirectory(), type), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
