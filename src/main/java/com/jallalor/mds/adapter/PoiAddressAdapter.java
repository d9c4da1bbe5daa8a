/*
 * Lists map search POIs as name and address rows and forwards a tap on a row to the
 * OnPoiSelectListener given at construction, passing the POI and its position.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

/**
 * 地址选择数据
 */
public class PoiAddressAdapter extends BaseListAdapter<PoiInfo> {

    private OnPoiSelectListener listener;

    public PoiAddressAdapter(Context context, List<PoiInfo> datas, OnPoiSelectListener poiSelectListener) {
        super(context, datas, R.layout.main_item_poi_address);
        this.listener = poiSelectListener;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, final PoiInfo poiInfo, final int position) {
        holder.getTextView(R.id.name_tv).setText(poiInfo.name);
        holder.getTextView(R.id.address_tv).setText(poiInfo.address);
        holder.getView(R.id.address_select_item_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps are then ignored.
                if (listener != null) {
                    listener.onPoiSelected(poiInfo, position);
                }
            }
        });
    }

    /**
     * Called once per tap with the tapped POI and its row index in the list.
     */
    public interface OnPoiSelectListener {
        void onPoiSelected(PoiInfo poiInfo, int indexSelected);
    }
}
