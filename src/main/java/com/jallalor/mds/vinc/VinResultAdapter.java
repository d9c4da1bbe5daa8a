/*
 * Lists the VIN read from each system. The constructor works out once which VIN occurs most often,
 * and each row is colored against it: a matching VIN uses the main text color, any other VIN is
 * red, and a row with no VIN shows a gray string resource.
 */
package com.jallalor.mds.vinc;

import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.adapter.BaseListAdapter;
import com.jallalor.mds.sdk.recycler.ViewHolder;
import com.jallalor.mds.sdk.vinc.VincResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VinResultAdapter extends BaseListAdapter<VincResult> {

	private String commonVin = "";

	public VinResultAdapter(Context context, List<VincResult> list, int layoutID) {
		super(context, list, layoutID);
		commonVin = findMostCommonVin(list);
	}
	/**
	 * For each distinct non-empty VIN, counts how many later entries repeat its first occurrence,
	 * so each count is occurrences minus one and ranks the same as total occurrences. For example,
	 * A, B, A and an empty VIN give A=1 and B=0, so A is returned. Counts are sorted in descending
	 * order and the first key is returned. The sort is stable, so ties follow HashMap iteration
	 * order, and null is returned when no entry has a VIN.
	 */
	private String findMostCommonVin(List<VincResult> vincResultList) {

		Map<String,Integer> countMap = new HashMap();
		for (int i = 0; i < vincResultList.size(); i++) {
			VincResult vincResult = vincResultList.get(i);
			String vin = vincResult.getVin();
			if(!TextUtils.isEmpty(vin) && !countMap.containsKey(vin)) {
				int count = 0;
				for(int j = i+1;j < vincResultList.size(); j++) {
					VincResult temp = vincResultList.get(j);
					if(vin.equals(temp.getVin())) {
						count ++;
					}
				}
				countMap.put(vin, count);
			}
		}
		List<Map.Entry<String,Integer>> list = new ArrayList<>(countMap.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				return o2.getValue().compareTo(o1.getValue());
			}
		});
		Iterator<Map.Entry<String, Integer>> iterator = list.iterator();
		while (iterator.hasNext()){
			Map.Entry<String, Integer> entry = iterator.next();
			return entry.getKey();
		}
		return null;

	}



	@Override
	public void bindViewHolder(ViewHolder holder, VincResult vincResult, int position) {
		if (vincResult == null)
			return;
		holder.getTextView(R.id.tvSystemName).setText(vincResult.getCaption());

		if (TextUtils.isEmpty(vincResult.getVin())) {
			holder.getTextView(R.id.tvVinValue).setText(R.string.vinc_can_not_read_vin);
			holder.getTextView(R.id.tvVinValue).setTextColor(mContext.getResources().getColor(R.color.vinc_gray_text_color));
		} else {
			// commonVin is fixed at construction, so a later change to the list does not change
			// which VIN counts as the most common.
			if(vincResult.getVin().equals(commonVin)){
				holder.getTextView(R.id.tvVinValue).setText(vincResult.getVin());
				holder.getTextView(R.id.tvVinValue).setTextColor(mContext.getResources().getColor(R.color.vinc_master_text_color));
			}else{
				holder.getTextView(R.id.tvVinValue).setText(vincResult.getVin());
				holder.getTextView(R.id.tvVinValue).setTextColor(mContext.getResources().getColor(R.color.vinc_red_text_color));
			}
		}
	}
}
