/*
 * Shows a list of MeasuredInfo entries, one list_item_measured row each, with the name in one text
 * view and the value in the other. The constructor stores the caller's list without copying it, so
 * later changes to that list appear once notifyDataSetChanged is called.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.MeasuredInfo;

import java.util.List;

public class MeasuredAdapter extends BaseAdapter{
	private List<MeasuredInfo> items;
	private LayoutInflater inflater;
	/**
	 * -1 matches no row position.
	 */
	private int selectedPosition = -1;
	
	public MeasuredAdapter(List<MeasuredInfo> items, Context context){
		this.items=items;
		this.inflater=LayoutInflater.from(context);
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
		if(null==convertView){
			convertView=inflater.inflate(R.layout.list_item_measured, null);
		}
		TextView tvdataName=(TextView) convertView.findViewById(R.id.tvdataName);
		TextView tvstate=(TextView) convertView.findViewById(R.id.tvstate);
		MeasuredInfo mi=items.get(position);
		// toString is called on both name and value, so a null name or value throws
		// NullPointerException while the row is bound.
		tvdataName.setText(mi.getMeasuredName().toString());
		tvstate.setText(mi.getMeasuredValue().toString());
		if (position == selectedPosition) {
			
		} else if (position % 2 == 0) {
		} else {
		}
		return convertView;
	}

}
