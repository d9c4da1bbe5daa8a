/*
 * Displays rows of an icon, a title and an info line, each row built from a map whose "img" key
 * holds a drawable resource id as an Integer and whose "title" and "info" keys hold Strings. Each
 * row is inflated only once. Its looked-up views are cached in a holder stored as the view's tag,
 * so recycled rows skip findViewById.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

import java.util.List;
import java.util.Map;

public class ExplorerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, Object>> items;

    public ExplorerAdapter(Context context, List<Map<String, Object>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null, since the constructor stores it without a check.
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExplorerViewHolder holder = null;
        if (convertView == null) {
            holder = new ExplorerViewHolder();
            convertView = inflater.inflate(
                    R.layout.activity_explorer_listview, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            holder.titleText = (TextView) convertView
                    .findViewById(com.umeng.umcrash.R.id.title);
            holder.infoText = (TextView) convertView.findViewById(com.umeng.umcrash.R.id.info);
            // Storing the holder as the tag is what lets the else branch recover it from a
            // recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ExplorerViewHolder) convertView.getTag();

        }

        // The "img" value is unboxed from Integer, so a missing key throws a NullPointerException
        // and a non-Integer value throws a ClassCastException.
        holder.icon.setBackgroundResource((Integer) items.get(position).get(
                "img"));
        holder.titleText.setText((String) items.get(position).get("title"));
        holder.infoText.setText((String) items.get(position).get("info"));

        return convertView;
    }

    public final class ExplorerViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView infoText;
    }
}
