/*
 * Binds vehicle series names into rows, with a check image on the chosen row and alternating row
 * colours.
 */
package com.jallalor.mds.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.vin.bean.MatchVin.VehicleSeries;

public class VehicleSeriesAdapter extends BaseListAdapter<VehicleSeries> {

    /**
     * Starts at 0, so the first row shows the check image until another position is set; -1 clears
     * it.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(ViewHolder holder, VehicleSeries item, int position) {
        if (item == null) return;

        ConstraintLayout modelScopeCl = (ConstraintLayout) holder.getView(R.id.model_or_scope_cl);
        //车系名称
        TextView itemName = holder.getTextView(R.id.model_or_scope_tv);
        itemName.setText(item.getSeriesName());
        ImageView selectedIv = holder.getImageView(R.id.select_item_iv);
        // The check image is drawn only when the selection is non-negative and matches this row.
        if (getSelectedPosition() > -1 && position == selectedPosition) {
            //当前选中车系
            selectedIv.setVisibility(View.VISIBLE);
        } else {
            selectedIv.setVisibility(View.GONE);
        }
        applyRowBackground(position, modelScopeCl);
    }

    /**
     * Odd positions get the list background colour and even positions white, e.g. rows 0, 1 and 2
     * are white, coloured and white.
     */
    private void applyRowBackground(int position, ConstraintLayout layout){
        if ((position % 2) != 0) {
            // 奇数行背景
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.select_vehicle_country_list_bg));
        } else {
            // 偶数行背景
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Passes a null context, null items and layout id 0 to the base class.
     */
    protected VehicleSeriesAdapter() {
        super(null, null, 0);
    }

}
