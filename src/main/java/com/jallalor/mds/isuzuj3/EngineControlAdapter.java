/*
 * Fills an eight-column on-board test row from an engine-control record: monitor id, its
 * description, test id, unit id, current value, minimum, maximum and result. The three id fields
 * are objects that may be null and are unwrapped through getValue, with the monitor object's
 * getStrId feeding the description column. The other four values are taken from the record as
 * text. Row 0 alone takes the accent color and a centered description, like the first row of the
 * other diagnostic lists in this package.
 */
package com.jallalor.mds.isuzuj3;

import android.content.Context;
import android.view.Gravity;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;

import java.util.List;

public class EngineControlAdapter extends BaseListAdapter<EngineControlInfo> {
    public EngineControlAdapter(Context context, List<EngineControlInfo> beans) {
        super(context, beans, R.layout.layout_on_board_test_adapter);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, EngineControlInfo bean, int position) {
        // A missing monitor id clears both the id and the description column, since both come from
        // that one object; skipping the setText calls would leave text from a record the holder
        // showed before.
        if(bean.getMonitorId()!=null){
            holder.getTextView(R.id.tvMonitorId).setText(bean.getMonitorId().getValue());
            holder.getTextView(R.id.tvDesc).setText(bean.getMonitorId().getStrId());
        }else{
            holder.getTextView(R.id.tvMonitorId).setText("");
            holder.getTextView(R.id.tvDesc).setText("");
        }
        if(bean.getTestId()!=null){
            holder.getTextView(R.id.tvTestId).setText(bean.getTestId().getValue());
        }else{
            holder.getTextView(R.id.tvTestId).setText("");
        }
        if(bean.getUnitId()!=null){
            holder.getTextView(R.id.tvUnitId).setText(bean.getUnitId().getValue());
        }else{
            holder.getTextView(R.id.tvUnitId).setText("");
        }

        // These four values are shown as returned, with no null check or formatting, unlike the id
        // columns above.
        holder.getTextView(R.id.tvCurrent).setText(bean.getCurrent());
        holder.getTextView(R.id.tvMin).setText(bean.getMin());
        holder.getTextView(R.id.tvMax).setText(bean.getMax());
        holder.getTextView(R.id.tvResult).setText(bean.getResult());

        // Gravity for these seven columns is the same on every row, so it is set once outside the
        // row-0 check; only the description's alignment depends on position.
        holder.getTextView(R.id.tvMonitorId).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvTestId).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvUnitId).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvCurrent).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvMin).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvMax).setGravity(Gravity.CENTER);
        holder.getTextView(R.id.tvResult).setGravity(Gravity.CENTER);
        // Row 0 sets all eight colors plus the description gravity, and the else branch sets the
        // same properties, so switching a holder between the first row and a later one leaves no
        // stale styling.
        if (position == 0) {
            holder.getTextView(R.id.tvMonitorId).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvTestId).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvUnitId).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvCurrent).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvMin).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvMax).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvResult).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvDesc).setTextColor(mContext.getResources().getColor(R.color.jbt_color));
            holder.getTextView(R.id.tvDesc).setGravity(Gravity.CENTER);
        } else {
            holder.getTextView(R.id.tvMonitorId).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvTestId).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvUnitId).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvCurrent).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvMin).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvMax).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvResult).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvDesc).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
            holder.getTextView(R.id.tvDesc).setGravity(Gravity.LEFT);
        }
    }
}
