/*
 * Shows a list of ECU information entries using one row layout, styled in one of three ways by the
 * entry's id. An id of "group" shows only a heading band. An id of "title" shows a centered
 * caption and information pair in the table-title color. Any other id shows a left-aligned pair in
 * the normal text color. The list is typed as plain Objects, but getView casts every element to
 * ECUInfo, so it must hold only ECUInfo items.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.ECUInfo;

import java.util.List;

public class EcuInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Entries to display, stored without copying; when null, getCount reports zero rows.
     */
    private List<Object> items;
    private Context context;

    public EcuInfoAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an entry when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder only groups the views looked up during this call and is never attached to the
        // row, so every bind repeats the lookups.
        EcuInfoViewHolder holder = new EcuInfoViewHolder();
        View view;
        // A recycled row may have been styled for another kind of entry, so each branch below sets
        // the visibility of both layouts again.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_ecu_information, null);
        } else {
            view = convertView;
        }

        ECUInfo ecuInfo = (ECUInfo) items.get(position);
        holder.groupLayout = (LinearLayout) view.findViewById(R.id.childGroup);
        holder.childLayout = (LinearLayout) view.findViewById(R.id.childChild);
        holder.groupText = (TextView) view.findViewById(R.id.childGroupText);
        holder.captionText = (TextView) view.findViewById(com.umeng.umcrash.R.id.text2);
        holder.informationText = (TextView) view.findViewById(R.id.text3);
        View view1 = view.findViewById(R.id.view1);

        // Caption and information are filled for every kind of entry; for a group row they stay
        // hidden because childLayout is gone.
        holder.captionText.setText(ecuInfo.getStrCaption());
        holder.informationText.setText(ecuInfo.getStrInformation());

        // getStrId must not return null here, or the equals call throws a NullPointerException.
        if (ecuInfo.getStrId().equals("group")) {
            holder.groupText.setText(ecuInfo.getStrCaption());
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.childLayout.setVisibility(View.GONE);
        } else if (ecuInfo.getStrId().equals("title")) {
            holder.groupLayout.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.VISIBLE);
            holder.captionText.setGravity(Gravity.CENTER);
            holder.captionText.setTextColor(context.getResources().getColor(R.color.table_title_color));
            // getDimension already converts the resource to pixels, so the size is applied as
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            holder.captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y34));
            holder.informationText.setGravity(Gravity.CENTER);
            holder.informationText.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.informationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y34));
            view1.setVisibility(View.VISIBLE);
        } else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            // Ordinary rows reset bold, color, size and gravity explicitly, so a recycled title
            // row does not leak its styling into them.
            holder.captionText.getPaint().setFakeBoldText(false);
            holder.informationText.getPaint().setFakeBoldText(false);
            holder.captionText.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y30));
            holder.informationText.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.informationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y30));
            holder.captionText.setGravity(Gravity.LEFT | Gravity.CENTER);
            holder.informationText.setGravity(Gravity.LEFT | Gravity.CENTER);
            if (position % 2 != 0) {
            }
        }
        return view;
    }

    private class EcuInfoViewHolder {
        LinearLayout groupLayout;
        LinearLayout childLayout;
        TextView groupText;
        TextView captionText;
        TextView informationText;

    }
}
