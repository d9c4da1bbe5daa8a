/*
 * Reads the default display's size from an Activity and sizes a dialog's window as fractions of
 * that size. The width and height getters call Display.getSize from HONEYCOMB_MR2 upward and the
 * older width and height getters below it, choosing by getSdkVersion. setDialogSize builds on both
 * getters and casts its Context to Activity, so it needs an Activity.
 */
package com.jallalor.mds.sdk.util3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil
{


    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activity) {
        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point sizePoint = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(sizePoint);
            return sizePoint.x;
        } else {
            return activity.getWindowManager().getDefaultDisplay().getWidth();
        }

    }

    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity activity) {
        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point sizePoint = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(sizePoint);
            return sizePoint.y;
        } else {
            return activity.getWindowManager().getDefaultDisplay().getHeight();
        }
    }

    public static int getSdkVersion()
    {
        // Parses the string field Build.VERSION.SDK into the API level compared above.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        return sdkVersion;
    }

    /**
     * 设置弹窗显示的大小，宽度为总宽度的 widthScale
     *
     * @param dialog
     * @param context
     */
    public static void setDialogSize(Dialog dialog, Context context, double widthScale, double heightScale)
    {
        final Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0); // 必要不能少  --去掉dialog 四周空白
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        // Width scales the shorter side and height the longer. For example, a 1080x1920 portrait
        // screen with scales 0.8 and 0.5 gives 864 by 960. On a 1920x1080 landscape screen the
        // sides swap, giving the same 864 by 960. A square screen takes the first branch.
        if(getScreenHeight((Activity) context)>=getScreenWidth((Activity) context)) {
            lp.width = (int) (getScreenWidth((Activity) context) * widthScale);
            lp.height = (int) (getScreenHeight((Activity) context) * heightScale);
        }else
        {
            lp.width = (int) (getScreenHeight((Activity) context) * widthScale);
            lp.height = (int) (getScreenWidth((Activity) context) * heightScale);
        }
        // The changed size takes effect only once the updated parameters are set back on the
        // window.
        window.setAttributes(lp);

        window.setGravity(Gravity.CENTER);
    }
}
