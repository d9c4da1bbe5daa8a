/*
 * Shows each honor-wall entry from HonorWallData in the honor_item layout, putting the person's
 * real name in tvName and the entry text in tvContent.
 */
package com.jallalor.mds.honorwall;

import android.content.Context;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

public class HonorListAdapter extends BaseListAdapter<HonorWallData.DataBean> {

    public HonorListAdapter(Context context, List<HonorWallData.DataBean> data) {
        super(context, data, R.layout.honor_item);
    }

    @Override
    public void bindViewHolder(ViewHolder vh, HonorWallData.DataBean obj, int position) {
        vh.getTextView(R.id.tvName).setText(obj.getRealname());
        vh.getTextView(R.id.tvContent).setText(obj.getContent());
    }
}
