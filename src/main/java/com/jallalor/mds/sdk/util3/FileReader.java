/*
 * Reads and writes whole files as bytes or UTF-8 text. Every read ends in readBytes, and readText
 * only decodes its result. Every write ends in writeFile. Read paths are joined as plain strings
 * while write paths are joined by File, so the two take their folder argument differently.
 */
package com.jallalor.mds.sdk.util3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file reads and writes of dir + name (name may be "" when dir is the full path). Reads give
 * null when the file cannot be read; writes give false when it cannot be written.
 */
public class FileReader {

    public static byte[] readBytes(String dir, String name) {
        // This is a plain string join, so dir must end with a separator unless name is empty, as
        // in "/a/" + "b.txt".
        File file = new File(dir + name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // One read may return fewer bytes than asked, so this loops until the array is full or
            // the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readFile(String dir, String name) {
        return readBytes(dir, name);
    }

    public static String readText(String dir, String name) {
        byte[] data = readBytes(dir, name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Writes text into dir + name, making dir when missing.
     */
    public static boolean writeText(String text, String name, String dir) {
        return writeFile(text, name, dir);
    }

    public static boolean writeFile(String text, String name, String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; a folder that cannot be made shows up below as an
            // IOException, giving false.
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            // Only IOException is caught, so text must not be null. A file already at the path is
            // overwritten.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
