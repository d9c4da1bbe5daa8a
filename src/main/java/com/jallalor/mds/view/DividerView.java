/*
 * Draws one dashed line through the middle of the view: horizontally across the vertical center,
 * or vertically down the horizontal center. The constructor reads dash, gap, stroke width, color
 * and orientation from styled attributes once, into a single Paint. onDraw only picks the axis,
 * and setBgColor changes that Paint's color and redraws.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.jallalor.mds.hjgc.R;

public class DividerView extends View {
    private Paint paint;
    public static int horizontalOrientation;
    private int orientation;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index in the styleable array. The defaults are a 5 px dash, a 5
        // px gap, a 3 px stroke and opaque black.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);

        int dashLength;
        int emptyLength;
        int color;
        int dividerWidth;
        try {
            dashLength = ta.getDimensionPixelSize(0, 5);
            emptyLength = ta.getDimensionPixelSize(1, 5);
            dividerWidth = ta.getDimensionPixelSize(2, 3);
            color = ta.getColor(3, 0xFF000000);
            // An orientation equal to horizontalOrientation, or no attribute at all, gives the
            // horizontal line; any other value draws vertically.
            orientation = ta.getInt(4, horizontalOrientation);
        } finally {
            ta.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dividerWidth);

        // The intervals alternate drawn and blank lengths, so a 5/5 pattern repeats every 10 px
        // along the line.
        PathEffect effects = new DashPathEffect(new float[]{dashLength, emptyLength}, 0);
        paint.setPathEffect(effects);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == horizontalOrientation) {
            float y = getHeight() * 0.5f;

            canvas.drawLine(0, y, getWidth(), y, paint);
        } else {
            float x = getWidth() * 0.5f;

            canvas.drawLine(x, 0, x, getHeight(), paint);
        }

    }

    public void setBgColor(@NonNull int color) {
        paint.setColor(color);
        invalidate();
    }
}
