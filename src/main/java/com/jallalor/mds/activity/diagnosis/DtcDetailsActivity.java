/*
 * Shows trouble code details as a dialog-style activity that uses activity_dtc_details for both
 * layouts and hides the header once creation finishes.
 */
package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.view.View;

import com.jallalor.mds.base.DlgActivity;
import com.jallalor.mds.hjgc60.R;

public class DtcDetailsActivity extends DlgActivity {
	
	private void initDetailsDialog() {
		setHeaderVisibility(View.GONE);
	}

	@Override
	public int getDialogLayoutId() {
		return R.layout.activity_dtc_details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDetailsDialog();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_dtc_details;
	}
	
}
