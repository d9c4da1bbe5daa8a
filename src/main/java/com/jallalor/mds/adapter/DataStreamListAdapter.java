/*
 * Binds a flat list of DataStreamInfo rows to a ListView, with position 0 drawn as a header
 * carrying the value-range text and later rows as plain data rows. Values can also be written
 * straight into a row already on screen through updateItemText, which needs the ListView passed in
 * by setListView first.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

public class DataStreamListAdapter extends BaseAdapter {
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Declared as Object, but getView casts every entry to DataStreamInfo, so only those may be
     * stored.
     */
    private List<Object> items;

    public DataStreamListAdapter(Context context, List<Object> items){
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setListView(ListView listView){
        this.listView = listView;
    }

    /**
     * 更新指定位置Item中的数据
     * @param itemIndex Item的下标
     * @param data 数据
     */
    public void updateItemText(int itemIndex, String data){
        int count = items.size();
        if(itemIndex >= 0 && itemIndex < count){
            // The ListView only holds rows on screen, so the adapter index is shifted by the first
            // visible position: with position 10 first, item 12 is child 2. Rows off screen give
            // null and are skipped, and only the TextView changes, not items.
            int visiblePos = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(itemIndex - visiblePos);
            if(view != null){
                TextView textView = (TextView) view.findViewById(R.id.text3);
                String textValueOld = textView.getText().toString();
                String textValueNew = data;
                // Setting text only when it differs skips a needless relayout and redraw of the
                // row.
                if (!textValueOld.equals(textValueNew)) {
                    textView.setText(textValueNew);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_ds, null);
        }
        // The childGroup block of the row layout is hidden on every bind, so each row shows only
        // its table columns.
        convertView.findViewById(R.id.childGroup).setVisibility(View.GONE);
        DataStreamInfo item = (DataStreamInfo) items.get(position);
        TextView tv1 = (TextView) convertView.findViewById(R.id.text1);
        TextView tv2 = convertView.findViewById(com.umeng.umcrash.R.id.text2);
        TextView tv3 = convertView.findViewById(R.id.text3);
        TextView tv4 = convertView.findViewById(R.id.text4);
        TextView tv5 = convertView.findViewById(R.id.text5);
        TextView tv6 = convertView.findViewById(R.id.text6);
        View divider2=convertView.findViewById(R.id.view2);
        View divider3=convertView.findViewById(R.id.view3);
        View divider4=convertView.findViewById(R.id.view4);
        View divider5=convertView.findViewById(R.id.view5);
        // The first column shows the item's string ID rather than a show number.
        tv1.setText(item.getStrID());
        tv2.setText(item.getStrCaption());
        tv3.setText(item.getStrValue());
        tv5.setText(item.getStrUnit());
        tv6.setText(item.getStrMaxValue());

        // Position 0 is the header row: only it fills the range column and centres the caption,
        // while every other row clears the range column and turns off fake bold on its first five
        // columns.
        if (position == 0) {
            tv4.setText(item.getValueRange());
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
            tv2.setGravity(Gravity.CENTER);
        } else {
            tv4.setText("");
        	
        	divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);

            tv1.getPaint().setFakeBoldText(false);
            tv2.getPaint().setFakeBoldText(false);
            tv3.getPaint().setFakeBoldText(false);
            tv4.getPaint().setFakeBoldText(false);
            tv5.getPaint().setFakeBoldText(false);
        }

        return convertView;
    }
}
