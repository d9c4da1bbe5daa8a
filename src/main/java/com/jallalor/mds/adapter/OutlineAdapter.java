/*
 * Draws a flattened function tree as an indented ListView, one row per node with a caption and an
 * expand or collapse icon. Each node's level sets the left padding of both the icon and the
 * caption. The node's child and expanded flags pick the icon. Row views are reused through a
 * holder stored in the view tag.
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
import com.jallalor.mds.sdk.function.menu.FunctionTreeNode;

import java.util.List;

public class OutlineAdapter extends BaseListAdapter<FunctionTreeNode, ListView> {

    private LayoutInflater inflater;
    /**
     * Drawable for a collapsed node that has children; expandedIcon is used both for an expanded
     * parent and for a childless node at level 0.
     */
    private int collapsedIcon = R.drawable.explain_show;
    private int expandedIcon = R.drawable.explain_hide;

    public OutlineAdapter(Context context, List<FunctionTreeNode> mData) {
        super(context, mData);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FunctionTreeNode getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        OutlineViewHolder holder;
        if (view == null) {
            // A fresh row builds its holder here, and the tag is attached at the end of getView,
            // also on the null-node path, so that later reuse finds the holder.
            view = inflater.inflate(R.layout.outline, null);
            holder = new OutlineViewHolder();
            holder.captionText = view.findViewById(R.id.tvFuncTionName);
            holder.iconView = view.findViewById(R.id.icon1);
            RelativeLayout layout = view.findViewById(R.id.layout1);
        } else {
            holder = (OutlineViewHolder) view.getTag();
        }
        FunctionTreeNode node = items.get(position);

        // A null entry leaves the row's previous contents in place and returns early.
        if (null == node) {
            view.setTag(holder);
            return view;
        }

        int level = node.getLevel();
        // Important: In order to make the right itendation with level
        holder.iconView.setPadding(30 * level + 15, holder.iconView.getPaddingTop(), 0, holder.iconView.getPaddingBottom());
        holder.captionText.setText(node.getStrCaption());
        holder.captionText.setPadding(30 * level + 15, holder.captionText.getPaddingTop(), 0, holder.captionText.getPaddingBottom());

        if (node.isMhasChild() && !node.isExpanded()) {
            //If the node has children and its children are not expanded,set
            //the icon to collapsed
            holder.iconView.setImageResource(collapsedIcon);
            holder.iconView.setVisibility(View.VISIBLE);
        } else if (node.isMhasChild() && node.isExpanded()) {
            //If the node has children and its children are expanded,set the
            //icon to expanded
            holder.iconView.setImageResource(expandedIcon);
            holder.iconView.setVisibility(View.VISIBLE);
        } else if (!node.isMhasChild() && level == 0) {
            holder.iconView.setImageResource(expandedIcon);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            // Any other node is a childless node with a non-zero level. It hides the icon with
            // INVISIBLE, which keeps the icon's space, so its caption stays aligned with its
            // siblings.
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.captionText.setPadding(30 * level + 15, holder.captionText.getPaddingTop(), 0, holder.captionText.getPaddingBottom());
        }
        view.setTag(holder);
        return view;
    }

    class OutlineViewHolder {
        TextView captionText;
        ImageView iconView;
    }
}
