/*
 * Shows toasts centered on the screen. Each variant first turns its input into text, either a
 * string resource looked up through the Context or a String.format result. It then passes that
 * text to showToastWithDuration, which alone builds and shows the Toast. Variants without a
 * duration argument use Toast.LENGTH_LONG.
 */
package com.jallalor.mds.sdk.util3;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐司工具
 */
public class ToastUtil {

    /**
     * 显示吐司
     * 
     * @param ctx
     * @param resId
     */
    public static void showToastRes(Context ctx, int resId) {
        // The resource is looked up before showToastWithDuration's null check, so ctx must be
        // non-null here and in showToastResWithDuration.
        showToastWithDuration(ctx, ctx.getResources().getText(resId), Toast.LENGTH_LONG);
    }

    /**
     * 显示吐司
     *
     * @param ctx
     * @param resId
     * @param duration
     */
    public static void showToastResWithDuration(Context ctx,
                                                int resId,
                                                int duration) {
        showToastWithDuration(ctx, ctx.getResources().getText(resId), duration);
    }

    /**
     * 显示吐司
     * 
     * @param ctx
     * @param text
     */
    public static void showToastText(Context ctx, CharSequence text) {
        showToastWithDuration(ctx, text, Toast.LENGTH_LONG);
    }

    /**
     * 显示吐司
     * 
     * @param ctx
     * @param text
     */
    public static void showToastWithDuration(Context ctx,
                                             CharSequence text,
                                             int duration) {
        // A null context shows nothing and throws nothing.
        if (null != ctx) {
            Toast toast = Toast.makeText(ctx, text, duration);
            // Zero offsets keep the toast exactly centered in place of the platform's default
            // position.
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();
        }
    }

    /**
     * 显示吐司
     *
     * @param ctx
     * @param format
     * @param duration
     * @param args
     */
    public static void showFormattedToastWithDuration(Context ctx,
                                                      String format,
                                                      int duration,
                                                      Object... args) {
        // Formatting runs even when ctx is null, and a format that doesn't match its arguments
        // throws from String.format before any toast is built.
        showToastWithDuration(ctx, String.format(format, args), duration);
    }

    /**
     * 显示吐司
     *
     * @param ctx
     * @param format
     * @param args
     */
    public static void showFormattedToast(Context ctx,
                                          String format,
                                          Object... args) {
        showToastWithDuration(ctx, String.format(format, args),
                Toast.LENGTH_LONG);
    }
}
