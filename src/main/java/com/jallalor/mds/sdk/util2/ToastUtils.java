/*
 * Shows a toast centered on screen with no offset, with the given text and duration.
 */
package com.jallalor.mds.sdk.util2;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示 Toast
 */
public class ToastUtils {
    public static void showToast(Context ctx, CharSequence text, int duration) {
        Toast toast = Toast.makeText(ctx, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
