/*
 * Pluggable Base64 encoder. DefaultEncoder uses Android's Base64 with NO_WRAP, so no line breaks
 * are inserted into long output.
 */
package com.jallalor.mds.sdk.file;

import android.util.Base64;

/**
 * Base64 text of a byte array, on one line (FileUtilsKt puts it into a data URI).
 */
public class Base64Codec {

    public interface Encoder {
        String encode(byte[] data);
    }

    public static class DefaultEncoder implements Encoder {
        @Override
        public String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }
}
