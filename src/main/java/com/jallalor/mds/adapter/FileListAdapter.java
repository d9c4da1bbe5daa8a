/*
 * Shows a plain list of file names, with each row reading the fileName key of one map.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * One map per file; only the fileName key is read here.
     */
    private List<HashMap<String, String>> items;

    public FileListAdapter(Context context, List<HashMap<String, String>> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces the list without refreshing, so call notifyDataSetChanged afterwards.
     */
    public void setItems(List<HashMap<String, String>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; the text is set on both paths.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_select_item, null);
        }

        TextView fileName = (TextView) convertView.findViewById(R.id.file_name);

        fileName.setText(items.get(position).get("fileName"));

        return convertView;
    }
}
