/*
 * Reads the activity's display size and sizes dialogs and popup windows as fractions of it. The
 * getters use Display.getSize from API 13 and the deprecated getWidth and getHeight below that.
 * Both sizing methods take width from the screen's shorter side and height from its longer side in
 * any orientation, so the result is the same after rotation.
 */
package com.jallalor.mds.sdk.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 设置对话框的大小
 */
public class ScreenUtils {
    private static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {
        if (getSdkInt() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            return outSize.x;
        } else {
            @SuppressWarnings("deprecation")
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            return width;
        }
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity activity) {
        if (getSdkInt() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            return outSize.y;
        } else {
            @SuppressWarnings("deprecation")
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            return height;
        }
    }

    /**
     * ctx must be an Activity, since it is cast for every screen query. Example: on a 1080x1920
     * portrait screen with weights 0.8 and 0.5 the dialog gets 864 by 960; rotated to 1920x1080 it
     * still gets 1080*0.8=864 and 1920*0.5=960. Decor padding is cleared so the content fills the
     * set size.
     */
    public static void sizeDialog(Dialog dlg, Context ctx, double xWeight, double yWeight) {
        Window win = dlg.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        if (ScreenUtils.getScreenHeight((Activity) ctx) >= ScreenUtils.getScreenWidth((Activity) ctx)) {
            lp.width = (int) (ScreenUtils.getScreenWidth((Activity) ctx) * xWeight);
            lp.height = (int) (ScreenUtils.getScreenHeight((Activity) ctx) * yWeight);
        } else {
            lp.width = (int) (ScreenUtils.getScreenHeight((Activity) ctx) * xWeight);
            lp.height = (int) (ScreenUtils.getScreenWidth((Activity) ctx) * yWeight);
        }
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
    }

    /**
     * Applies the same shorter-side and longer-side rule as sizeDialog through setWidth and
     * setHeight; gravity and position are left to whoever shows the popup.
     */
    public static void sizePopupWindow(PopupWindow popup, Context ctx, double xWeight, double yWeight) {
        int w = 0, h = 0;
        if (ScreenUtils.getScreenHeight((Activity) ctx) >= ScreenUtils.getScreenWidth((Activity) ctx)) {
            w = (int) (ScreenUtils.getScreenWidth((Activity) ctx) * xWeight);
            h = (int) (ScreenUtils.getScreenHeight((Activity) ctx) * yWeight);
        } else {
            w = (int) (ScreenUtils.getScreenHeight((Activity) ctx) * xWeight);
            h = (int) (ScreenUtils.getScreenWidth((Activity) ctx) * yWeight);
        }
        popup.setWidth(w);
        popup.setHeight(h);
    }
}
