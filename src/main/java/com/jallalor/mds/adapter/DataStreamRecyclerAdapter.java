/*
 * Binds DataStreamInfo rows into a RecyclerView through BaseRecyclerAdapter, which supplies the
 * row layout, the ViewHolder and mContext. Each row is one of three kinds chosen by string ID (a
 * group heading, a column header or a data row), and the ll_group and ll_child containers are
 * shown or hidden to match.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.adapter.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.List;

public class DataStreamRecyclerAdapter extends BaseRecyclerAdapter<DataStreamInfo,ViewHolder> {

    public DataStreamRecyclerAdapter(Context context, List<DataStreamInfo> items) {
        super(context, items, R.layout.recyclerview_obd_datastream_show);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, DataStreamInfo item, int position) {
        // Group rows show getStrGroup, not the caption, on a white background with the table part
        // hidden.
        if ("group".equals(item.getStrID())) {
            holder.getTextView(R.id.tvGroupName).setText(item.getStrGroup());
            holder.getView(R.id.ll_group).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_group).setBackgroundColor(Color.WHITE);
            holder.getView(R.id.ll_child).setVisibility(View.GONE);
        } else if ("title".equals(item.getStrID())) {
            holder.getTextView(R.id.tvIndex).setText(mContext.getResources().getString(R.string.str_header_serial_number));
            holder.getView(R.id.ll_group).setVisibility(View.GONE);
            holder.getView(R.id.ll_child).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tvName).setText(item.getStrCaption());
            holder.getTextView(R.id.tvValue).setText(item.getStrValue());
            holder.getTextView(R.id.tvUnit).setText(mContext.getResources().getString(R.string.str_header_value_unit));
            holder.getTextView(R.id.tvValueRange).setText(mContext.getResources().getString(R.string.str_header_value_range));
            holder.setBackgroundColor(mContext.getResources().getColor(R.color.main_background));
            holder.getTextView(R.id.tvValue).setBackgroundColor(mContext.getResources().getColor(R.color.main_background));
        } else {
            holder.getTextView(R.id.tvIndex).setText(item.getIntShowNum() + "");
            holder.getView(R.id.ll_group).setVisibility(View.GONE);
            holder.getView(R.id.ll_child).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tvName).setText(item.getStrCaption());
            holder.getTextView(R.id.tvValue).setText(item.getStrValue());
            holder.getTextView(R.id.tvUnit).setText(item.getStrUnit());
            // The range column joins min and max with a tilde, so 0 and 255 give "0~255".
            holder.getTextView(R.id.tvValueRange).setText(item.getStrMinValue() + "~" + item.getStrMaxValue());

            // Odd positions get the data stream background and even ones near-opaque white (alpha
            // 250 of 255); the parity counts every adapter position, heading and header rows
            // included.
            if (position % 2 != 0) {
                holder.setBackgroundColor(mContext.getResources().getColor(R.color.data_stream_background));
            } else {
                holder.setBackgroundColor(Color.argb(250, 255, 255, 255));
            }
        }
    }
}
