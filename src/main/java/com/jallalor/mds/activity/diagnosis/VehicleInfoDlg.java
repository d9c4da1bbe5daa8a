package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.adapter.EcuInfoAdapter;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.ecuinfo.EcuInfoBuilder;
import com.jallalor.mds.sdk.ecuinfo.EcuInfoListener;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型信息
 */
public class VehicleInfoDlg extends AnalyseActivity
		implements View.OnClickListener, EcuInfoListener {
	/**
	 * This must be set before the screen starts, since initView reads it unchecked. onDestroy
	 * clears it once the screen finishes.
	 */
	public static UiShowData uiShowData;

	private EllipSizeTextView tvCbPath;
	private ListView ecuListView;
	private List<Object> ecuItems = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		ecuListView = (ListView) findViewById(R.id.listview_ecu_information);
		tvCbPath = (EllipSizeTextView) findViewById(R.id.tvCbPath);

		IntentTitleLeader intentTitleLeader = uiShowData.getTitleLeader();

		mTitleBar.setTitleText(intentTitleLeader.getTitleString());
		mTitleBar.setLeftIcon(R.drawable.back);
		mTitleBar.setRightText(getString(R.string.problem_feedback));
		try {
			CommonUtils.bindBrandVersionText(intentTitleLeader.getMapLeader(), context, tvCbPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Results arrive asynchronously through onEcuInfosReady.
		new EcuInfoBuilder(this, this).load(uiShowData);
	}

	@Override
	public void onEcuInfosReady(List<Object> ecuItems) {
		// Each callback replaces the previous items rather than appending, and a fresh adapter is
		// attached.
		this.ecuItems.clear();
		this.ecuItems.addAll(ecuItems);
		EcuInfoAdapter ecuInfoAdapter = new EcuInfoAdapter(this, this.ecuItems);
		ecuListView.setAdapter(ecuInfoAdapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_ecu_information;
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearBack:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The static data is cleared so a later start cannot show stale data; the caller must set
		// it again. A screen recreated, as on rotation, still reads it, so it stays then.
		if (isFinishing()) this.uiShowData = null;
		super.onDestroy();
	}
}
