/*
 * Shows a short Toast for a result code the server returned. handleRespond looks the code up in a
 * static table, built once when the class loads, and shows the matching string resource, or the
 * raw code when the table has no entry.
 */
package com.jallalor.mds.sdk.okhttp.request;

import android.content.Context;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the user about a result code the server answered instead of success: the message the code
 * stands for, or the code itself when it has none.
 */
public class HttpRespondCode {

    /** The IMS servlets' four-digit result codes and the APIs' five-digit ones, with their messages. */
    private static final Map<String, Integer> MESSAGES = new HashMap<>();

    static {
        // Keys are compared as exact strings, so leading zeros matter: "3" or "003" finds no entry
        // and shows the raw code.
        MESSAGES.put("0003", R.string.RESPONSE_PARAM_NULL);
        MESSAGES.put("0004", R.string.RESPONSE_CLIENT_UNEXIT);
        MESSAGES.put("0005", R.string.RESPONSE_USER_UNEXIST);
        MESSAGES.put("0006", R.string.RESPONSE_PWD_ERROR);
        MESSAGES.put("0007", R.string.RESPONSE_USER_EXIST);
        MESSAGES.put("0008", R.string.RESPONSE_USER_BAN);
        MESSAGES.put("0009", R.string.RESPONSE_CHECK_CODE_FAIL);
        MESSAGES.put("0010", R.string.RESPONSE_RETRY_MORE);
        MESSAGES.put("0011", R.string.RESPONSE_RETRY_THAN);
        MESSAGES.put("0012", R.string.RESPONSE_TIME_OUT);
        MESSAGES.put("0013", R.string.RESPONSE_EMAIL_NULL);
        MESSAGES.put("0014", R.string.RESPONSE_EMAIL_SEND_FAIL);
        MESSAGES.put("0015", R.string.RESPONSE_DEVICE_UNEXIST);
        MESSAGES.put("0016", R.string.RESPONSE_DEVICE_UNOUTPUT);
        MESSAGES.put("0017", R.string.RESPONSE_HAVE_DEVICE);
        MESSAGES.put("0018", R.string.RESPONSE_DEVICE_UNBIND);
        MESSAGES.put("0020", R.string.RESPONSE_DEVICE_NO_MASTERS);
        MESSAGES.put("0021", R.string.RESPONSE_VCI_ALREADY_DEFAULT);
        MESSAGES.put("0023", R.string.RESPONSE_NO_CONTENT);
        MESSAGES.put("0024", R.string.RESPONSE_NO_INFORMATION);
        MESSAGES.put("0025", R.string.RESPONSE_NO_RESULT);
        MESSAGES.put("0026", R.string.RESPONSE_NO_AUTHENTICATION);
        MESSAGES.put("0027", R.string.RESPONSE_POWER_NO);
        MESSAGES.put("0028", R.string.RESPONSE_REPEAT);
        MESSAGES.put("0029", R.string.RESPONSE_UNNEEDED);
        MESSAGES.put("0030", R.string.RESPONSE_IMG_ERROR);
        MESSAGES.put("0031", R.string.RESPONSE_ORDER_NOT_EXIST);
        MESSAGES.put("0032", R.string.RESPONSE_ORDER_STATE_ERROR);
        MESSAGES.put("0033", R.string.RESPONSE_SERVER_FAILED);
        // Several codes share one message: 24001 and 0027 both point at RESPONSE_POWER_NO, and
        // 24002 and 0012 at RESPONSE_TIME_OUT.
        MESSAGES.put("24001", R.string.RESPONSE_POWER_NO);
        MESSAGES.put("24002", R.string.RESPONSE_TIME_OUT);
        MESSAGES.put("24003", R.string.RESPONSE_NO_INFORMATION);
    }

    public static void handleRespond(Context context, String code) {
        // A null context makes the call a silent no-op, since both Toast and getString need one.
        if (context == null) {
            return;
        }
        Integer message = MESSAGES.get(code);
        // The values are resource ids, so getString resolves them through the context's resources.
        // An unknown code such as "0099" shows "result code: 0099". Toast needs a thread with a
        // Looper, normally the main thread.
        Toast.makeText(context, message == null ? "result code: " + code : context.getString(message),
                Toast.LENGTH_SHORT).show();
    }
}
