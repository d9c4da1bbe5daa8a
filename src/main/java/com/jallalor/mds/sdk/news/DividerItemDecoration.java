/*
 * Draws a solid horizontal divider under every RecyclerView item. getItemOffsets reserves
 * dividerHeight pixels below each item, and onDraw paints a rectangle into that reserved strip
 * using the colour and height read from resources in the constructor.
 */
package com.jallalor.mds.sdk.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.sdk.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    private int dividerHeight;

    // 构造函数，初始化颜色和高度
    public DividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_count)); // 设置分割线颜色
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.x1); // 设置分割线高度
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 设置每个项的底部偏移，用于留出空间给分割线
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // getChildCount counts only attached children, so dividers are drawn for the rows
        // currently laid out, not the whole adapter.
        int itemCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // 绘制每个项的下方分割线
        for (int i = 0; i < itemCount; i++) {
            View child = parent.getChildAt(i);
            // The rectangle spans the parent's width inside its padding; for a child bottom of 200
            // and a divider height of 1 it covers y 200 to 201, exactly the gap getItemOffsets
            // left.
            c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, paint);
        }
    }
}
