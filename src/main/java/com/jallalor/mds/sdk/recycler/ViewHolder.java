/*
 * Caches the child views of a list row by id and forwards row clicks to an OnItemEventListener
 * with the row's position. The first getView call for an id runs findViewById and later calls use
 * the cache. The typed getters only narrow getView's generic result.
 */
package com.jallalor.mds.sdk.recycler;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.sdk.recycler.listener.OnItemEventListener;

import android.util.SparseArray;

/**
 * Row holder that caches the views it looks up by id. A click or long click on the row goes to the
 * listener with the row's adapter position.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache from view id to the view found under itemView; it is filled lazily by getView.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView, final OnItemEventListener listener) {
        super(itemView);
        // With a null listener no click handlers are set, so the row does not react to clicks
        // through this holder.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at construction, so it
                    // follows moves in the adapter; RecyclerView gives NO_POSITION (-1) if the row
                    // is no longer bound.
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value decides whether the long click is consumed.
                    return listener.onItemLongClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Looks up the cache first and falls back to findViewById. A missing id stores null, and a
     * stored null reads back like an absent key, so that lookup is repeated on every call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }

    public Button getButton(int id) {
        return getView(id);
    }

    public CheckBox getCheckBox(int id) {
        return getView(id);
    }

    public RadioButton getRadioButton(int id) {
        return getView(id);
    }

    public Switch getSwitch(int id) {
        return getView(id);
    }

    public void setBackgroundColor(int color) {
        itemView.setBackgroundColor(color);
    }
}
