package com.jallalor.mds.sdk.okhttp.request;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user about a result code the server answered instead of success.
 */
public class HttpRespondCode {

    public static void handleRespond(Context context, String code) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, "result code: " + code, Toast.LENGTH_SHORT).show();
    }
}
