/*
 * Pull-to-refresh container that only passes both standard view constructors on to
 * SmartRefreshLayout, so it can be used from code and from XML layouts.
 */
package com.jallalor.mds.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The pull-to-refresh container of the news and web screens; it adds nothing to SmartRefreshLayout.
 */
public class CurrencyRefreshLayout extends SmartRefreshLayout {

    public CurrencyRefreshLayout(Context context) {
        super(context);
    }

    public CurrencyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
