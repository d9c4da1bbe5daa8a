/*
 * Thin wrappers over android.util.Base64: encode turns bytes into their text form, and decode
 * turns encoded bytes back into raw bytes.
 */
package com.jallalor.mds.sdk.util;

import android.util.Base64;

/**
 * Base64 of the web service messages; flags are those of android.util.Base64.
 */
public class ByteCodec {

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(byte[] data, int flags) {
        return Base64.decode(data, flags);
    }
}
