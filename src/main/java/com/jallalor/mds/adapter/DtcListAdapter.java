/*
 * Lists diagnostic trouble codes in a ListView: the first row is a bold column header and each
 * later row holds a code, its description and a details link. Descriptions are formatted by fault
 * type, with literal backslash-n sequences turned into line breaks and, after setShowStatus(true),
 * the trimmed status appended. The row at setSelectedPosition gets a highlight colour, and taps on
 * the third column go to the RepairClickListener with the row position. A fault code of
 * "PublicDtc" swaps the data columns for a footer block.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;

import java.util.List;

public class DtcListAdapter extends BaseAdapter {
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until setSelectedPosition is
     * called; getView only reads it, so a change shows once the list rebinds.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<Object> items;
    private LayoutInflater inflater;
    private RepairClickListener listener;
    private boolean showStatus = false;

    public DtcListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public interface RepairClickListener {
        void onRepairClick(int position);
    }

    public void setObserver(ItemObserver observer) {
    }

    public void setListener(RepairClickListener listener) {
        this.listener = listener;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public int getCount() {
        // A null items list counts as empty, so the list shows no rows.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_dtc, null);
        }
        // Every entry must be a Dtc because of this cast.
        Dtc item = (Dtc) items.get(position);
        TextView tv1 = (TextView) convertView.findViewById(R.id.tvCode);
        TextView tv2 = (TextView) convertView.findViewById(R.id.tvDsc);
        TextView tv3 = (TextView) convertView.findViewById(R.id.tvRepairGuide);

        // setFlags replaces all paint flags with just the underline, so anti-aliasing is turned
        // back on right after.
        tv3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv3.getPaint().setAntiAlias(true);

        // Header row: all three columns are bold, the description is centred, and setFlags(0) plus
        // invalidate removes the underline again so the repair-guide label draws plain.
        if (position == 0) {
            tv1.setText(item.getFaultCode());
            tv2.setText(item.getDescription());
            tv3.setText(R.string.str_dtc_repair_guide);

            tv1.getPaint().setFakeBoldText(true);
            tv2.getPaint().setFakeBoldText(true);
            tv3.getPaint().setFakeBoldText(true);

            tv2.setGravity(Gravity.CENTER);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.vehicle_list_color));
            tv3.getPaint().setFlags(0);
            tv3.invalidate();
            tv3.setTextColor(context.getResources().getColor(R.color.color_hint_login));

        } else {
            // Data rows reset bold and gravity because a recycled view may last have been the
            // header.
            tv3.setTextColor(context.getResources().getColor(R.color.jbt_color));
            tv1.getPaint().setFakeBoldText(false);
            tv2.getPaint().setFakeBoldText(false);
            tv3.getPaint().setFakeBoldText(false);

            tv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv1.setText(item.getFaultCode());

            //描述赋值
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                // Type 1 descriptions get a leading marker character, and the span over index 0 to
                // 1 colours only that first character with jbt_color.
                if (item.getType() == 1) {
                    String desc = "参 " + item.getDescription();
                    //字符串中的\n需手动转换为换行
                    desc = desc.replace("\\n", "\n");
                    // The status is trimmed and gets the "——" prefix only when not empty: "
                    // Active " becomes "——Active", while a blank status appends an empty string.
                    if (showStatus) {
                        String status = item.getStatus().trim();
                        if (!TextUtils.isEmpty(status)) {
                            status = "——" + status;
                        }
                        desc += status;
                    }

                    SpannableStringBuilder style = new SpannableStringBuilder(desc);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.jbt_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv2.setText(style);
                } else {
                    String str = item.getDescription();
                    //字符串中的\n需手动转换为换行
                    str = str.replace("\\n", "\n");
                    if(showStatus){
                        String status=item.getStatus().trim();
                        if(!TextUtils.isEmpty(status)){
                            status="——"+status;
                        }
                        str+=status;
                    }
                    tv2.setText(str);
                }
            } else {
                // With no description the undecided placeholder string is shown.
                tv2.setText(context.getString(R.string.str_info_undecided));
            }
            tv3.setText(R.string.str_dtc_Details);

            // Only the row matching selectedPosition uses assist_color; the else branch resets
            // recycled views that were highlighted before.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.assist_color));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.vehicle_list_color));
            }
        }
        // A new listener is set on every bind so the click reports this row's position; with no
        // RepairClickListener set the tap does nothing.
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRepairClick(position);
                }
            }
        });
        // "PublicDtc" rows show the footer in place of the data block; getFaultCode must not be
        // null here.
        if (item.getFaultCode().equals("PublicDtc")) {
            convertView.findViewById(R.id.dtcFooter).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.linear_data).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.dtcFooter).setVisibility(View.GONE);
            convertView.findViewById(R.id.linear_data).setVisibility(View.VISIBLE);

        }
        return convertView;
    }

    public interface ItemObserver {

    }
}
