/*
 * Supplies a one-item section for a vlayout DelegateAdapter: it lays out under a
 * SingleLayoutHelper, reports exactly one item, and inflates the layout resource given to the
 * constructor for every holder, leaving binding to subclasses.
 */
package com.jallalor.mds.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;

/**
 * 基础适配器
 */

public abstract class SingleLayoutAdapter extends DelegateAdapter.Adapter<ViewHolder> {
    /**
     * Passed into each ViewHolder as it is created, so it must be assigned before holders are made
     * in order to reach them.
     */
    protected OnItemEventListener helper = null;

    private int layoutId;

    public SingleLayoutAdapter(int _layoutid) {
        this.layoutId = _layoutid;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    protected View inflateView(ViewGroup parent, @LayoutRes int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateView(parent, layoutId), helper);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
