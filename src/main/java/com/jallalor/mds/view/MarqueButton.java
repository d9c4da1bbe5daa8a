/*
 * Button that always reports itself as focused, so text set to marquee ellipsize keeps scrolling
 * even while another view holds the real focus.
 */
package com.jallalor.mds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class MarqueButton extends Button {

    public MarqueButton(Context context) {
        super(context);
    }

    public MarqueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
