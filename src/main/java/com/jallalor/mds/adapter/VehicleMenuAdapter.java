/*
 * Lists vehicle menu captions in simple text rows, using the base adapter's items and context plus
 * a caption mode fixed at construction.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.base.BaseListAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

public class VehicleMenuAdapter extends BaseListAdapter<VehicleMenu, ListView> {
    /**
     * Passed to VehicleMenu.getCaption on each bind to pick which form of the caption is shown.
     */
    private boolean captionMode;

    public VehicleMenuAdapter(Context context, List<VehicleMenu> items, boolean captionMode) {
        super(context, items);
        this.captionMode = captionMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated once, and their views are cached in a holder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_listview_choosevehicle, null);
            holder = new ViewHolder();
            holder.contentLayout = convertView.findViewById(R.id.rlListContent);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvCBNameVehicle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null caption clears the text so a reused row does not keep the previous name.
        if (items.get(position).getCaption() != null) {
            holder.nameText.setText(items.get(position).getCaption(captionMode));
        } else {
            holder.nameText.setText("");
        }
        return convertView;
    }


    private class ViewHolder {
        private TextView nameText;
        private View contentLayout;
    }
}
