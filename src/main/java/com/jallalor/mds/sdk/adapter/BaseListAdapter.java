/*
 * Fixes the holder type to ViewHolder, so subclasses only implement bindViewHolder. One
 * constructor takes a single row layout and the other one layout per view type.
 */
package com.jallalor.mds.sdk.adapter;

import android.content.Context;

import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

/**
 * BaseRecyclerAdapter whose rows use the plain ViewHolder.
 */
public abstract class BaseListAdapter<T> extends BaseRecyclerAdapter<T, ViewHolder> {

    public BaseListAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public BaseListAdapter(Context context, List<T> datas, int[] itemLayouts) {
        super(context, datas, itemLayouts);
    }
}
