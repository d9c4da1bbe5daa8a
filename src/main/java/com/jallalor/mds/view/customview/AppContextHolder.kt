/*
 * Process-wide Context; assign it before realMetrics or metrics is first read.
 */
@file:JvmName("AppContextHolder")

package com.jallalor.mds.view.customview

import android.content.Context

lateinit var appContext: Context
