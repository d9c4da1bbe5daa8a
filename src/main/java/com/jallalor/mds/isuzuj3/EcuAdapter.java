/*
 * Binds each ECU record to a caption column and an information column. The first row is drawn in
 * the accent color with both columns centered, and every other row uses the main text color with
 * both columns left-aligned.
 */
package com.jallalor.mds.isuzuj3;

import android.content.Context;
import android.view.Gravity;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.model.ECUInfo;

import java.util.List;

public class EcuAdapter extends BaseListAdapter<ECUInfo> {
    public EcuAdapter(Context context, List<ECUInfo> beans) {
        super(context, beans, R.layout.layout_isuzu_j3_ecu_item);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ECUInfo bean, int position) {
        // Both texts come straight from the bean with no fallback text for a null or empty value.
        holder.getTextView(R.id.tvCaption).setText(bean.getStrCaption());
        holder.getTextView(R.id.tvInformation).setText(bean.getStrInformation());
        // Each branch sets color and gravity on both columns, so a holder moved between row 0 and
        // a later row is fully restyled either way.
        if (position == 0) {
            holder.getTextView(R.id.tvCaption).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvInformation).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvCaption).setGravity(Gravity.CENTER);
            holder.getTextView(R.id.tvInformation).setGravity(Gravity.CENTER);
        } else {
            holder.getTextView(R.id.tvCaption).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvInformation).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvCaption).setGravity(Gravity.LEFT);
            holder.getTextView(R.id.tvInformation).setGravity(Gravity.LEFT);
        }
    }
}
