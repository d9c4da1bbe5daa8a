/*
 * Dialog-style screen base: after the parent onCreate, it sets activity_dlg_base as the content
 * view, and initBaseView inflates the getDialogLayoutId layout into that view's view_content area.
 */
package com.jallalor.mds.base;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.jallalor.mds.hjgc60.R;

public abstract class DlgActivity extends AnalyseActivity {
	protected RelativeLayout contentLayout;

	/**
	 * 返回需要加载的布局视图Id
	 * 
	 * @return 返回需要加载的布局视图ID
	 */
	public abstract int getDialogLayoutId();

	/**
	 * 初始化基本视图
	 */
	private void initBaseView() {

		contentLayout = (RelativeLayout) findViewById(R.id.view_content);
		// An id of -1 skips inflation and leaves the area empty.
		if(getDialogLayoutId() != -1)
		{
			contentLayout.addView(this.getLayoutInflater().inflate(
					getDialogLayoutId(), contentLayout, false));
		}
	}
	
	protected void setHeaderVisibility(int visiblityid){
		this.findViewById(R.id.relativelayout_header).setVisibility(visiblityid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlg_base);
		this.initBaseView();

	}

}
