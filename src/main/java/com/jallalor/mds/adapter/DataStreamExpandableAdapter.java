/*
 * Feeds an ExpandableListView from a list of GroupInfo, each holding a list of DataStreamInfo
 * children. Group header views are inflated but their content is hidden, so every visible row
 * comes from getChildView. That method draws one of three row kinds, chosen by the child's string
 * ID: a section heading, a column header or a data row. Child views are recycled through a
 * ChildViewHolder kept as the view's tag. The list view arrives through setExpandableListView,
 * which must be called before expandAll or updateChildText because both read that field and it
 * starts unset.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;

import java.util.List;

public class DataStreamExpandableAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Outer list of groups; each group's getListDataStream() supplies its children, and the group
     * and child positions passed to the adapter index straight into these two lists.
     */
    private List<GroupInfo> groups = null;
    private ExpandableListView expandableListView;

    public DataStreamExpandableAdapter(Context context, List<GroupInfo> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Expands groups 0 to getGroupCount()-1 in order; with an empty groups list the loop does
     * nothing. setExpandableListView must have been called first or expandableListView is null
     * here.
     */
    public void expandAll() {
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    public void setExpandableListView(ExpandableListView eListView) {
        expandableListView = eListView;
    }

    /**
     * Only a child index in 0..childCount-1 is handled; a negative or too-large index leaves
     * everything as it is. The row comes from getChildView with no recycled view, so it is freshly
     * inflated and bound from the model before the value column (text3) is written.
     */
    public void updateChildText(int group, int child, String data, String unite) {

        int childCount = getChildrenCount(group);

        if (child >= 0 && child < childCount) {
            //取出第一個可見的view的pos值
            int visiblePos = expandableListView.getFirstVisiblePosition();

            //利用自訂的邏輯來取出呼叫child所需要的View
            View view = getChildView(group, child, false, null, null);

            // The string ID decides the row kind; "group" rows carry only a heading, so they are
            // left out of the value update.
            String tag = ((DataStreamInfo) this.getChild(group, child)).getStrID();
            //如果view有存在
            if (view != null && !"group".equals(tag)) {
                //利用標籤值取得所需要修改的Layout元件
                TextView tv3 = (TextView) view.findViewById(R.id.text3);
                TextView tv4 = (TextView) view.findViewById(R.id.text5);
                String text3 = tv3.getText().toString();
                String text4 = tv4.getText().toString();
                if (text3 == null) {
                    tv3.setText("--");
                } else {
                    tv3.setText(data);
                }

                if (text4 == null) {
                    tv4.setText("--");
                } else {
                    tv4.setText(text4);
                }
            }
        }
        return;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // List.get throws IndexOutOfBoundsException for a position outside either list; callers in
        // this class cast the result to DataStreamInfo.
        return groups.get(groupPosition).getListDataStream().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are just the position within the group; the base class combines them with the
        // group ID, which is also a position.
        return childPosition;
    }

    /**
     * Holds a child row's views after its first inflate so recycled rows skip the findViewById
     * lookups; the two LinearLayouts switch a row between heading content and table content.
     */
    private class ChildViewHolder {
        TextView serialNumberView;
        TextView captionView;
        TextView valueView;
        TextView valueRangeView;
        TextView unitView;
        TextView maxValueView;
        TextView groupTitleView;
        View divider2;
        View divider3;
        View divider4;
        View divider5;
        LinearLayout groupLayout;
        LinearLayout childLayout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        final DataStreamInfo child = (DataStreamInfo) this.getChild(groupPosition, childPosition);
        // A null convertView means there is nothing to recycle: inflate the row layout, look up
        // its views once and store the holder in the tag for later binds.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.list_item_freedzeds, null);

            holder.serialNumberView = convertView.findViewById(R.id.text1);
            holder.captionView = convertView.findViewById(com.umeng.umcrash.R.id.text2);
            holder.valueView = convertView.findViewById(R.id.text3);
            holder.valueRangeView = convertView.findViewById(R.id.text4);
            holder.unitView = convertView.findViewById(R.id.text5);
            holder.maxValueView = convertView.findViewById(R.id.text6);
            holder.divider2 = convertView.findViewById(R.id.view2);
            holder.divider3 = convertView.findViewById(R.id.view3);
            holder.divider4 = convertView.findViewById(R.id.view4);
            holder.divider5 = convertView.findViewById(R.id.view5);
            holder.groupTitleView = (TextView) convertView.findViewById(R.id.childGroupText);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.childGroup);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.childChild);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Each branch sets the visibility of both layouts because a recycled view may last have
        // shown a different row kind; without that a heading could keep showing table columns or
        // the reverse.
        if ("group".equals(child.getStrID())) {
            holder.groupTitleView.setText(child.getStrCaption());
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.childLayout.setVisibility(View.GONE);
        } else if ("title".equals(child.getStrID())) {
            // Header row: the serial, range and unit columns take header strings while caption,
            // value and max value come from the item, and all six use the title colour, the y34
            // size and centred text.
            holder.groupLayout.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.VISIBLE);
            holder.divider2.setVisibility(View.VISIBLE);
            holder.divider3.setVisibility(View.VISIBLE);
            holder.divider4.setVisibility(View.VISIBLE);
            holder.divider5.setVisibility(View.VISIBLE);

            //字体大小
            holder.serialNumberView.setText(context.getResources().getString(R.string.str_header_serial_number));
            holder.serialNumberView.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.serialNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.y34));
            holder.serialNumberView.setGravity(Gravity.CENTER);

            holder.captionView.setText(child.getStrCaption());
            holder.captionView.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y34));
            holder.captionView.setGravity(Gravity.CENTER);

            holder.valueView.setText(child.getStrValue());
            holder.valueView.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y34));
            holder.valueView.setGravity(Gravity.CENTER);

            holder.valueRangeView.setText(context.getResources().getString(R.string.str_header_value_range));
            holder.valueRangeView.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.valueRangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y34));
            holder.valueRangeView.setGravity(Gravity.CENTER);

            holder.unitView.setText(context.getResources().getString(R.string.str_header_value_unit));
            holder.unitView.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y34));
            holder.unitView.setGravity(Gravity.CENTER);

            holder.maxValueView.setText(child.getStrMaxValue());
            holder.maxValueView.setTextColor(context.getResources().getColor(R.color.table_title_color));
            holder.maxValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.y34));
            holder.maxValueView.setGravity(Gravity.CENTER);

        } else {
            // Data row: smaller y30 text in the master colour, serial number from getIntShowNum,
            // an empty range column and a hidden max-value column.
            holder.groupLayout.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.VISIBLE);
        	
        	holder.divider2.setVisibility(View.VISIBLE);
            holder.divider3.setVisibility(View.VISIBLE);
            holder.divider4.setVisibility(View.VISIBLE);
            holder.divider5.setVisibility(View.VISIBLE);

            //字体大小
            holder.serialNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.y30));
            holder.captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y30));
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y30));
            holder.valueRangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y30));
            holder.unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y30));
            holder.maxValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.y30));
            //字体颜色
            holder.serialNumberView.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.captionView.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.valueRangeView.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.unitView.setTextColor(context.getResources().getColor(R.color.master_text_color));
            holder.maxValueView.setTextColor(context.getResources().getColor(R.color.master_text_color));


            // Concatenating with "" turns the int into text; passing a plain int to setText would
            // make it look up a string resource with that ID.
            holder.serialNumberView.setText(child.getIntShowNum() + "");
            holder.captionView.setText(child.getStrCaption());
            holder.valueView.setText(child.getStrValue());
            holder.valueRangeView.setText("");
            holder.unitView.setText(child.getStrUnit());
            holder.maxValueView.setText(child.getStrMaxValue());
            holder.maxValueView.setVisibility(View.GONE);
            holder.serialNumberView.setGravity(Gravity.CENTER);
            holder.captionView.setGravity(Gravity.LEFT);
            holder.valueView.setGravity(Gravity.CENTER);
            holder.valueRangeView.setGravity(Gravity.CENTER);
            holder.unitView.setGravity(Gravity.CENTER);
            holder.maxValueView.setGravity(Gravity.CENTER);
            
            // Fake bold is switched off on the paint of every column except maxValueView, which
            // this branch hides anyway.
            holder.serialNumberView.getPaint().setFakeBoldText(false);
            holder.captionView.getPaint().setFakeBoldText(false);
            holder.valueView.getPaint().setFakeBoldText(false);
            holder.valueRangeView.getPaint().setFakeBoldText(false);
            holder.unitView.getPaint().setFakeBoldText(false);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Size of the group's own data stream list; updateChildText uses it as the upper bound for
        // child indices.
        return groups.get(groupPosition).getListDataStream().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only forwards to the base class, which tells registered observers to rebind the rows.
        super.notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_item, null);
        }

        // The group block is hidden on every bind, so group rows show nothing of their own;
        // section names reach the screen through "group" children instead.
        RelativeLayout relativeLayoutGroup = (RelativeLayout) convertView.findViewById(R.id.group_item_id);
        relativeLayoutGroup.setVisibility(View.GONE);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child row can be selected or clicked through the list.
        return false;
    }

}
