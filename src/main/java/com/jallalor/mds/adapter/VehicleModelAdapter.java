/*
 * Shows vehicle model names in rows and puts a generic label on blank entries.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

public class VehicleModelAdapter extends BaseListAdapter<String> {

    public VehicleModelAdapter(Context context, List<String> items, int listItemId) {
        super(context, items, listItemId);
    }
    @Override
    public void bindViewHolder(ViewHolder holder, String item, int position) {
        TextView itemName = (TextView) holder.getTextView(R.id.vehicle_model_name_tv);
        ConstraintLayout modelScopeCl = (ConstraintLayout) holder.getView(R.id.select_vehicle_model_cl);
        // Null or empty names show str_other_vehicle_model; for example, an empty string from the
        // data becomes that label.
        String modelString = TextUtils.isEmpty(item)? mContext.getString(R.string.str_other_vehicle_model) : item;
        itemName.setText(modelString);
    }

}
