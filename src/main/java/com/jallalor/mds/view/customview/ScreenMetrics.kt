/*
 * Lazily cached screen sizes, read through appContext on first access and never refreshed after
 * that. realMetrics uses getRealMetrics on API 17 and up for the full display. metrics always uses
 * getMetrics, which may exclude system decorations.
 */
package com.jallalor.mds.view.customview

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

val realMetrics by lazy {
    val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    DisplayMetrics().apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(this)
        } else {
            windowManager.defaultDisplay.getMetrics(this)
        }
    }
}

val metrics by lazy {
    val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    DisplayMetrics().apply {
        windowManager.defaultDisplay.getMetrics(this)
    }
}
