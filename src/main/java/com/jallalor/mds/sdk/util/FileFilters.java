/*
 * Holds a FileFilter for regular files ending in ".bin", with case ignored, so "FW.BIN" passes and
 * folders never do.
 */
package com.jallalor.mds.sdk.util;

import java.io.File;
import java.io.FileFilter;

public class FileFilters {

    /**
     * Files whose name ends in ".bin".
     */
    public static class BinFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().toLowerCase().endsWith(".bin");
        }
    }
}
