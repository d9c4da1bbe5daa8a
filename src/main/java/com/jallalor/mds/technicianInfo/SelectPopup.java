/*
 * Popup holding a single ListView of options. The click listener passed to the constructor
 * receives every tap. setData fills the list and can mark the option equal to the current value.
 */
package com.jallalor.mds.technicianInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Popup list of options. A tap is passed to the caller's listener, which also dismisses the popup.
 */
public class SelectPopup extends PopupWindow {

    private Context context;
    private ListView listView;

    public SelectPopup(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * When markCurrent is true, the option equal to current is shown checked.
     */
    public void setData(List<String> options, String current, Boolean markCurrent) {
        // A null markCurrent counts as false.
        boolean mark = markCurrent != null && markCurrent;
        int layout = mark ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        // Without marking, the plain one-line row layout and no choice mode are used, so no check
        // marks appear.
        listView.setChoiceMode(mark ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<String>(context, layout, options));
        // indexOf is -1 when current is not among the options, and then nothing is checked.
        if (mark && current != null && options.indexOf(current) >= 0) {
            listView.setItemChecked(options.indexOf(current), true);
        }
    }
}
