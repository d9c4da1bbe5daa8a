/*
 * List adapter of names with a checkbox per row. The checked state is not kept in the rows but in
 * a static map from position to Boolean. Screens read and write that map and reload it with
 * setCheckedMap. getView copies the state into each row as it is drawn, so recycled rows show the
 * right check.
 */
package com.jallalor.mds.technicianInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Check list of names. The checked state of each position lives in a map shared through the
 * static getter and setter, which the screens update when a row is tapped.
 */
public class ServerKindAdapter extends BaseAdapter {

    /**
     * Static, so every instance and every screen sees the same map. Keys are row positions, not
     * names.
     */
    private static HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private ArrayList<String> items;
    private LayoutInflater inflater;

    public ServerKindAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // A new adapter starts with nothing checked until a screen restores its choice.
        checkedMap = new HashMap<>();
    }

    public static HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public static void setCheckedMap(HashMap<Integer, Boolean> map) {
        checkedMap = map;
    }

    @Override
    public int getCount() {
        // A null item list shows as an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerKindViewHolder holder;
        // A new row gets a holder in its tag. A recycled row reuses the holder it already carries.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_server_kind, parent, false);
            holder = new ServerKindViewHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.server_kind_text);
            holder.itemCheck = (CheckBox) convertView.findViewById(R.id.server_kind_check);
            convertView.setTag(holder);
        } else {
            holder = (ServerKindViewHolder) convertView.getTag();
        }
        holder.itemText.setText(items.get(position));
        // A position with no entry is drawn unchecked.
        Boolean checked = checkedMap.get(position);
        holder.itemCheck.setChecked(checked != null && checked);
        return convertView;
    }

    /**
     * The holder is public so screens can reach a row's checkbox through the view's tag.
     */
    public static class ServerKindViewHolder {
        public TextView itemText;
        public CheckBox itemCheck;
    }
}
