/*
 * onCreateViewHolder picks the layout for the view type, inflates it and wraps it in a ViewHolder
 * that reports to rowListener. onBindViewHolder hands bindViewHolder the item at that position. A
 * click reaches whichever listener is set when the click happens. The data list is the caller's
 * own: clearData and addData change it in place and notify, while refreshData only swaps the
 * reference.
 */
package com.jallalor.mds.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter over a list: rows are inflated from one layout, or from itemLayouts[viewType]
 * when a subclass returns view types, and subclasses fill them in bindViewHolder.
 */
public abstract class BaseRecyclerAdapter<T, VH extends ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Same listener under the adapter's name.
     */
    public interface OnItemEventListener extends com.jallalor.mds.sdk.recycler.listener.OnItemEventListener {
    }

    protected Context mContext;
    /**
     * The caller's list, not a copy; when it is null the adapter shows no rows.
     */
    protected List<T> mDatas;
    protected com.jallalor.mds.sdk.recycler.listener.OnItemEventListener mOnItemEventListener;
    /**
     * One entry means every row uses that layout; with more entries, the view type indexes the
     * array.
     */
    private int[] itemLayouts;

    /**
     * Rows are created before or after the listener is set, so they report through this one.
     */
    private final com.jallalor.mds.sdk.recycler.listener.OnItemEventListener rowListener =
            new com.jallalor.mds.sdk.recycler.listener.OnItemEventListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (mOnItemEventListener != null) {
                        mOnItemEventListener.onItemClick(view, position);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, int position) {
                    // Without a listener the long click is not consumed.
                    return mOnItemEventListener != null && mOnItemEventListener.onItemLongClick(view, position);
                }
            };

    public BaseRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        // A single layout becomes an array of length one, so onCreateViewHolder always takes index
        // 0.
        this(context, datas, new int[]{layoutId});
    }

    public BaseRecyclerAdapter(Context context, List<T> datas, int[] itemLayouts) {
        this.mContext = context;
        this.mDatas = datas;
        this.itemLayouts = itemLayouts;
    }

    public abstract void bindViewHolder(VH holder, T item, int position);

    public void setItemEventListener(com.jallalor.mds.sdk.recycler.listener.OnItemEventListener listener) {
        this.mOnItemEventListener = listener;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    /** Shows this list from now on; the caller notifies the change. */
    public void refreshData(List<T> datas) {
        // Does not notify, unlike clearData and addData; until the caller notifies, RecyclerView
        // keeps the old item count.
        this.mDatas = datas;
    }

    public void clearData() {
        // Clears the caller's list itself; fails if the list was null.
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(View view) {
        // Unchecked cast: a subclass whose VH is a subtype of ViewHolder must override this
        // method, or binding that holder fails with a ClassCastException.
        return (VH) new ViewHolder(view, rowListener);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With one layout, viewType is ignored. With several, viewType must be a valid index: for
        // itemLayouts {a, b}, types 0 and 1 work and 2 throws.
        int layoutId = itemLayouts.length > 1 ? itemLayouts[viewType] : itemLayouts[0];
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return onCreateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // a subclass may show more rows than items (an "add" cell): those rows bind a null item
        bindViewHolder(holder, mDatas != null && position < mDatas.size() ? mDatas.get(position) : null, position);
    }

    @Override
    public int getItemCount() {
        // Counts items only; a subclass that shows an extra cell raises this count, and that cell
        // then binds a null item.
        return mDatas == null ? 0 : mDatas.size();
    }
}
