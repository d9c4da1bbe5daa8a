/*
 * Presents scan results as an expandable list in which each group is a scanned system and its
 * children are the fault codes in that system's DTC list. Group rows show the system name and
 * state, and only the fault state gets red text and an expand arrow. Child rows show the code and
 * its description. Taps on a group's go-to link or on a code's repair-guide link are passed to the
 * ScanCallback2 given to the constructor.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.callback.ScanCallback2;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;

import java.util.List;

public class ScanResultAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    private List<ScanSystemInfo> groups;
    /**
     * When true, each description gets the code's trimmed status appended after a dash.
     */
    private boolean showStatus = false;
    /**
     * Receives link taps from both group and child rows.
     */
    private ScanCallback2 listener;

    public ScanResultAdapter(Context context, List<ScanSystemInfo> source, ScanCallback2 callBack) {
        this.context = context;
        this.groups = source;
        this.inflater = LayoutInflater.from(context);
        listener = callBack;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildrenCount reports 0 for a null DTC list, so this lookup is reached only for
        // groups that have a list.
        return groups.get(groupPosition).getDtcList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        final Dtc dtc = (Dtc) this.getChild(groupPosition, childPosition);
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.scan_list_item_dtc, null);
            childViewHolder.code = (TextView) convertView.findViewById(R.id.tvCode);
            childViewHolder.description = (TextView) convertView.findViewById(R.id.tvDsc);
            childViewHolder.repairGuide = (TextView) convertView.findViewById(R.id.tvRepairGuide);
            // The underline flag and anti-aliasing are set once per inflated view to make the text
            // look like a link.
            childViewHolder.repairGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            childViewHolder.repairGuide.getPaint().setAntiAlias(true);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        childViewHolder.code.setText(dtc.getFaultCode());
        // A null or empty description shows the undecided-info text instead.
        if (dtc.getDescription() != null && dtc.getDescription().length() > 0) {
            String descriptionString = null;
            // Codes of type 1 get the 参 prefix before their text.
            if (dtc.getType() == 1) {
                descriptionString = "参 " + dtc.getDescription();
            } else {
                descriptionString = dtc.getDescription();
            }
            // Turns literal backslash-n pairs into real line breaks, e.g. the four characters A,
            // backslash, n, B become A, a newline and B.
            descriptionString = descriptionString.replace("\\n", "\n");
            if (showStatus) {
                String status = dtc.getStatus();
                status = status.trim();
                // A status made only of spaces becomes empty and adds nothing; otherwise a status
                // of active produces text——active.
                if (!TextUtils.isEmpty(status)) {
                    status = "——" + status;
                }
                descriptionString = descriptionString + status;
            }
            childViewHolder.description.setText(descriptionString);
        } else {
            childViewHolder.description.setText(context.getString(R.string.str_info_undecided));
        }
        childViewHolder.repairGuide.setText(R.string.str_dtc_repair_guide_look_up);
        // The listener is replaced on every bind, so a recycled row reports the code it currently
        // shows.
        childViewHolder.repairGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDtcSelected(dtc);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A system without a DTC list counts as having no children.
        if(groups.get(groupPosition).getDtcList() == null){
            return 0;
        }
        return groups.get(groupPosition).getDtcList().size();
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
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ScanSystemInfo systemInfo = (ScanSystemInfo) this.getGroup(groupPosition);
        GroupViewHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_list_item_system, null);

            groupHolder = new GroupViewHolder();
            groupHolder.systemName = (TextView) convertView
                    .findViewById(R.id.tvSystemName);
            groupHolder.state = (TextView) convertView.findViewById(R.id.tvState);
            groupHolder.goTo = (TextView) convertView.findViewById(R.id.tvGoto);
            groupHolder.goTo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            groupHolder.goTo.getPaint().setAntiAlias(true);
            groupHolder.goTo.setTextColor(context.getResources().getColor(R.color.selectedbtn));

            groupHolder.expandIcon = (ImageView) convertView.findViewById(R.id.ivExpandIcon);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        if (systemInfo.getSystemName() != null) {
            groupHolder.systemName.setText(systemInfo.getSystemName());
        }

        // The state is classified by comparing it with the localized normal and fault strings; any
        // other text counts as a third state, shown in the selectedbtn colour with no arrow.
        String stateString = systemInfo.getEventState();
        if (stateString.equals(context.getString(R.string.str_scan_system_for_normal))) {
            groupHolder.state
                    .setTextColor(context.getResources().getColor(R.color.master_text_color));
            groupHolder.expandIcon.setVisibility(View.GONE);
        } else if (stateString.equals(context.getString(R.string.str_scan_system_for_fault))) {
            groupHolder.expandIcon.setVisibility(View.VISIBLE);
            // The arrow follows isExpanded: the hide image when the group is open, the show image
            // when it is closed.
            if (isExpanded) {
                groupHolder.expandIcon.setImageResource(R.drawable.explain_hide);
            } else {
                groupHolder.expandIcon.setImageResource(R.drawable.explain_show);
            }

            groupHolder.state
                    .setTextColor(context.getResources().getColor(R.color.red));
        } else {
            groupHolder.expandIcon.setVisibility(View.GONE);
            groupHolder.state.setTextColor(context.getResources().getColor(
                    R.color.selectedbtn));
        }
        groupHolder.state.setText(stateString);

        // Rebound each time so a reused group row reports its current system.
        groupHolder.goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSystemSelected(systemInfo);
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so code taps act only through the repair-guide link.
        return false;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class GroupViewHolder {
        private TextView systemName, state, goTo;
        private ImageView expandIcon;
    }

    private class ChildViewHolder {
        TextView code;
        TextView description;
        TextView repairGuide;
    }

}
