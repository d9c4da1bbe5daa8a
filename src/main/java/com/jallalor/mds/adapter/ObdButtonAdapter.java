/*
 * Shows vehicle menu entries as a single-choice list of buttons, with a tick image on the chosen
 * one. The choice is kept in a caller-supplied map from position to checked flag. A user press
 * clears every other entry and marks the pressed one, then redraws the list and reports the
 * position through the callback.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.jallalor.mds.callback.IntCallback;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;
import java.util.Map;

public class ObdButtonAdapter extends BaseListAdapter<VehicleMenu> {
    private IntCallback listener;
    private Map<Integer, Boolean> checkedStates;

    public ObdButtonAdapter(Context context, List<VehicleMenu> mData,
                            IntCallback listener, Map<Integer, Boolean> checkedStates) {
        super(context, mData, R.layout.obd_button_list_item_view);
        this.listener = listener;
        this.checkedStates = checkedStates;
    }

    /**
     * Changes not caused by a touch are ignored, so the setChecked calls made while binding
     * recycled rows never count as a selection. Only keys already in the map are updated: with
     * keys 0 to 3 and position 2, entries 0, 1 and 3 become false and 2 becomes true.
     */
    private void onItemChecked(int position, CompoundButton button, boolean checked) {
        if (!button.isPressed()) {
            return;
        }
        for (Map.Entry<Integer, Boolean> state : checkedStates.entrySet()) {
            if (state.getKey() == position) {
                checkedStates.put(state.getKey(), true);
            } else {
                checkedStates.put(state.getKey(), false);
            }
        }
        notifyDataSetChanged();
        listener.onStep(position);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, VehicleMenu entity, int position) {
        if (!entity.getCaption().isEmpty()) {
            holder.getButton(R.id.btOBD).setText(entity.getCaption());
            ViewGroup.LayoutParams layoutParams = holder.getButton(R.id.btOBD).getLayoutParams();
            holder.getButton(R.id.btOBD).setLayoutParams(layoutParams);
            // An entry for this position must exist in checkedStates, since the Boolean is unboxed
            // and a missing key throws NullPointerException.
            holder.getRadioButton(R.id.btOBD).setChecked(checkedStates.get(position));
            if (checkedStates.get(position)) {
                holder.getImageView(R.id.iv_yes).setVisibility(View.VISIBLE);
            } else {
                holder.getImageView(R.id.iv_yes).setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a reused view reports its current
            // position.
            holder.getRadioButton(R.id.btOBD).setOnCheckedChangeListener((button, checked) ->
                            onItemChecked(position, button, checked)
            );
        } else {
            //占位符
            holder.getButton(R.id.btOBD).setText("");
        }

    }
}
