/*
 * Adds fixed spacing around RecyclerView items, choosing the sides from the LinearLayoutManager's
 * orientation on each offset query; it draws nothing itself.
 */
package com.jallalor.mds.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    private int getOrientation(RecyclerView parent) {
        // GridLayoutManager extends LinearLayoutManager and passes this check; any other layout
        // manager makes getItemOffsets throw.
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int or = getOrientation(parent);
        // With spacing 8, a vertical list gives each item 16 below and 8 on each side, while a
        // horizontal list gives it only 8 on the left.
        if (or == RecyclerView.VERTICAL) {
            outRect.bottom = spacing * 2;
            outRect.left = spacing;
            outRect.right = spacing;
        } else if (or == RecyclerView.HORIZONTAL) {
            outRect.left = spacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
