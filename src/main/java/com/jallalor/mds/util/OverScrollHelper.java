/*
 * Turns off the over-scroll edge effect on a view, calling setOverScrollMode only when
 * getSdkVersion reports 9 or higher.
 */
package com.jallalor.mds.util;

import android.view.View;

/**
 * 边缘拉伸辅助类
 */
public class OverScrollHelper {

    /**
     * 关闭边缘拉伸
     *
     * @param view
     */
    public static void applyOverScrollMode(View view) {
        if (CommonUtils.getSdkVersion() >= 9) {
            // 只在有该方法的版本，调用关闭overScroll方法
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }

}
