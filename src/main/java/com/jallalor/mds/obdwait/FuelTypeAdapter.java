/*
 * Binds each fuel-type label to a button in a list row and reports a tap to an ItemSelectListener
 * as the label plus a one-based position id.
 */
package com.jallalor.mds.obdwait;

import android.content.Context;
import android.view.View;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

public class FuelTypeAdapter extends BaseListAdapter<String> {
    private ItemSelectListener listener;

    public FuelTypeAdapter(Context ctx, List<String> list, ItemSelectListener l) {
        super(ctx, list, R.layout.fuel_type_list_item_view);
        this.listener = l;
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, final String type, final int pos) {
        viewHolder.getButton(R.id.btWaitCheck).setText(type);
        viewHolder.getButton(R.id.btWaitCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is the 1-based position as a string, so the third row (pos 2) sends "3";
                // it is not the letter code that VehicleAdapter.fuelTypeName reads.
                listener.onItemSelected(type, "" + (pos + 1));
            }
        });
    }

}
