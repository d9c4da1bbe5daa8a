/*
 * Shows maintenance periods as swipeable rows, each wrapped in a SlideView that can slide to
 * reveal a delete button. The adapter listens to every row's slides and shrinks the last opened
 * row when a different row slides. A position-to-boolean map controls each row's check icon and is
 * filled for every position at construction. setChecked, setAllChecked and setOnlyChecked do not
 * refresh the list, so callers must do that. Delete taps are passed by position to an optional
 * OnDeleteListener.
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
import com.jallalor.mds.sdk.model.MaintencePeriod;
import com.jallalor.mds.sdk.view.listview.SlideView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaintenanceTimeAdapter extends BaseListAdapter<MaintencePeriod, ListView> implements
        SlideView.OnSlideListener {
    private List<MaintencePeriod> periods;
    private int slideDistance;
    private SlideView openedSlideView;
    /**
     * Keys are list positions, not periods. getView unboxes the value for its position, so a
     * position with no entry throws a NullPointerException until one of the setters covers it.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    private OnDeleteListener deleteListener;

    public MaintenanceTimeAdapter(Context context, List<MaintencePeriod> periods, int slideDistance) {
        super(context, periods);
        this.periods = periods;
        this.slideDistance = slideDistance;
        setAllChecked(false);

    }

    @Override
    public void onSlide(View view, int destination) {
        // Any slide on a different row shrinks the one recorded as open, so two rows are not left
        // open together.
        if (openedSlideView != null && openedSlideView != view) {
            openedSlideView.shrink();
        }
        // Only destination 2 records the row as open; other destinations leave the record
        // unchanged.
        if (destination == 2)
            openedSlideView = (SlideView) view;
    }

    /**
     * Changes one position and returns the live map, so later changes show through the returned
     * reference.
     */
    public Map<Integer, Boolean> setChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
        return checkedStates;
    }


    public void setAllChecked(boolean checked) {
        for (int i = 0; i < periods.size(); i++) {
            checkedStates.put(i, checked);
        }
    }

    public SlideView getOpenedSlideView() {
        return openedSlideView;
    }

    /**
     * Example: with 3 periods, setOnlyChecked(1, true) leaves {0:false, 1:true, 2:false}, and
     * setOnlyChecked(1, false) clears all three.
     */
    public Map<Integer, Boolean> setOnlyChecked(int position, boolean checked) {
        for (int i = 0; i < periods.size(); i++) {
            if (i == position)
                checkedStates.put(i, checked);
            else
                checkedStates.put(i, false);
        }
        return checkedStates;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public class MaintenanceViewHolder {
        private ImageView chooseIcon;
        private TextView contentText;
        public RelativeLayout deleteButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MaintenanceViewHolder holder;
        // The recycled view is cast directly to SlideView, which holds because this adapter
        // returns only SlideViews.
        SlideView slideView = (SlideView) convertView;
        if (slideView == null) {
            holder = new MaintenanceViewHolder();
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_listview_maintaintime, null);
            // The position passed here is the one the row was first created for; a recycled row
            // keeps that value when later bound to other positions.
            slideView = new SlideView(context, slideDistance, position, R.layout.slide_view_merge, R.id.view_content);
            slideView.setContentView(itemView);
            holder.chooseIcon = (ImageView) slideView.findViewById(R.id.ivMTTChoose);
            holder.contentText = (TextView) slideView.findViewById(R.id.tvMTTContent);
            holder.deleteButton = (RelativeLayout) slideView.findViewById(R.id.rightDeleteButton);
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (MaintenanceViewHolder) slideView.getTag();
        }
        // Links the period to the row currently displaying it, replacing any earlier link made for
        // that period.
        periods.get(position).setSlideView(slideView);
        // Example: caption "Oil", 5000, "km", "/", 6 and "month" produce "Oil:5000km/6month".
        holder.contentText.setText(periods.get(position).getCaption() + ":" + periods.get(position).getValueFirst() + periods.get(position).getUnitFirst() + periods.get(position).getSplit() + periods.get(position).getValueSecond() + periods.get(position).getUnitSecond());
        if (checkedStates.get(position)) {
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.INVISIBLE);
        }
        // The position is stored on the button and read back on click, so a reused button reports
        // the row it currently shows; its listener is replaced on every bind.
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (deleteListener != null) {
                    deleteListener.onDelete(pos);
                }
            }
        });
        return slideView;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
