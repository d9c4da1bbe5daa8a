/*
 * Popup with a checkable list and a confirm button, built in code. initData sets the options and
 * checks those in the earlier comma-joined choice. The ListView keeps the check states in its
 * multiple-choice mode. confirm reads them back in list order, dismisses the popup and passes the
 * joined result with the popup's type to the StringPairCallback. initData must be called before
 * confirm can run, because confirm walks the options list it stores.
 */
package com.jallalor.mds.technicianInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jallalor.mds.callback.StringPairCallback;
import com.jallalor.mds.hjgc60.R;

import java.util.Arrays;
import java.util.List;

/**
 * Popup check list. Confirm joins the checked options with "," in list order and passes them to
 * the callback as the key, with the popup's type as the value.
 */
public class MultiChoicePopup extends PopupWindow {

    private Context context;
    private String type;
    private StringPairCallback callback;
    private ListView listView;
    private List<String> options;

    public MultiChoicePopup(Context context, String type, StringPairCallback callback) {
        super(context);
        this.context = context;
        this.type = type;
        this.callback = callback;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        listView = new ListView(context);
        // Multiple-choice mode makes the ListView track each row's check state, which
        // isItemChecked reads in confirm.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirmButton = new Button(context);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        layout.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and with a background drawable set, the popup takes key
        // input and is dismissed by a touch outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * current is the earlier choice in the same comma-joined form; its options start checked.
     */
    public void initData(List<String> options, String current) {
        this.options = options;
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, options));
        // With options [A, B, C] and current "A,C", rows A and C start checked. A null current
        // checks nothing.
        List<String> chosen = Arrays.asList(current == null ? new String[0] : current.split(","));
        for (int i = 0; i < options.size(); i++) {
            listView.setItemChecked(i, chosen.contains(options.get(i)));
        }
    }

    private void confirm() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            if (listView.isItemChecked(i)) {
                if (value.length() > 0) {
                    value.append(",");
                }
                value.append(options.get(i));
            }
        }
        // The popup is dismissed before the callback runs.
        dismiss();
        // Nothing checked passes "" as the key.
        callback.onKeyValue(value.toString(), type);
    }
}
