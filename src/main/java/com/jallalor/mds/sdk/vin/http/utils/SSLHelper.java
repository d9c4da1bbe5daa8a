/*
 * Returns a TLS SSLContext built on the default managers, or null after printing the stack trace
 * if setup fails, so callers must check for null.
 */
package com.jallalor.mds.sdk.vin.http.utils;

import android.content.Context;

import javax.net.ssl.SSLContext;

/**
 * A TLS context with the platform's trusted certificates; null when none can be made.
 */
public class SSLHelper {

    public static SSLContext getSslContext(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // All-null arguments select the default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
