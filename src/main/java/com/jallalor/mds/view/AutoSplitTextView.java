/*
 * Adds nothing to AppCompatTextView: one constructor serves creation in code, and the other serves
 * inflation from a layout, which passes the attribute set.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView used by layouts under its own name.
 */
public class AutoSplitTextView extends AppCompatTextView {

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
