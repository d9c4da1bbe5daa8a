/*
 * Shows a list of option strings, each with a delete icon, and reports taps to the owner through a
 * Handler rather than a callback interface. A tap on the text sends a message with what 1 and the
 * row under the "selIndex" bundle key; a tap on the icon sends what 2 with the row under
 * "delIndex". This adapter never changes items, so the handler's owner must update the list and
 * refresh it after a deletion.
 */
package com.jallalor.mds.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

import java.util.ArrayList;
import java.util.List;

public class OptionItemAdapter extends BaseAdapter {
    private Handler handler;
    private List<String> items = new ArrayList<String>();
    private Activity activity = null;

    public OptionItemAdapter(Activity instance,Handler handler,List<String> list){
        activity = instance;
        this.handler = handler;
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are returned by position, and the id is the position itself.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        if (convertView == null) {
            holder = new OptionViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.option_item,null);
            holder.titleView = convertView.findViewById(R.id.item_text);
            holder.deleteView = convertView.findViewById(R.id.delImage);
            convertView.setTag(holder);
        }else{
            holder = (OptionViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position));
        // Listeners are set again on every call so a recycled row reports its current position
        // rather than the one it was built for.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg =new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex",position);
                msg.setData(bundle);
                msg.what = 1;
                // sendMessage queues the message on the handler's looper, so the receiver runs
                // after this click returns, not inside it.
                handler.sendMessage(msg);
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg =new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("delIndex",position);
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    private class OptionViewHolder{
        TextView titleView;
        ImageView deleteView;
    }
}
