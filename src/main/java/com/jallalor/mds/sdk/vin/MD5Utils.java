/*
 * Hashes byte arrays or files with MD5 and writes the 16-byte digest as 32 hex digits through
 * toHex, which HmacMd5 also uses. Both path forms end in the File form, which streams the file
 * instead of loading it whole.
 */
package com.jallalor.mds.sdk.vin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex; null when a file cannot be read.
 */
public class MD5Utils {

    public static String getMd5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMd5Hex(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // Reads in 8 KB chunks, so memory use does not grow with the size of the file.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMd5Hex(String filePath) {
        // A null path gives null before any File is made.
        return filePath == null ? null : getMd5Hex(new File(filePath));
    }

    public static String getFileMd5Hex(String filePath) {
        return getMd5Hex(filePath);
    }

    static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // The mask and %02x keep every byte at two digits: (byte) 0x0A gives "0a", and (byte)
            // 0x80 gives "80" rather than "ffffff80".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
