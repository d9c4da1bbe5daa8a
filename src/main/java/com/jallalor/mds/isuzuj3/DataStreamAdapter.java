/*
 * Binds each data-stream entry to a five-column row of caption, value, unit, minimum and maximum
 * text from the item layout. Only the first row (position 0) is styled apart: all five columns
 * take the accent color and the caption is centered. Every later row uses the main text color with
 * a left-aligned caption, while the value, unit and bound columns are centered on every row.
 */
package com.jallalor.mds.isuzuj3;

import android.content.Context;
import android.view.Gravity;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

public class DataStreamAdapter extends BaseListAdapter<DataStreamInfo> {
    public DataStreamAdapter(Context context, List<DataStreamInfo> beans) {
        super(context, beans, R.layout.layout_isuzu_j3_datastream_item);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, DataStreamInfo bean, int position) {
        // Text is copied from the bean's getters unchanged, with no formatting, rounding or unit
        // conversion done here.
        holder.getTextView(R.id.tvCaption).setText(bean.getStrCaption());
        holder.getTextView(R.id.tvValue).setText(bean.getStrValue());
        holder.getTextView(R.id.tvUnit).setText(bean.getStrUnit());
        holder.getTextView(R.id.tvMinValue).setText(bean.getStrMinValue());
        holder.getTextView(R.id.tvMaxValue).setText(bean.getStrMaxValue());
        holder.getTextView(R.id.tvValue).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvUnit).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvMinValue).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvMaxValue).setGravity(Gravity.CENTER);
        // Both branches set the color of all five columns and the caption's gravity, so a holder
        // bound first to row 0 and later to another row, or the reverse, never keeps the other
        // row's styling.
        if (position == 0) {
            holder.getTextView(R.id.tvCaption).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvValue).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvUnit).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvMinValue).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvMaxValue).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvCaption).setGravity(Gravity.CENTER);
        } else {
            holder.getTextView(R.id.tvCaption).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvValue).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvUnit).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvMinValue).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvMaxValue).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvCaption).setGravity(Gravity.LEFT);
        }

    }
}
