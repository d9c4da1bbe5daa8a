/*
 * Popup that lists problem strings and forwards item taps to an optional ItemProblemPopWindow
 * listener. init inflates the layout, sizes and styles the window, and wires up the list.
 */
package com.jallalor.mds.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jallalor.mds.hjgc60.R;

import java.util.List;

public class ProblemfeedbackPopWindow extends PopupWindow {

    private Context mcontext;
    private List<String> data;
    private ItemProblemPopWindow itemProblemPopWindow;


    public ProblemfeedbackPopWindow(Context context, List<String> data) {
        this.mcontext = context;
        this.data = data;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.layout_problem_feedback_popwindow, null);
        setContentView(view);
        // setWidth and setHeight take pixels, so the popup is a fixed 300 by 300 pixels at every
        // screen density.
        setWidth(300);
        setHeight(300);
        // Being focusable and outside-touchable with a background set lets a tap outside the popup
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.problem_feedback_type_button_bg));
        ListView listView = (ListView) view.findViewById(R.id.problem_feedback_lv_popwindow);
        listView.setAdapter(new ProblemfeedbackListPopWindowAdapter(mcontext, data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it may be set after construction; with none
                // set, taps are ignored.
                if (itemProblemPopWindow != null) {
                    itemProblemPopWindow.ItemClick(view, position);
                }
            }
        });

    }


    public void setItemProblemPopWindowClick(ItemProblemPopWindow itemPopWindowClick) {
        this.itemProblemPopWindow = itemPopWindowClick;
    }

    public interface ItemProblemPopWindow {
        void ItemClick(View view, int position);
    }
}
