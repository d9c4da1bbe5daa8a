/*
 * Shows each city of the top list as a single name label in the item_select_city_top layout,
 * skipping null beans; it has no header or selection logic of its own.
 */
package com.jallalor.mds.adapter;

import android.content.Context;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.qd.bean.CityBean;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

/**
 * Module:   CityTopAdapter.java
 */
public class CityTopAdapter extends BaseListAdapter<CityBean> {
    public CityTopAdapter(Context context, List<CityBean> datas) {
        super(context, datas, R.layout.item_select_city_top);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, CityBean cityTopBean, int position) {
        if (cityTopBean == null) {
            return;
        }
        holder.getTextView(R.id.tv_qd_select_city).setText(cityTopBean.getCityName());
    }
}
