/*
 * Shows a two-column list of measured names and values, one row per list entry, with the first row
 * drawn in bold.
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

public class MeasuredInfoAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, and every element must be a MeasuredInfo, because getView
	 * casts each one and would throw ClassCastException otherwise.
	 */
	private List<Object> datas;
	
	private LayoutInflater inflater;
	
	public MeasuredInfoAdapter(List<Object> objs, Context context) {
		this.datas = objs;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so a recycled row view is reused as it is and
			// only its two text views are refilled below.
			convertView = inflater.inflate(R.layout.list_item_measured, null);
		}
		TextView tv_dataName = convertView.findViewById(R.id.tvdataName);
		TextView tv_state = convertView.findViewById(R.id.tvstate);

		MeasuredInfo data = (MeasuredInfo) datas.get(position);
		tv_dataName.setText(data.getMeasuredName().toString());

		tv_state.setText(data.getMeasuredValue().toString());
		// Only the row at position 0 gets fake-bold paint on both its name and value text.
		if (position == 0) {
			tv_dataName.getPaint().setFakeBoldText(true);
			tv_state.getPaint().setFakeBoldText(true);
		} else {
			int rowParity = position % 2;
		}

		return convertView;
	}

}
