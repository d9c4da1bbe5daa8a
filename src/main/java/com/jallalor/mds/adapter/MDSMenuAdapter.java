/*
 * Renders MDSMenu entries, read from the base class's items list, as rows with an icon and a
 * caption. Each row is inflated once and its views are cached in a holder stored as the view's
 * tag. On every bind the icon's left padding is set to 20 pixels and the caption is filled in. A
 * null entry shows a fixed marker text, and an entry without a caption shows a string resource.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalor.mds.base.BaseListAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.xml.model.MDSMenu;

import java.util.List;

public class MDSMenuAdapter extends BaseListAdapter<MDSMenu, ListView> {
    private LayoutInflater inflater;
    /**
     * Kept so getView can resolve the fallback string resource.
     */
    private Context context2;
    public MDSMenuAdapter(Context context, List<MDSMenu> data) {
        super(context, data);
        this.context2 = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder = null;
        // 如果有就用Holder将其缓存起来,提高效率
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.outline, null);
            holder = new MenuViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tvFuncTionName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon1);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout1);
            convertView.setTag(holder);
        } else {
            // Recycled rows return the holder stored by setTag, so the views are only looked up
            // once per row.
            holder = (MenuViewHolder) convertView.getTag();
        }
        MDSMenu outLine = items.get(position);
        ImageView imgView=holder.iconView;
        // Only the horizontal padding changes: left becomes 20 pixels and right 0, while top and
        // bottom are read back and kept.
        imgView.setPadding(20,imgView.getPaddingTop(),0,holder.iconView.getPaddingBottom());
        if (outLine != null) {
            if (outLine.getCaption() != null) {
                holder.nameText.setText(outLine.getCaption());
            } else {
                // An entry whose caption is null falls back to the str_backup string instead of
                // showing an empty row.
                holder.nameText.setText(context2.getString(R.string.str_backup));
            }
        } else {
            holder.nameText.setText("=====");
        }
        return convertView;
    }

    class MenuViewHolder {
        ImageView iconView;
        TextView nameText;
    }
}
