/*
 * Text view that shows a left and a top drawable at sizes given in XML rather than at the
 * drawables' own sizes. Reading the attributes fills in the drawables and sizes, and onMeasure
 * sets each drawable's bounds from them. onDraw then hands both drawables to setCompoundDrawables,
 * which uses those bounds, so measuring has to run before the drawables are applied.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jallalor.mds.hjgc.R;

public class ImageTextButton extends AppCompatTextView {
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private int leftWidth;
    private int leftHeight;
    private int topWidth;
    private int topHeight;

    public ImageTextButton(Context context) {
        // This constructor reads no attributes, so both drawables stay null until a setter
        // provides them.
        super(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are fetched by index in the styleable array, and each size defaults to 35 px.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
        leftDrawable = typedArray.getDrawable(1);
        topDrawable = typedArray.getDrawable(2);
        leftWidth = typedArray.getDimensionPixelOffset(5, 35);
        leftHeight = typedArray.getDimensionPixelOffset(0, 35);
        topWidth = typedArray.getDimensionPixelOffset(4, 35);
        topHeight = typedArray.getDimensionPixelOffset(3, 35);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setCompoundDrawables(leftDrawable, topDrawable, null, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftWidth, leftHeight);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topWidth, topHeight);
        }
    }

    /**
     * invalidate leads to onDraw, which passes the new drawable to setCompoundDrawables; its
     * bounds are set on the next measure.
     */
    public void setDrawableLeft(Drawable drawable) {
        leftDrawable = drawable;
        invalidate();
    }

    public void setDrawableTop(Drawable drawable) {
        topDrawable = drawable;
        invalidate();
    }
}
