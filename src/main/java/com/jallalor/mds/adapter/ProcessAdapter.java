/*
 * Draws a numbered sequence of steps from ProcessItem title and text pairs, hiding the connecting
 * line under the last step.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProcessAdapter extends BaseListAdapter<ProcessAdapter.ProcessItem> {

    public ProcessAdapter(Context context, List<ProcessItem> datas) {
        super(context, datas, R.layout.item_qd_process);
        List<String> crossings = new ArrayList<>();
    }

    @Override
    public void bindViewHolder(ViewHolder holder, ProcessItem item, int index) {
        if (item == null) {
            return;
        }
        // Numbers are 1-based, so index 0 shows "1".
        holder.getTextView(R.id.tvDot).setText((index + 1) + "");
        holder.getTextView(R.id.tvProcessTitle).setText(item.getTitle());
        holder.getTextView(R.id.tvProcessText).setText(item.getText());
        // With three items, rows 0 and 1 show the line and row 2 hides it; both branches set
        // visibility because rows are reused.
        if (index == mDatas.size() - 1){
            holder.getView(R.id.line_divider_view_solid).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line_divider_view_solid).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Title and text pair whose values are set once in the constructor and only read afterwards.
     */
    public static class ProcessItem {
        private String title;
        private String text;

        public ProcessItem(String title, String text) {
            this.title = title;
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
