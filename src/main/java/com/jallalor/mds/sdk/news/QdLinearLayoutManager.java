/*
 * Linear layout manager with vertical scrolling turned off. After each layout pass it records
 * every attached child's measured height by child index and hands the map to an optional listener.
 */
package com.jallalor.mds.sdk.news;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class QdLinearLayoutManager extends LinearLayoutManager {
    /**
     * Keyed by index among attached children, not adapter position; the same map is reused and
     * entries are only overwritten, never removed, so a shorter layout leaves older higher-index
     * entries in place.
     */
    private Map<Integer, Integer> heights = new HashMap<>();
    private HeightListener listener;

    public QdLinearLayoutManager(Context context) {
        super(context);
    }

    public void setHeightListener(HeightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = getChildAt(i);
            if (itemView != null) {
                heights.put(i, itemView.getMeasuredHeight());
            }
        }
        if (listener != null) {
            // 将计算的高度传递给监听器
            listener.onHeightsMeasured(heights);
        }
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false stops this manager from scrolling its RecyclerView vertically.
        return false; // 禁用滚动
    }

    public interface HeightListener {
        void onHeightsMeasured(Map<Integer, Integer> heights);
    }
}
