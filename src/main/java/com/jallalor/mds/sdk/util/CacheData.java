/*
 * Holds a public static map keyed by Integer that any code can change, and passes csv reading
 * straight on to FileLineReader.readLinesAsCsv.
 */
package com.jallalor.mds.sdk.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title levels of the screen being shown, and the csv reading of FileLineReader.
 */
public class CacheData {

    public static Map<Integer, String> contextCache = new HashMap<>();

    public static List<String> readLinesAsCsv(File file) {
        return FileLineReader.readLinesAsCsv(file);
    }
}
