/*
 * Reads a UTF-8 text file into a list of whole lines, and holds three public static fields for
 * other code to share.
 */
package com.jallalor.mds.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the lines of the vehicle csv files, and holds the title levels of the menu being shown.
 */
public class FileLineReader {

    public static Map<Integer, String> indexedCache = new HashMap<>();
    public static Map<Integer, String> mapLeader = new HashMap<>();
    public static String fileName = "config.txt";

    /**
     * Every line of the file, in order; an unreadable file gives the lines read so far.
     */
    public static List<String> readLinesAsCsv(File file) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            // Lines are not split at commas; readLine drops each \n or \r\n ending, and an empty
            // file gives an empty list.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A missing file also lands here, as FileNotFoundException, and the result is an empty
            // list.
            e.printStackTrace();
        }
        return lines;
    }
}
