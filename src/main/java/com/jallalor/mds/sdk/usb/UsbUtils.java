/*
 * Helpers for the USB screens: hex formatting of byte buffers for logs, screen-size lookup, and
 * dialog sizing from fractions of the screen.
 */
package com.jallalor.mds.sdk.usb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class UsbUtils {

    /**
     * 将字节数组转换为16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes, int len) {
        return bytesToHexRange(bytes, 0, len);
    }

    /**
     * 将字节数组转换为16进制字符串
     *
     * @param bytes    字节数组
     * @param startIdx 开始位置
     * @param endIdx   结束位置 (需要)
     * @return 16进制字符串
     */
    public static String bytesToHexRange(byte[] bytes, int startIdx, int endIdx) {
        StringBuilder sb = new StringBuilder("");
        // Returns an empty string for a null or empty array or an endIdx of 0 or less. The loop
        // also stops at the end of the array when endIdx is larger.
        if (bytes == null || bytes.length <= 0 || endIdx <= 0) {
            return "";
        }
        int i = startIdx;
        while (i < bytes.length && i < endIdx) {
            // The mask makes the byte unsigned. A byte of -1 becomes 255 and prints "FF", and 10
            // prints "A", which is padded to "0A". Each byte is followed by a space, so {0x0A,
            // 0xFF} gives "0A FF ".
            int data = bytes[i] & 0xFF;
            String strTmp = Integer.toHexString(data).toUpperCase();
            if (strTmp.length() < 2)
                sb.append(0);
            sb.append(strTmp);
            sb.append(' ');
            i++;
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {
        int screenWidth = 0;
        // Picks Display.getSize on newer API levels and the deprecated getWidth on older ones.
        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        } else {
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        }
        return screenWidth;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity activity) {
        int screenHeight = 0;
        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            screenHeight = point.y;
        } else {
            screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    //设置宽度和高度
    public static void setDialogSize(Dialog dialog, Context context, double percentageWidth,
                                     double percentageHeight) {

        Window dialogWindow = dialog.getWindow();
        View v = dialogWindow.getDecorView();
        // 设置Padding
        v.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wmlp = dialogWindow.getAttributes();
        // Throws ClassCastException unless context is an Activity.
        Activity activity = (Activity) context;
        // In landscape the fractions are applied to the swapped dimensions, so the dialog keeps
        // its portrait pixel size. For example, at 1080x1920 with .66 and .3 the dialog is 712 by
        // 576, and at 1920x1080 it is again 1080*.66 = 712 by 1920*.3 = 576.
        if (UsbUtils.getScreenHeight(activity) >= UsbUtils.getScreenWidth(activity)) {
            // 竖屏
            wmlp.width = (int) (UsbUtils.getScreenWidth(activity) * percentageWidth);
            wmlp.height = (int) (UsbUtils.getScreenHeight(activity) * percentageHeight);
        } else {
            // 横屏
            wmlp.width = (int) (UsbUtils.getScreenHeight(activity) * percentageWidth);
            wmlp.height = (int) (UsbUtils.getScreenWidth(activity) * percentageHeight);
        }
        dialogWindow.setAttributes(wmlp);
    }

    public static int getSdkVersion() {
        // Parses the SDK level from the string field Build.VERSION.SDK.
        return Integer.parseInt(Build.VERSION.SDK);

    }

}
