/*
 * Shows each diagnostic trouble code as a code column and a description column, putting a fixed
 * placeholder text in place of a missing description. Row 0 gets the accent color with both
 * columns centered. Later rows use the main text color, keep the code centered and left-align the
 * description.
 */
package com.jallalor.mds.isuzuj3;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;

import java.util.List;

public class DtcAdapter extends BaseListAdapter<Dtc> {
    public DtcAdapter(Context context, List<Dtc> beans) {
        super(context, beans, R.layout.layout_isuzu_j3_dtc_item);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Dtc bean, int position) {
        holder.getTextView(R.id.tvCode).setText(bean.getFaultCode());
        // TextUtils.isEmpty counts both null and an empty string as missing, so either case shows
        // the placeholder instead of a blank cell.
        if (TextUtils.isEmpty(bean.getDescription())) {
            holder.getTextView(R.id.tvDsc).setText("未定义");
        } else {
            holder.getTextView(R.id.tvDsc).setText(bean.getDescription());
        }

        if (position == 0) {
            holder.getTextView(R.id.tvCode).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvDsc).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvCode).setGravity(Gravity.CENTER);
            holder.getTextView(R.id.tvDsc).setGravity(Gravity.CENTER);
        } else {
            holder.getTextView(R.id.tvCode).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvDsc).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvCode).setGravity(Gravity.CENTER);
            holder.getTextView(R.id.tvDsc).setGravity(Gravity.LEFT);
        }
    }
}
