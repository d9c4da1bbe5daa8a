/*
 * Adapts a list of AnCheGroupResult to an ExpandableListView, with each group's result items as
 * its children. Group rows show the group name. Child rows show the item name and a value text, on
 * alternating backgrounds. Row views are reused through view holders stored in each view's tag.
 * Group and child ids are simply their positions.
 */
package com.jallalor.mds.obdproject;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.obdproject.anche.AnCheGroupResult;
import com.jallalor.mds.sdk.obdproject.anche.AnCheResult;

import java.util.List;

/**
 * 检测结果的适配器，ExpandableListViewAdapter
 */
public class OBDResultAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context context = null;
    private List<AnCheGroupResult> groupResults;

    /**
     * The list is kept by reference, so later changes to it show only after the list view is told
     * the data changed.
     */
    public OBDResultAdapter(Context context, List<AnCheGroupResult> groupResults) {
        this.context = context;
        this.groupResults = groupResults;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group first, then the child inside its result items; an out-of-range
        // position throws from List.get.
        return groupResults.get(groupPosition).getResultItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position doubles as the id, although hasStableIds reports true.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        AnCheResult anCheResult = (AnCheResult) getChild(groupPosition, childPosition);
        // On first use the row is inflated without a parent and its holder is stored as the tag;
        // reused rows take the holder back from the tag.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.obd_detection_child_item, null);
            convertView.setTag(childViewHolder);
            childViewHolder.nameText = convertView.findViewById(R.id.tvName);
            childViewHolder.valueText = convertView.findViewById(R.id.tvValue);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Odd children get data_stream_background and even children an almost opaque white (alpha
        // 250). For example, child 3 gives 3 % 2 = 1, so it is coloured, while child 2 is white.
        if (childPosition % 2 != 0){
            convertView.setBackgroundColor(context.getResources()
                    .getColor(R.color.data_stream_background));
        } else {
            convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
        }
        childViewHolder.nameText.setText(anCheResult.getItemName());
        String status;
        // A literal backslash-n pair in the value becomes a real line break, so "A\nB" shows on
        // two lines. A non-empty status is appended directly with no separator; a null or empty
        // status is skipped.
        if(TextUtils.isEmpty(anCheResult.getStatus())){
            status = anCheResult.getItemValue().replace("\\n","\n");
        } else {
            status = anCheResult.getItemValue().replace("\\n","\n") + anCheResult.getStatus();
        }
        childViewHolder.valueText.setText(status);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children per group equal the size of that group's result item list.
        return groupResults.get(groupPosition).getResultItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupResults.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupResults.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.obd_detection_group_item, null);
            groupViewHolder.nameText = convertView.findViewById(R.id.tvName);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        AnCheGroupResult anCheGroupResult = groupResults.get(groupPosition);
        groupViewHolder.nameText.setText(anCheGroupResult.getGroupName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Reported true while ids are plain positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only and cannot be selected.
        return false;
    }

    /**
     * Holds the name and value views of a child row so that reused rows need no new lookups.
     */
    private class ChildViewHolder {
        TextView nameText;
        TextView valueText;
    }

    private class GroupViewHolder {
        TextView nameText;
    }
}
