/*
 * Shows one row per AppLanguage value, in enum order, each with the language's display name. The
 * row whose language id equals selectedId gets a visible check icon and the highlight text color;
 * every other row hides the icon and uses the normal text color. getItem and getItemId carry no
 * data, so callers work from positions and language ids. The selection setters do not refresh the
 * list; the host must call notifyDataSetChanged for the new mark to appear.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.AppLanguage;

/**
 * 类描述：语言列表适配器
 * 
 */
public class LanguageAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Compared against each language's id, not against its list position.
	 */
	private int selectedId = 0;

	public LanguageAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public void setSelectedLanguage(int selectedId) { setSelectedId(selectedId); }

	@Override
	public int getCount() {
		return AppLanguage.values().length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.layout_language_list, null);
		}
		// Positions run from 0 to values().length - 1, matching getCount, and are used directly as
		// the enum index.
		AppLanguage appLanguage = AppLanguage.getAppLanguageByIndex(position);
		TextView tvLanguageName = (TextView) convertView.findViewById(R.id.tvLanguageName);
		ImageView ivLanguageCheck = (ImageView) convertView.findViewById(R.id.ivLanguageCheck);
		tvLanguageName.setText(appLanguage.getShowName());

		// Both branches set visibility and color because recycled row views keep whatever state
		// their previous row left.
		if (selectedId == appLanguage.getLanguageId()) {
			ivLanguageCheck.setVisibility(View.VISIBLE);
			tvLanguageName.setTextColor(context.getResources().getColor(R.color.jbt_color));
		}else {
			ivLanguageCheck.setVisibility(View.GONE);
			tvLanguageName.setTextColor(context.getResources().getColor(R.color.master_text_color));
		}
		return convertView;
	}

}
