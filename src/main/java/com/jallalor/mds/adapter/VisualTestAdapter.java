/*
 * Shows numbered test items, each with a switch whose state is kept in a position-to-Boolean map
 * shared with the caller. getCheckedStates returns that same map, so the caller sees the user's
 * choices.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.widget.CompoundButton;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;
import java.util.Map;

public class VisualTestAdapter extends BaseListAdapter<String> {

    private Map<Integer, Boolean> checkedStates;

    public VisualTestAdapter(Context context, List<String> mData, Map<Integer, Boolean> checkedStates) {
        super(context, mData, R.layout.visual_test_list_item_view);
        this.checkedStates = checkedStates;
    }


    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, String info, int position) {
        // Numbering starts at 1, so position 0 with "abc" shows "1、abc". checkedStates needs an
        // entry for each position, since a missing one throws when unboxed.
        holder.getTextView(R.id.tvTitle).setText((position + 1) + "、" + info);
        holder.getSwitch(R.id.swCheck).setChecked(checkedStates.get(position));
        holder.getSwitch(R.id.swCheck).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // setChecked above runs while the previous bind's listener is still attached, and
                // this guard keeps that change and any other non-touch change out of the map.
                if (!button.isPressed()) {
                    return;
                }
                checkedStates.put(position, checked);
            }
        });


    }
}
