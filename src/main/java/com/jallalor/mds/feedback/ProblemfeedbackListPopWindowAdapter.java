/*
 * getView reuses a recycled row when it is given one and otherwise inflates the platform's
 * one-line list item. It then writes the type at that position into the row's text1 view. context
 * and items come from BaseListAdapter.
 */
package com.jallalor.mds.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.base.BaseListAdapter;

import java.util.List;

/**
 * One text row per problem type in the feedback popup list.
 */
public class ProblemfeedbackListPopWindowAdapter extends BaseListAdapter<String, ListView> {

    public ProblemfeedbackListPopWindowAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row to itself.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position));
        return convertView;
    }
}
