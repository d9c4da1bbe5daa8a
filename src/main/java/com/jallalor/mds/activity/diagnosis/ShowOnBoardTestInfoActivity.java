/*
 * Shows on-board test results for the data in the static uiShowData as a RecyclerView list.
 * initView sets the title bar and the path text, binds an adapter to infoList, then starts
 * ParseOnBoardTestPresenter, which reports back through the IParseFunctionDataCallback methods.
 * Only parseOnBoardTestSuccess acts on its result, filling infoList and refreshing the adapter;
 * the other callbacks have empty bodies.
 */
package com.jallalor.mds.activity.diagnosis;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.isuzuj3.EngineControlAdapter;
import com.jallalor.mds.sdk.isuzuj3.EngineControlData;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.scan.bean.AnCheEcuInfo;
import com.jallalor.mds.sdk.scan.bean.DataInfo;
import com.jallalor.mds.sdk.scan.bean.DtcInfo;
import com.jallalor.mds.sdk.scan.bean.ScanFreezeFrameDataStreamInfo;
import com.jallalor.mds.sdk.scan.presenter.IParseFunctionDataCallback;
import com.jallalor.mds.sdk.scan.presenter.ParseOnBoardTestPresenter;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;

import java.util.ArrayList;
import java.util.List;

public class ShowOnBoardTestInfoActivity extends AnalyseActivity implements View.OnClickListener, IParseFunctionDataCallback {
	/**
	 * The adapter reads this list directly, so rows change only when a change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<EngineControlInfo> infoList = new ArrayList<>();
	private EngineControlAdapter testAdapter;
	private RecyclerView recyclerView;
	/**
	 * The caller must set this before starting the screen, since initView reads it unchecked.
	 * onDestroy clears it once the screen finishes.
	 */
	public static UiShowData uiShowData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView(){
		recyclerView = (RecyclerView) findViewById(R.id.rvOnBoardTest);
		// Stored in ActivityBase's static field, not in a field of this activity.
		ActivityBase.tvCbPath = (EllipSizeTextView) findViewById(R.id.tvCbPath);
		IntentTitleLeader intentTitleLeader = uiShowData.getTitleLeader();

		mTitleBar.setTitleText(intentTitleLeader.getTitleString());
		mTitleBar.setLeftIcon(R.drawable.back);
		mTitleBar.setRightText(getString(R.string.problem_feedback));

		// A failure while binding the path text is printed and does not stop the list or the
		// parsing from being set up.
		try {
			CommonUtils.bindBrandVersionText(intentTitleLeader.getMapLeader(), context, ActivityBase.tvCbPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter and layout manager are in place before the presenter is asked to parse.
		testAdapter = new EngineControlAdapter(this, infoList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(testAdapter);

		ParseOnBoardTestPresenter parseOnBoardTestPresenter = new ParseOnBoardTestPresenter(this, "IMS_HJG_C60",false);
		parseOnBoardTestPresenter.parseOnBoardTestInfo(uiShowData);
		
	}
	
	@Override
	public void parseOnBoardTestSuccess(List<EngineControlInfo> list) {
		// A null or empty result leaves the list as it is. Otherwise a caption row comes first,
		// its fields holding column titles instead of data, followed by every result; on a first
		// call with 4 results the list holds 5 rows.
		if (list != null && list.size() > 0){
			EngineControlInfo info = new EngineControlInfo();
			info.setMonitorId(new EngineControlData("MonitorId","注释"));
			info.setTestId(new EngineControlData("TestId",""));
			info.setUnitId(new EngineControlData("UnitId",""));
					info.setCurrent("测试值");
					info.setMin("最小值");
					info.setMax("最大值");
					info.setResult("结果");
			infoList.add(info);
			infoList.addAll(list);
			testAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void parseDataStreamInfoSuccess(List<DataStreamInfo> dataStreamInfoList) {

	}

	@Override
	public void parseFreezeFrameInfoSuccess(List<DataInfo> dataInfoList) {

	}

	@Override
	public void parseVersionInfoDataSuccess(DataInfo dataInfo) {

	}

	@Override
	public void parseAnCheVersionInfoDataSuccess(AnCheEcuInfo anCheEcuInfo) {

	}

	@Override
	public void parseDtcInfoSuccess(DtcInfo dtcInfo) {

	}

	@Override
	public void parseFrameDtcInfoSuccess(DtcInfo dtcInfo, String sidStr, String causeStr) {

	}

	@Override
	public void parseFreezeFrameDataStreamInfoSuccess(ScanFreezeFrameDataStreamInfo scanFreezeFrameDataStreamInfo) {

	}

	@Override
	public void parseDataProcess(int err, int total) {

	}

	@Override
	public void parseError(String err) {

	}

	@Override
	public void parseEcuInfoSuccess(List<ECUInfo> ecuInfoList) {

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public int getLayoutId(){
		return R.layout.activity_on_board_test;
	}
	
	@Override
	public void onClick(View v) {
		// Only the back row is handled; it goes through onBackPressed so a tap and the back key
		// close the screen the same way.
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
		// The static data is cleared so it is not held after the screen goes away. Any later start
		// must set it again. A screen recreated, as on rotation, still reads it, so it stays then.
		if (isFinishing()) this.uiShowData = null;
		super.onDestroy();
	}
}
