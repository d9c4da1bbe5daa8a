/*
 * Lists scanned systems with name and event state. The first row is centered and the others
 * left-aligned, and a state equal to the fault string resource is shown in the fault color.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;

import java.util.List;

/**
 * 系统列表Adapter
 */
public class ScanSystemAdapter extends BaseListAdapter<ScanSystemInfo>{

    /**
     * Kept to read strings and colors while binding.
     */
    private Context context;
    public ScanSystemAdapter(Context context, List<ScanSystemInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ScanSystemInfo info, int position) {
        // Both branches set gravity because a recycled row may have been row 0.
        if (position == 0) {
            holder.getTextView(R.id.scan_system_name_Tv).setGravity(Gravity.CENTER);
        } else {
            holder.getTextView(R.id.scan_system_name_Tv).setGravity(Gravity.LEFT);
        }
        holder.getTextView(R.id.scan_system_name_Tv).setText(info.getSystemName());
        String scanEventState = info.getEventState();
        TextView eventTv = holder.getTextView(R.id.scan_event_state_Tv);
        // Compares with the localized string resource, so the match follows the current language;
        // a null state throws here. Other states get the master text color.
        if (scanEventState.equals(context.getString(R.string.str_scan_system_for_fault))) {
            eventTv.setTextColor(context.getResources().getColor(R.color.scan_system_fault_text_color));
        } else {
            eventTv.setTextColor(context.getResources().getColor(R.color.master_text_color));
        }
        eventTv.setText(scanEventState);
    }

}
