/*
 * Lazy singleton, created on the first getInstance call and returned unchanged after that; it
 * holds no state of its own.
 */
package com.jallalor.mds.sdk.vin.http;

import android.content.Context;

/**
 * Set up once when the VIN services start; RxHttp requests are then made through RxHttp itself.
 */
public class RxHttpRequest {

    private static RxHttpRequest sInstance;

    private RxHttpRequest() {
    }

    /**
     * Synchronized so that two first calls at the same moment still build only one instance.
     */
    public static synchronized RxHttpRequest getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RxHttpRequest();
        }
        return sInstance;
    }
}
