/*
 * Lists the maintenance periods of one configured group so the user can pick one, add a custom
 * period or delete an entry, then sends the chosen period to a diagnostic function unit. onCreate
 * calls initData, which reads the screen parameters from the intent, resolves the function unit
 * and the period group, and then builds the list. A row tap sets selectedPeriod, the delete prompt
 * may clear it, and the tvLamp click sends it through mAnalysePresenter. The adapter shows
 * maintencePeriods itself, so each add or remove is followed by notifyDataSetChanged.
 */
package com.jallalor.mds.activity.diagnosis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.adapter.MaintenanceTimeAdapter;
import com.jallalor.mds.dialog.PromptDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.model.MaintencePeriod;
import com.jallalor.mds.sdk.model.MaintencePeriodGroup;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.view.listview.SlideView;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.ParamInfo;
import com.jallalor.mds.view.EllipSizeTextView;
import com.jallalor.mds.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ShowMaintencePeriod extends AnalyseActivity implements MaintenanceTimeAdapter.OnDeleteListener, View.OnClickListener {
	
	private List<MaintencePeriod> maintencePeriods;
	public MaintenanceTimeAdapter periodAdapter;
	private String ecuId = "";
	/**
	 * Size of the group loaded in initData, handed to the adapter; it stays 0 when the group is
	 * empty.
	 */
	private int periodCount;
	private String periodLabel = "";
	private String groupId = "";// 保养周期组ID
	
	private IntentTitleLeader titleLeader;

	@ViewInject(R.id.tvCbPath)
	private EllipSizeTextView tvCbPath;
	@ViewInject(R.id.tvLamp)
	private TextView tvLamp;
	
	
	MaintencePeriodDialog periodDialog;
	/**
	 * 设置里程数的单位
	 */
	private boolean isMileUnit;

	private MaintencePeriod selectedPeriod;// 被选中的保养周期
	/**
	 * Kept in a field because the prompt's click listener runs later and reads it.
	 */
	private int deletePosition; // 删除Item的Position
	private StepSequence functionUnit;
	
	/**
	 * 初始化listView
	 */
	private void initListView(Context context){
		ListView periodListView = (ListView) findViewById(R.id.listViewCompat);
		
		// 构建头部
		View header = LayoutInflater.from(context).inflate(R.layout.header_listview_oneview, null);
		TextView tv = (TextView) header.findViewById(R.id.tvHeaderView);
		tv.setText(getString(R.string.title_lampzero));
		// The header takes list position 0, so a list position is one more than its adapter
		// position, and the footer sits at maintencePeriods.size() + 1.
		periodListView.addHeaderView(header);
		
		// 构建底部
		View footer = LayoutInflater.from(context).inflate(R.layout.view_add_custom, null);
		//保养周期最后需要添加自定义
		periodListView.addFooterView(footer, null, true);
		LinearLayout addCustom = (LinearLayout)footer.findViewById(R.id.linear_add);
		addCustom.setOnClickListener(this);
		
		
		periodAdapter = new MaintenanceTimeAdapter(context, maintencePeriods, periodCount);
		periodAdapter.setDeleteListener(this);
		periodListView.setAdapter(periodAdapter);
		periodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer taps are ignored. With 3 periods, positions 1 to 3 map to
				// items 0 to 2 and position 4 is the footer.
				if (position == 0 || position == maintencePeriods.size() + 1) {
					
				} else {
					SlideView slideView = ((MaintencePeriod) periodAdapter.getItem(position - 1)).getSlideView();

					// The tap is skipped while the row's slide view is moving, when its clicks are
					// disabled, or when it is slid open (scrollX not 0), so a slid-open row is not
					// selected by that tap.
					if (slideView.isScrolling())
						return;
					if (slideView.isClickEnabled()) {
						if (slideView.getScrollX() == 0) {

							// Marks only this row as checked, then keeps the period itself for the
							// send step.
							periodAdapter.setOnlyChecked(position - 1, true);
							periodAdapter.notifyDataSetChanged();
							// 保存被选中的保养周期
							selectedPeriod = maintencePeriods.get(position - 1);
						}
					}

				}

			}
		});
	}
	
	/**
	 * 发送选中的保养周期
	 */
	private void sendMaintencePeriod(MaintencePeriod selectedPeriod) {
		// The result has count 2, the group label as its message and one item joining the first
		// value, the separator and the second value: a period of 5000 and 6 with split "/" becomes
		// "5000/6".
		ListResult dsl = new ListResult();
		dsl.setCount(2);
		dsl.setMessage(this.periodLabel);

		Vector<String> v = new Vector<String>();

		String period = selectedPeriod.getValueFirst() + selectedPeriod.getSplit() + selectedPeriod.getValueSecond();
		v.add(period);

		// 保存返回结果
		int iCount = v.size();
		if (iCount >= 0) {
			dsl.setItems(v);// 设置返回数据：
			// Nothing is sent unless initData found a function unit for ecuId and the presenter
			// exists; the result is stored on the presenter before the unit runs.
			if(functionUnit != null) {
				if(mAnalysePresenter != null) {
					mAnalysePresenter.setListResult(dsl);
					mAnalysePresenter.runFunctionUnit(functionUnit);
				}
			}
		}
	}

	/**
	 * 读取界面参数并加载保养周期列表
	 */
	private void initData() {

		// If the extra is absent, ecuId and groupId keep their empty defaults.
		UiShowData uiShowData = (UiShowData) getIntent().getSerializableExtra("UIShowData");	
		ParamInfo vectorInfo;
		String strValue;
		if (uiShowData != null) {

			this.titleLeader = uiShowData.getTitleLeader();

			try {
				CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, tvCbPath);
			} catch (Exception ex) {
			}

			// Each parameter is read by its type: 1 gives ecuId, 2 the label sent with the result,
			// 5 the group id. Other types are ignored, and a later parameter of the same type
			// overwrites an earlier one.
			for (int i = 0; i < uiShowData.getVectorValue().size(); i++) {
				vectorInfo = ConfigStore.deserialize(uiShowData.getVectorValue().get(i));
				if (vectorInfo.getType() == 1) {
					this.ecuId = vectorInfo.getValue();
				} else if (vectorInfo.getType() == 2) {
					this.periodLabel = vectorInfo.getLabel();
				} else if (vectorInfo.getType() == 5) {
					strValue = vectorInfo.getValue();
					// A null, empty or "0" value falls back to group "0".
					if (strValue != null && !(strValue.equals("")) && !(strValue.equals("0"))) {
						this.groupId = strValue;
					} else {// 否则使用默认的里程保养周期
						this.groupId = "0";
					}
				}
			}
		}
		this.functionUnit = FunctionList.GetFunctionUnitById(ecuId);
		maintencePeriods = new ArrayList<MaintencePeriod>();
		// The group has to be in the map, because getMapMaintencePeriod is called on the lookup
		// result directly; list order follows the map's iteration order.
		MaintencePeriodGroup maintencePeriodGroup = FunctionList.getMapMaintencePeriodGroup().get(groupId);
		for (Map.Entry<String, MaintencePeriod> entry : maintencePeriodGroup.getMapMaintencePeriod().entrySet()) {
			maintencePeriods.add(entry.getValue());
		}
		if (maintencePeriods.size() != 0) {
			this.periodCount = maintencePeriods.size();
		}
		initListView(this);
	}

	@Override
	public void onDelete(int position) {
		deletePosition = position;
		PromptDialog.showPrompt(this, getString(R.string.delete_content),getString(R.string.cancle) , getString(R.string.bn_yes), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_prompt_no:
					PromptDialog.dismissPrompt();
					break;
				case R.id.button_prompt_yes:
					PromptDialog.dismissPrompt();
					// remove returns the removed period; the reference comparison clears the
					// selection only when the deleted period was the selected one.
					if (maintencePeriods.remove(deletePosition) == selectedPeriod) selectedPeriod = null;
					periodAdapter.getOpenedSlideView().close();
					periodAdapter.notifyDataSetChanged();
					break;
				}
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearBack:
			finish();
			break;
		case R.id.tvLamp:
			// Sending needs a selected period; otherwise a short toast asks the user to choose
			// one.
			if (selectedPeriod != null) {
				sendMaintencePeriod(selectedPeriod);
			}else {
				ToastUtil.showToastWithDuration(getApplicationContext(), getString(R.string.str_choose_maintence_period), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.linear_add:
			periodDialog = MaintencePeriodDialog.showDialog(context, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bnDialogMTCNo:
						MaintencePeriodDialog.dismissDialog();
						break;
					case R.id.bnDialogMTCYes:
						// Mileage and time must both be non-empty. Mileage is checked first, so
						// when both are empty only the mileage toast shows.
						if (!"".equals(periodDialog.getMiles())) {
							if (!"".equals(periodDialog.getTimes())) {
								MaintencePeriod maintencePeriod = new MaintencePeriod();
								maintencePeriod.setCaption(getString(R.string.str_input_maintence_period));
								// Custom entries use "/" as separator and take their units from
								// the dialog labels at the moment of confirming.
								maintencePeriod.setSplit("/");
								maintencePeriod.setUnitFirst(periodDialog.getMileUnit());
								maintencePeriod.setUnitSecond(periodDialog.getTimeUnit());
								maintencePeriod.setValueFirst(periodDialog.getMiles());
								maintencePeriod.setValueSecond(periodDialog.getTimes());
								maintencePeriods.add(maintencePeriod);
								// The new period goes last and is marked unchecked, so
								// selectedPeriod stays as it was.
								periodAdapter.setChecked(maintencePeriods.size() - 1, false);
								periodAdapter.notifyDataSetChanged();
								MaintencePeriodDialog.dismissDialog();
							} else {
								ToastUtil.showToastWithDuration(getApplicationContext(),
										getString(R.string.str_input_maintence_time), Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showToastWithDuration(getApplicationContext(),
									getString(R.string.str_input_maintence_mile), Toast.LENGTH_SHORT);
						}
						break;
					case R.id.reMTCMileSwitch://切换里程单位
						// The flag is true just after km was put on the shown label and false
						// after miles were; each tap swaps the two labels.
						if (isMileUnit) {
							periodDialog.setUnits(getString(R.string.unit_mile),getString(R.string.unit_km));
							isMileUnit = false;
						}else {
							periodDialog.setUnits(getString(R.string.unit_km),getString(R.string.unit_mile));
							isMileUnit = true;
						}
						break;
					}
					
				}
			});
			break;
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills tvCbPath and tvLamp, so it runs before setListener and initData use
		// them.
		ViewUtils.inject(this);
		setListener();
		initData();
		mTitleBar.setLeftIcon(R.drawable.back);
		mTitleBar.setRightText(this.getString(R.string.problem_feedback));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.include_listviewcompat;
	}

	public void setListener() {
		tvLamp.setOnClickListener(this);
	}
	
	
}
