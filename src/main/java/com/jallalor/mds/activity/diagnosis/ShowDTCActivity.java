/*
 * Shows a vehicle's diagnostic trouble codes and the actions for them. The "UIShowData" extra is
 * handed to ShowDtcPresenter, which parses it and calls back showLoadFinish with the rows and the
 * function unit used to clear codes. Clearing, re-reading (type 17) and re-parsing (type 0) run
 * through the analyse presenter's running flag, which also blocks back navigation. Tapping a
 * code's repair action opens a two-entry menu: local repair advice in a RepairDialog, or a web
 * search with the car name and fault code.
 */
package com.jallalor.mds.activity.diagnosis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallalor.mds.activity.BaiDuSearchActivity;
import com.jallalor.mds.adapter.DtcListAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.dialog2.RepairDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.diagnosis.dtc.IShowDtcView;
import com.jallalor.mds.sdk.diagnosis.dtc.ShowDtcPresenter;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.ProtocolMessage;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.technicianInfo.SelectPopup;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShowDTCActivity extends AnalyseActivity implements View.OnClickListener, IShowDtcView,
		DtcListAdapter.RepairClickListener, DtcListAdapter.ItemObserver {
	private ListView listView;
	/**
	 * Shared with the adapter and refilled in place. Entry 0 is not a code: onRepairClick ignores
	 * it, and a list of size 1 or less counts as no codes.
	 */
	private List<Object> dtcList;
	private DtcListAdapter dtcAdapter;
	private View clearLayout;
	private View footerView;
	@ViewInject(R.id.tvCbPath) private EllipSizeTextView cbPathText;
	private IntentTitleLeader titleLeader;
	/**
	 * The unit that clears codes. It comes from ShowDtcPresenter through showLoadFinish.
	 */
	private StepSequence functionUnit;
	/**
	 * 选择菜单
	 */
	private SelectPopup popupMenu;
	private List<String> menuItems;
	/**
	 * The row whose repair action was tapped. onMenuItemSelected reads it after the user picks a
	 * menu entry.
	 */
	private int selectedIndex = 0;
	/**
	 * The original intent data. Both the type-0 re-parse and the type-17 call-function lookup use
	 * this field, not the message passed in.
	 */
	private UiShowData showData;
	
	/**
	 * 菜单监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismisses the popup before handling the choice, so any dialog or new screen opened
			// next is not drawn under it.
			popupMenu.dismiss();
			onMenuItemSelected(position);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(ShowDTCActivity.this);
		initView();
	}

	private void initView(){
		// The title setup is guarded by a try block, but showData.getLabel() below runs outside
		// it.
		showData = (UiShowData) getIntent().getSerializableExtra("UIShowData");

		mTitleBar.setLeftIcon(R.drawable.back);
		mTitleBar.setRightText(getString(R.string.problem_feedback));

		try {
			titleLeader	= showData.getTitleLeader();
			mTitleBar.setTitleText(titleLeader.getTitleString());
			CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(),context,cbPathText);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dtcList = new ArrayList<>();
		listView = (ListView) findViewById(R.id.listviewDtc);
		clearLayout = findViewById(R.id.clear_dtc_ll);
		clearLayout.setOnClickListener(this);
		findViewById(R.id.clear_dtc_bt).setOnClickListener(this);
		
		dtcAdapter = new DtcListAdapter(ShowDTCActivity.this, dtcList);
		// Status display is on only when the label is exactly "show_status".
		dtcAdapter.setShowStatus(!TextUtils.isEmpty(showData.getLabel())&& showData.getLabel().equals("show_status"));
		listView.setAdapter(dtcAdapter);

		ShowDtcPresenter presenter = new ShowDtcPresenter();
		presenter.startPrase(this, showData, AppLanguage.getAppLanguageById(mSharedFileUtils.getLanguageId()).getLabelName(), this);
		
		initMenu();
	}
	
	
	@Override
	public void showUIMsg(UiShowData showData) {
		LoadingDialog.dismissDialog();
		// Type 17 runs the unit named by the call-function id: clear the result label, set
		// running, clear the step result, load, then start. If no unit is found, running is
		// cleared and a toast is shown.
		if(showData.getType() == 17){
			StepSequence su = FunctionList.GetFunctionUnitById(this.showData.getCallFunctionID());
			if (su!=null) {
				mAnalysePresenter.setResultLabel("");
				mAnalysePresenter.setRunning(true);
				
		        mAnalysePresenter.setStepResult(null);
		        mAnalysePresenter.loadFunctionUnit(su);
		        
		        mAnalysePresenter.start();
			}else{
				mAnalysePresenter.setRunning(false);
				ToastUtil.showToastText(this, "获取不到读码功能！");
			}
		}else if(showData.getType() == 0){
			if (footerView != null) {
				listView.removeFooterView(footerView);
			}
			// Type 0 parses the original intent data again, which ends in another showLoadFinish.
			ShowDtcPresenter presenter = new ShowDtcPresenter();
			presenter.startPrase(this, this.showData, AppLanguage.getAppLanguageById(mSharedFileUtils.getLanguageId()).getLabelName(), this);
		}
	}

	@Override
	public void showDialogMsg(UiShowData uiShowData, int dialogmode) {
		// Type 8 empties the code list before the feedback dialog, so no stale codes remain behind
		// it. Every other type uses the base step dialog.
		if(uiShowData.getType() == 8){
			dtcList.clear();
			dtcAdapter.notifyDataSetChanged();
			showFeedbackDialog(uiShowData, dialogmode);
		}else{
			showStepMsgDlg(uiShowData, dialogmode);
		}
	}

	private void showFeedbackDialog(final UiShowData showData, final int dialog_mode) {
		int type = showData.getType();
		final List<String> valueList = showData.getVectorValue();
		InformationDialog.InformationDialogBuilder builder;

		if (type == 8) {
			if (valueList == null) {
				return;
			}

			builder = new InformationDialog.InformationDialogBuilder(this);
			// Fixed positions are read from the value vector: 1 is the title, 0 the message, 6 the
			// gravity.
			builder.setTitle(valueList.get(1));
			builder.setMessage(valueList.get(0));
			builder.setGravityName(valueList.get(6));
			builder.setOkButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only in dialog mode 0 is "OK" sent back, with the message's type and label.
					// In every mode, OK then clears running and closes the screen.
					if(dialog_mode == 0){
						ProtocolMessage msg = new ProtocolMessage();

						msg.setCount(showData.getType());
						msg.setMessage(showData.getLabel());
						Vector<String> v = new Vector<String>();
						v.add("OK");
						msg.setItems(v);


						mAnalysePresenter.getCommunicator().send(msg);
					}

					// running must be cleared before onBackPressed, which returns early while
					// running is set.
					mAnalysePresenter.setRunning(false);
					dialog.dismiss();
					mAnalyseDialog = null;

					ShowDTCActivity.this.finish();
					onBackPressed();
				}
			});

			mAnalyseDialog = builder.build();
			mAnalyseDialog.setOwnerActivity(this);
			mAnalyseDialog.setCancelable(false);
			mAnalyseDialog.show();
		}
	}

	@Override
	public void showLoadFinish(List<Object> list, boolean loadMore, String callFunc, String title, StepSequence srcFU) {
		dtcList.clear();
		dtcList.addAll(list);
		functionUnit = srcFU;
		// The clear action is shown only when a clear unit exists and at least one real code
		// follows entry 0.
		if (functionUnit != null && dtcList.size() > 1) {
			clearLayout.setVisibility(View.VISIBLE);
		} else {
			clearLayout.setVisibility(View.GONE);
		}
		// A new adapter is made for every result so the repair listener and item observer are
		// attached.
		dtcAdapter = new DtcListAdapter(this, dtcList);
		listView.setAdapter(dtcAdapter);
		dtcAdapter.setListener(this);
		dtcAdapter.setObserver(this);
		// Loading is finished, so running is cleared and back navigation works again.
		mAnalysePresenter.setRunning(false);
		LoadingDialog.dismissDialog();
		
		if(list.size() <= 1){ //无故障码时
			showNoDtcDialog(context.getResources().getString(R.string.str_alert_info_caption), "无故障码！");
		}
	}
	
	private void showNoDtcDialog(String title, String msg){
		InformationDialog.InformationDialogBuilder builder;
		builder = new InformationDialog.InformationDialogBuilder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setGravityName("center");
		builder.setOkButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAnalysePresenter.setRunning(false);
				dialog.dismiss();
				mAnalyseDialog = null;
				
				ShowDTCActivity.this.finish();
				onBackPressed();
			}
		});
		
		mAnalyseDialog = builder.build();
		mAnalyseDialog.setOwnerActivity(this);
		mAnalyseDialog.setCancelable(false);
		mAnalyseDialog.show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_dtc;
	}

	@Override
	public void showLoading() {
		LoadingDialog.showDialog(this, getString(R.string.wait_hint), false, false, null);
	}

	@Override
	public void onRepairClick(int index) {
		// Index 0 is the non-code entry, so it opens no menu.
		if (index == 0){
			return;
		}
		this.selectedIndex = index;

		popupMenu.setData(menuItems,null, false);
		popupMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a function unit is running, so a clear or re-read cannot be left
		// halfway.
		if (mAnalysePresenter.isRunning()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {


			case R.id.clear_dtc_bt:
			case R.id.clear_dtc_ll:
				// Runs the clear unit with the same sequence as the type-17 re-read: clear the
				// result label, set running, clear the step result, load, start.
				LoadingDialog.showDialog(this, "正在清码，请稍后......", false, false, null);
				mAnalysePresenter.setResultLabel("");
				mAnalysePresenter.setRunning(true);
				mAnalysePresenter.setStepResult(null);
				mAnalysePresenter.loadFunctionUnit(functionUnit);
				mAnalysePresenter.start();
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning false here swallows the back key while running, matching onBackPressed.
			if (mAnalysePresenter.isRunning()) {
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initMenu() {

		// The order of entries only sets their display order. onMenuItemSelected matches the
		// chosen entry by its text.
		menuItems = new ArrayList<>();
		menuItems.add(getString(R.string.str_dtc_view_network_maintenance_cases));
		menuItems.add(getString(R.string.str_dtc_view_local_maintenance_cases));

		popupMenu = new SelectPopup(context, itemClickListener);
	}

	private void onMenuItemSelected(int position) {

		Dtc dtc = (Dtc) dtcAdapter.getItem(selectedIndex);
		// The local branch runs only when the menu text is the local maintenance cases entry. Any
		// other entry goes to web search.
		if (getString(R.string.str_dtc_view_local_maintenance_cases).equals(menuItems.get(position))) {
			// Shows the repair dialog only when at least one of recommendations, conditions or
			// reasons has text. Otherwise it shows a short toast.
			if (TextUtils.isEmpty(dtc.getRecommendations()) && TextUtils.isEmpty(dtc.getConditions()) && TextUtils
					.isEmpty(dtc.getReasons())) {
				ToastUtil.showToastResWithDuration(getActivity(), R.string.str_dtc_no_recommendations, Toast.LENGTH_SHORT);
			} else {
				new RepairDialog(this, dtc).show();
			}
		} else {
			openBaiduSearch(dtc);
		}

	}

	private void openBaiduSearch(Dtc dtc) {

		int type = CommonUtils.getNetworkType(context);
		// Network type 0 is treated as offline, so no search screen is opened.
		if(type == 0) {
			ToastUtil.showToastWithDuration(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
			return;
		}

		// Entry 2 of the title leader map gives the car name. Anything from "==" onward is cut
		// off, e.g. "Sedan==X" becomes "Sedan".
		String carName = titleLeader.getMapLeader().get(2);
		if (!TextUtils.isEmpty(carName) && carName.contains("==")) {

			carName = carName.substring(0, carName.indexOf("=="));
		}

		String faultCode = dtc.getFaultCode();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("car_name", carName);
		bundle.putString("fault_code", faultCode);
		intent.putExtras(bundle);
		startActivity(intent, BaiDuSearchActivity.class);
	}


}
