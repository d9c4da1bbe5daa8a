/*
 * Shows each vehicle model entry as a single text row holding its series value from the model
 * table; no other field of the entry is displayed, and every row is styled the same.
 */
package com.jallalor.mds.vinc;

import android.content.Context;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.vin.bean.VincVehicleModelTable;

import java.util.List;

public class VehicleModelAdapter extends BaseListAdapter<VincVehicleModelTable> {

    public VehicleModelAdapter(Context context, List<VincVehicleModelTable> list) {
        super(context, list, R.layout.vinc_select_vehicle_model_list_item);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, VincVehicleModelTable vincVehicleModelTable, int position) {
        holder.getTextView(R.id.tvVehicleModeName).setText(vincVehicleModelTable.getSeries());
    }
}
