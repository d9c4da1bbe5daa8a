/*
 * Renders a list of strings with an optional check box per row, whose ticks come from a
 * position-keyed map held in a static field. Because the map is static, all instances and any code
 * using getCheckedStates or setCheckedStates share one state. The first constructor replaces it
 * with a fresh all-false map; the second leaves it as it is.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

import java.util.HashMap;
import java.util.List;

public class DateListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Keys are row positions, not items, so removing or reordering items shifts which row a stored
     * tick belongs to.
     */
    private static HashMap<Integer,Boolean> checkedStates;//用来记录每个item的checkbox状态
    private List<String> items=null;
    private boolean showCheckBox=false;//是否显示checkbox

    public static HashMap<Integer,Boolean> getCheckedStates() {
        return checkedStates;
    }

    //初始化checkbox状态集合
    private void initCheckedStates() {
        // Every position starts unchecked. getView treats a missing entry or a missing map as
        // unchecked.
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i,false);
        }
    }

    public static void setCheckedStates(HashMap<Integer, Boolean> states) {
        checkedStates=states;
    }

    /**
     * Shows check boxes and resets the shared map; three items give {0=false, 1=false, 2=false}.
     */
    public DateListAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        checkedStates=new HashMap<Integer, Boolean>();
        showCheckBox=true;
        initCheckedStates();
    }

    /**
     * Touches neither the map nor its contents, so rows reflect whatever map a previous instance
     * or setCheckedStates left.
     */
    public DateListAdapter(Context context, List<String> list,boolean showCheckBox) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        this.showCheckBox=showCheckBox;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every row, so row data comes only from
        // the position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DateViewHolder holder ;
        if (convertView == null) {
            holder = new DateViewHolder ();
            convertView = inflater.inflate(R.layout.layout_date_list,null);
            holder.titleView = convertView.findViewById(R.id.tv_item);
            holder.checkBox = convertView.findViewById(R.id.cb_item);
            convertView.setTag(holder);
        } else {
            holder = (DateViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position));

        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Boolean.TRUE.equals turns a missing entry into unchecked, and visibility and tick
            // are set on every call because a recycled view keeps its old state.
            if (items.size()>0)
                holder.checkBox.setChecked(getCheckedStates() != null && Boolean.TRUE.equals(getCheckedStates().get(position)));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

   public class DateViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
    }
}
