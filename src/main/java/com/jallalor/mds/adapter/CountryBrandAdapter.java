/*
 * Binds country-and-brand entries into rows from the SDK base list adapter, showing each brand
 * name and a check image on the chosen row.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryAndBrandInfo;

import java.util.List;

public class CountryBrandAdapter extends BaseListAdapter<CountryAndBrandInfo> {

    /**
     * -1 means nothing is chosen; the setter refreshes the whole list so the old row loses its
     * check image.
     */
    private int selectedPosition = -1;

    public CountryBrandAdapter(Context context, List<CountryAndBrandInfo> items, int listItemId) {
        super(context, items, listItemId);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(ViewHolder holder, CountryAndBrandInfo item, int position) {
        // A null item leaves the row as it was last bound.
        if (item == null) return;

        ConstraintLayout modelScopeCl = (ConstraintLayout) holder.getView(R.id.model_or_scope_cl);
        //品牌名称
        TextView itemName = holder.getTextView(R.id.model_or_scope_tv);
        itemName.setText(item.getCnBrand());
        ImageView selectedIv = holder.getImageView(R.id.select_item_iv);

        // Both branches set visibility because row views are reused.
        if (getSelectedPosition() > -1 && position == selectedPosition) {
            //当前选中品牌
            selectedIv.setVisibility(View.VISIBLE);
        } else {
            selectedIv.setVisibility(View.GONE);
        }
    }
}
