/*
 * Builds a diagnosis screen at run time from a show-list of rows, columns and controls, and ties
 * those controls to step sequences that the presenter runs. createLayout parses the list from the
 * database or the intent, keeps the rows named in the cached id list, creates one Android view per
 * control and stores it in ctrlViews by id. findControl and findView then locate controls for
 * filling, enabling and reading. A timer task checks refreshPending and, when it is set, calls
 * refreshData to issue the unit function or the data-stream read. Replies arrive through
 * handleUiMessage, which sets the flag again, so each read waits for the previous reply; button
 * clicks go through messageHandler.
 */
package com.jallalor.mds.activity.diagnosis;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.DataStreamListAdapter;
import com.jallalor.mds.adapter.MeasuredInfoAdapter;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.dialog2.DatePickDialog;
import com.jallalor.mds.dialog2.ImageDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.database.DatabaseManager;
import com.jallalor.mds.sdk.datastream2.DataStreamLookup;
import com.jallalor.mds.sdk.function.ctrl.BarCodeCtrl;
import com.jallalor.mds.sdk.function.ctrl.ButtonCtrl;
import com.jallalor.mds.sdk.function.ctrl.ColumnInfo;
import com.jallalor.mds.sdk.function.ctrl.ComboBoxCtrl;
import com.jallalor.mds.sdk.function.ctrl.DataStreamCallback;
import com.jallalor.mds.sdk.function.ctrl.DataStreamCtrl;
import com.jallalor.mds.sdk.function.ctrl.DateCtrl;
import com.jallalor.mds.sdk.function.ctrl.ImageCtrl;
import com.jallalor.mds.sdk.function.ctrl.LabelCtrl;
import com.jallalor.mds.sdk.function.ctrl.ListViewCtrl;
import com.jallalor.mds.sdk.function.ctrl.PictureCtrl;
import com.jallalor.mds.sdk.function.ctrl.RowInfo;
import com.jallalor.mds.sdk.function.ctrl.TextCtrl;
import com.jallalor.mds.sdk.function.ctrl.UnitChangeCtrl;
import com.jallalor.mds.sdk.function.ctrl.UnitChangeInfo;
import com.jallalor.mds.sdk.step.action.StepSequence;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.model.MeasuredInfo;
import com.jallalor.mds.sdk.protocol.ButtonStatus;
import com.jallalor.mds.sdk.protocol.DataBlock;
import com.jallalor.mds.sdk.protocol.DataBlockPair;
import com.jallalor.mds.sdk.protocol.DataCache;
import com.jallalor.mds.sdk.protocol.FrameHeader;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.util.ConfigStore;
import com.jallalor.mds.sdk.xml.model.ComboBoxItem;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.util.CommonUtils;
import com.jallalor.mds.view.EllipSizeTextView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MDSListDlgNew extends AnalyseActivity
{

	/**
	 * ViewUtils.inject in initView fills the ViewInject fields, so they are null until then.
	 */
	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView;

	@ViewInject(R.id.relateMDSlistDlg)
	private RelativeLayout listLayout;

	@ViewInject(R.id.tvCbPath)
	private EllipSizeTextView pathTextView;

	@ViewInject(R.id.vehicle_info)
	private TextView vehicleInfoView;

	@ViewInject(R.id.linear_vin)
	private LinearLayout vinLayout;

	@ViewInject(R.id.linearMDSlistManual)
	private LinearLayout manualLayout;


	/**
	 * Maps a control id to the view createLayout made for it. fillControls, setControlsEnabled and
	 * getControlValue reach views only through this map, so a control whose id is absent here can
	 * be neither filled nor read.
	 */
	private Map<String, View> ctrlViews;
	private ListView dataStreamListView;
	private DataStreamListAdapter dataStreamAdapter;
	/**
	 * Rows actually on screen after createLayout's id filtering. findControl searches only these,
	 * so a control in a row that was filtered out is not found.
	 */
	private List<RowInfo> rowInfos;
	/**
	 * Model rows of the data-stream list. Index 0 is the header row built in createLayout, so
	 * value matching starts at index 1. It stays null when the layout has no data-stream control,
	 * and handleUiMessage checks for that before updating.
	 */
	private List<Object> dataStreamInfos;

	private IntentTitleLeader titleLeader;
	/**
	 * Runs on a daemon thread (Timer(true)). It is created in initView, reused by every refresh
	 * task and cancelled for good in onDestroy.
	 */
	private Timer timer;
	private RefreshTask refreshTask;
	/**
	 * Tells the next timer tick to issue a request. A button click on the UI thread clears it, the
	 * timer thread clears it after a read, and replies set it again, so it is written from more
	 * than one thread.
	 */
	private volatile boolean refreshPending = true;
	/**
	 * When set, the next refreshData runs unitFunction once instead of the regular data-stream
	 * read.
	 */
	private boolean unitRefreshPending = false;
	private List<Object> measuredInfos;
	private MeasuredInfo measuredInfo;
	/**
	 * Set from a data-stream control. refreshData runs it on each tick, right after handing
	 * uiDataBuffer, the list of ids to read, to the presenter.
	 */
	private StepSequence readFunction = null;
	private StepSequence unitFunction = null;
	private ListResult uiDataBuffer = null;
	private DataStreamCallback defaultRetCtrl;
	/**
	 * Points to the instance that resumed most recently.
	 */
	public static MDSListDlgNew activeInstance;
	/**
	 * True while the unit-change control shows the default unit. It picks the multiply or divide
	 * branch in convertValue and decides whether getControlValue converts the target field.
	 */
	private boolean unitDefaultShown = true;
	/**
	 * Last entry of the cached id list for this screen's function. The hidden button runs it after
	 * a delay; it stays empty when there is no cached list.
	 */
	private String functionId = "";
	/**
	 * Display width read once in initView; createLayout derives every column width from it.
	 */
	private int screenWidth = 0;
	private int showListId = 0;
	/**
	 * unitCtrlId is the show_id of the enabled unit-change control. unitDefault and unitChanged
	 * are that control's two factors, parsed from the show list.
	 */
	private String unitCtrlId;
	private double unitDefault;
	private double unitChanged;

	/**
	 * Invisible button created in createLayout. Its click posts message 2, so the cached
	 * functionId runs one second after the screen is built.
	 */
	private Button hiddenButton;

	/**
	 * Runs function requests on the main thread. Message 0 comes from control buttons, with obj
	 * holding a two-entry list: the function id, then the force-close id (which may be null).
	 * Message 2 runs the cached functionId.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// A click less than 1000 ms after the last accepted one is dropped.
				case 0:
					//防止连续点击多次
					if ((System.currentTimeMillis() - lastClickTime) <= 1000) {
						// A dropped click still lets the refresh timer resume, as its button paused it.
						refreshPending = true;
						return;
					}
					lastClickTime = System.currentTimeMillis();
					String force_close = ((List<String>)msg.obj).get(1);
					// A force-close id moves that sequence's index to its last step before the
					// requested function runs, so the id must name an existing sequence.
					if (force_close != null)
					{
						StepSequence ss = FunctionList.GetFunctionUnitById(force_close);

						ss.setIndex(ss.getSteps().size() - 1);
					}
					StepSequence step = FunctionList.GetFunctionUnitById(((List<String>)msg.obj).get(0));
					if (step != null) mAnalysePresenter.executeFunction(step);
					// Resumes the polling that the button's click paused.
					refreshPending = true;
					break;
				case 2:
					//延迟执行
					StepSequence newStep = FunctionList.GetFunctionUnitById(functionId);
					if (newStep != null) mAnalysePresenter.executeFunction(newStep);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Timer tick, first run after 500 ms and then every 100 ms, that starts a request only while
	 * refreshPending is set.
	 */
	class RefreshTask extends TimerTask
	{

		@Override
		public void run()
		{
			// The screen's lock makes a UI message, a read-start or a destroy wait until this
			// tick is done, so a flag it sets is not cleared below and the task fields stay whole.
			synchronized (MDSListDlgNew.this)
			{
				if (refreshPending)
				{
					// 执行命令
					MDSListDlgNew.this.refreshData();
					// Cleared after refreshData, so the next read waits until a reply
					// (handleUiMessage types 2 and 3) or a button handler sets the flag again.
					refreshPending = false;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initView();
		mTitleBar.setTitleText(getResources().getString(R.string.str_implement_interface));
		mTitleBar.setRightText(getString(R.string.problem_feedback));
	}

	/**
	 * Reads the UiShowData extra, takes the rows, injects the views, fills the path and vehicle
	 * text, then builds the controls. ViewUtils.inject must run before any use of the annotated
	 * fields, including createLayout's use of listLayout.
	 */
	private void initView(){
		screenWidth = CommonUtils.getDisplayWidth(getActivity());
		ctrlViews = new HashMap<String, View>();
		timer = new Timer(true);
		mTitleBar.setTitleTextVisibility(View.GONE);

		Intent intent = getIntent();
		UiShowData uiShowData = (UiShowData) intent.getSerializableExtra("UIShowData");
		showListId = uiShowData.getShowListId();
		// A nonzero show-list id with an open database parses the stored program text. The rows
		// from this parse are not kept, because createLayout parses again and rebuilds rowInfos.
		if (showListId != 0 && DatabaseManager.getInstance().isOpened())
		{
			parseShowList(DatabaseManager.getInstance().getProgramInfoById(showListId).getText());
		}
		else
		{
			uiShowData.getRowInfo();
		}
		titleLeader = uiShowData.getTitleLeader();
		List<String> vectorValue = uiShowData.getVectorValue();

		// The first vector entry, when present, is the show mode. Both recognized modes take the
		// intent's rows here, and createLayout replaces rowInfos afterwards in every case.
		if (vectorValue.get(0) == null)
		{
			rowInfos = uiShowData.getRowInfo();
		}
		else
		{
			showMode = vectorValue.get(0);
			String unitHideMode = vectorValue.get(1);
			String wordAmount = vectorValue.get(2);
			if (showMode != null && showMode.equals("intelligent"))
			{
				rowInfos = uiShowData.getRowInfo();
			}
			else if (showMode != null && showMode.equals("manual"))
			{
				rowInfos = uiShowData.getRowInfo();
			}

		}

		ViewUtils.inject(this);
		//显示手动还是智能
		if (AppConfig.loginState.equals("0"))
		{
			manualLayout.setVisibility(View.GONE);
		}
		else if (AppConfig.loginState.equals("1"))
		{
			manualLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			manualLayout.setVisibility(View.GONE);
		}
		try
		{
			// Any failure while binding the brand path text is printed, and the screen goes on
			// without it.
			CommonUtils.bindBrandVersionText(titleLeader.getMapLeader(), context, pathTextView);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		String vehicle_info = uiShowData.getVehicle_info();
		// The vehicle info string must be non-null. An empty string hides the VIN row instead of
		// showing blank text.
		if (vehicle_info.length() != 0)
		{
			vehicleInfoView.setText(vehicle_info);
		}
		else
			vinLayout.setVisibility(View.GONE);

		// createLayout makes hiddenButton and takes functionId from the cached list.
		createLayout();

		// With a cached function id, the hidden button's click schedules that function one second
		// later.
		if (!functionId.equals("")){
			hiddenButton.performClick();
		}
	}

	/**
	 * Sums the measured height of every adapter item, then adds the optional header's height, the
	 * dividers between items and 10 px. For example, 3 items of 40 px with a 1 px divider give 120
	 * + 2 + 10 = 132. Without an adapter it returns 0; with an empty adapter the divider term is
	 * negative, giving 10 minus one divider.
	 */
	public static int measureListHeight(ListView listView, View stringView)
	{

		int totalHeight = 0;
		//获取listView的适配器
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return 0;
		}
		//遍历放进listView的全部条目，获取它们的总高度

		//获取listAdapter中Item的数量
		int listAdapterCount = listAdapter.getCount();

		for (int i = 0; i < listAdapterCount; i++)
		{

			//获取到每一个Item条目对象.
			View listItem = listAdapter.getView(i, null, listView);

			//获取listItem的高度.
			listItem.measure(0, 0);

			//将获取到的listItem的高度累加.
			totalHeight += listItem.getMeasuredHeight();
		}

		//获取抬头视图的高度.
		if (stringView != null)
		{
			totalHeight += stringView.getHeight();
		}

		//获取分割线的高度，减掉底部分割线
		totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1) + 10;
		return totalHeight;
	}

	/**
	 * Cancels the current tick task, issues one request, then schedules a new task, so the next
	 * tick comes at least 500 ms later. A pending unit function runs instead of the read and
	 * clears its flag. The read needs the presenter, readFunction and uiDataBuffer, and only a
	 * data-stream control sets the last two.
	 */
	private void refreshData(){
		stopRefreshTask();

		if (unitRefreshPending && mAnalysePresenter != null && unitFunction != null) {
			mAnalysePresenter.executeFunction(unitFunction);
			unitRefreshPending = false;
		} else if (mAnalysePresenter != null && readFunction != null && uiDataBuffer != null) {
			mAnalysePresenter.setUiData(uiDataBuffer);
			mAnalysePresenter.executeFunction(readFunction);
		}

		startRefresh();

	}


	/**
	 * Scales a numeric string by the unit factors and rounds to an int. With the default unit
	 * shown it multiplies by both factors; otherwise it divides by unitChanged. With unitDefault 1
	 * and unitChanged 10, "5" gives 50 in the first case and 0.5 rounded to 1 in the second. Null
	 * or empty input gives 0, and non-numeric text throws NumberFormatException.
	 */
	private int convertValue(String targetStr){
		double temp = 0;

		if (targetStr != null && !targetStr.equals("")){
			if (unitDefaultShown){
				temp = Double.valueOf(targetStr) * unitDefault * unitChanged;
			}else{
				temp = Double.valueOf(targetStr) * unitDefault / unitChanged;
			}
		}


		return (int)Math.round(temp);
	}

	/**
	 * Enables or disables each view named in a comma-separated id list. An empty list does
	 * nothing, and ids without a view are skipped.
	 */
	private void setControlsEnabled(String ctrl, boolean enabled)
	{
		if (ctrl.isEmpty()) return;

		String[] ids = ctrl.split(",");
		for (int uiIdx = 0; uiIdx < ids.length; uiIdx++) {
			View view = ctrlViews.get(ids[uiIdx]);
			if (view != null)
			{
				view.setEnabled(enabled);
			}
		}

	}

	/**
	 * Writes into the controls named by a comma-separated id list, by the type code that
	 * parseShowList assigned: 0 label, 1 text, 2 button, 3 combo box, and 8 list view, which is
	 * skipped. A text field takes the comma-split value at its own position, so values "1,2" into
	 * ids "a,b" set a to 1 and b to 2; the other types get the whole value string. Any exception,
	 * such as fewer values than ids, is printed and stops the remaining ids.
	 */
	private void fillControls(String ctrl, String value)
	{
		if (ctrl.isEmpty()) return;
		String[] ids = ctrl.split(",");
		String[] values = value.split(",");
		try {
			for (int uiIdx = 0; uiIdx < ids.length; uiIdx++) {
				DataStreamCallback ctrlCallback = findControl(ids[uiIdx]);
				if (ctrlCallback == null) continue;
				ctrlCallback.getCtrlType();
				if (ctrlCallback.getCtrlType() == 8) continue;
				if (ctrlCallback.getCtrlType()==1)
				{
					EditText edit = (EditText) findView(ids[uiIdx]);
					edit.setText(values[uiIdx]);
				}
				else if (ctrlCallback.getCtrlType() == 2)
				{
					Button button = (Button) findView(ids[uiIdx]);
					button.setText(value);
				}
				else if (ctrlCallback.getCtrlType() == 3)
				{
					// A combo box selects the first item whose value equals the whole value,
					// ignoring case, and falls back to item 0 when none matches. A null item list
					// leaves the spinner as it is.
					Spinner spinner = (Spinner) findView(ids[uiIdx]);
					List<ComboBoxItem> cbList = ((ComboBoxCtrl) ctrlCallback).getItemList();
					boolean selected = false;
					if (cbList != null)
					{
						for (int m = 0, amount = cbList.size(); m < amount; m++)
						{
							if (cbList.get(m).getValue().equalsIgnoreCase(value))
							{
								spinner.setSelection(m);
								selected = true;
								break;
							}
						}

						if (!selected)
						{
							spinner.setSelection(0);
						}
					}
				}
				else if (ctrlCallback.getCtrlType() == 0)
				{
					TextView view = (TextView) findView(ids[uiIdx]);
					view.setText(value);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Schedules a new tick task, first run after 500 ms and then every 100 ms. It does not cancel
	 * an existing task, so refreshData and callBeginReadDs stop the previous one first. After
	 * cancelTimers the timer is null and nothing is scheduled.
	 */
	private synchronized void startRefresh(){
		refreshTask = new RefreshTask();
		if (timer != null && refreshTask != null){
			timer.schedule(refreshTask, 500, 100);
		}
	}

	/**
	 * Cancels only the tick task and keeps the timer for a later startRefresh.
	 */
	private synchronized void stopRefreshTask(){
		if (timer != null && refreshTask != null){
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/**
	 * Cancels and drops both the task and the timer, so no later startRefresh can schedule
	 * anything. onDestroy calls it.
	 */
	private synchronized void cancelTimers(){
		if (refreshTask != null){
			refreshTask.cancel();
			refreshTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	/**
	 * Applies one update from the presenter by type: 0 fills controls from a cached frame, 1
	 * enables and disables control lists, 2 updates data-stream values, and 3 rebuilds the
	 * measured-value list. Types 2 and 3 re-arm polling, and type 3 also queues the unit function.
	 * Because it is synchronized on the screen, it never overlaps a RefreshTask tick. Null input
	 * and other types do nothing.
	 */
	public synchronized void handleUiMessage(UiShowData uiShowData){

		if(uiShowData != null){

			if (uiShowData.getType() == 0){
				// 填入数据
				String strDataBufferLabel = uiShowData.getVectorValue().get(0);

				// The first vector entry is the cache label of the reply frame.
				// ConfigStore.parseFrame splits that frame into id/value block pairs and returns
				// false when it cannot.
				Vector<Byte> response = DataCache.getBytes(strDataBufferLabel);

				FrameHeader fheader = new FrameHeader();
				Vector<DataBlockPair> vctBlockPair = new Vector<DataBlockPair>();

				// 填写控件
				// 收到应答帧，
				if (ConfigStore.parseFrame(response, fheader, vctBlockPair))
				{
					for (int blockIdx = 0, size = vctBlockPair.size(); blockIdx < size; blockIdx++)
					{
						DataBlock planId = vctBlockPair.get(blockIdx).getFirst();
						DataBlock planValue = vctBlockPair.get(blockIdx).getSecond();
						String	label =ConfigStore.bytesToString(planId.getData());
						// Each pair is turned into strings, and the id text is translated through
						// the string table. fillControls then gets the value string as the control
						// id list and the translated id text as the value.
						label =	ConfigStore.lookupText(label , FunctionList.getMapStrTable());

						String	value =ConfigStore.bytesToString(planValue.getData());
						fillControls(value, label);

					}
				}
			}
			else if(uiShowData.getType() == 1){
				// 设置控件属性
				List<String> appendData = uiShowData.getVectorValue();
				// Only a two-entry vector is handled: the first entry lists ids to enable and the
				// second ids to disable. Either may be empty.
				if (appendData.size() == 2) {
					String enabled = appendData.get(0);
					String disabled = appendData.get(1);
					setControlsEnabled(enabled, true);
					setControlsEnabled(disabled, false);
				}
			}
			else if(uiShowData.getType() == 2){
				if(dataStreamInfos != null){
					updateDataStreamValue(uiShowData);
				}
				refreshPending = true;
			}
			else if(uiShowData.getType() == 3){
				updateDataStreamValues(uiShowData);
				refreshPending = true;
				unitRefreshPending = true;
			}
		}
	}

	@Override
	public synchronized void callBeginReadDs(UiShowData uiShowData) {
		List<String> lstUIDataBuffer =  uiShowData.getVectorValue();
		String unitFunctionID = lstUIDataBuffer.get(0);
		if(unitFunctionID!=null){
			StepSequence function = FunctionList.GetFunctionUnitById(unitFunctionID);
			if(function != null ){
				stopRefreshTask();
				unitFunction = function;
				unitRefreshPending = true;
				refreshPending = true;
				startRefresh();
			}
		}
	}

	@Override
	public synchronized void callEndReadDs(UiShowData uiShowData) {
		unitRefreshPending = false;
		refreshPending = false;
		stopRefreshTask();
	}

	@Override
	public void getUiShowDataText(UiShowData uiShowData) {
		ListResult uiData = buildUiData(uiShowData);
		if (uiData != null) {
			mAnalysePresenter.setUiData(uiData);
		}
	}

	/**
	 * Reads one control as a string by its type code: text field content, button caption, selected
	 * combo value, label text, or a date reformatted as yyyyMMdd. Unknown ids, list views (8) and
	 * the remaining types give an empty string. The field targeted by the unit-change control is
	 * returned in the default unit while the changed unit is shown: 50 with factors 1 and 10 gives
	 * 5. Non-numeric content counts as 0.
	 */
	public String getControlValue(String ctrlId){
		String value = "";

		DataStreamCallback ctrl = findControl(ctrlId);
		if(ctrl == null){
			return "";
		}
		ctrl.getCtrlType();
		if (ctrl.getCtrlType() == 8) return "";
		if(ctrl.getCtrlType()==1){
			EditText editCtrl = (EditText) findView(ctrlId);

			if (ctrlId.equals(unitCtrlId)){
				if (!unitDefaultShown){
					String ctrlValue = editCtrl.getText().toString();
					if (!ConfigStore.isNumeric(ctrlValue)){
						ctrlValue = "0";
					}
					int temp = 0;
					if (!ctrlValue.equals("")){
						temp = convertValue(ctrlValue);
					}
					value = String.valueOf(temp).toString();
				}else{
					value = editCtrl.getText().toString();
				}
			}else{
				value = editCtrl.getText().toString();
			}

		}else if(ctrl.getCtrlType()==2){
			Button bth = (Button) findView(ctrlId);
			value = bth.getText().toString();
		}else if(ctrl.getCtrlType()==3){
			Spinner spinner = (Spinner) findView(ctrlId);
			// The spinner position indexes the control's item list. createLayout builds the
			// spinner captions in that same order, which keeps the two aligned.
			value = ((ComboBoxCtrl)ctrl).getItemList().get(spinner.getSelectedItemPosition()).getValue();
		}else if(ctrl.getCtrlType()==0){
			TextView label = (TextView) findView(ctrlId);
			value = label.getText().toString();
		}
		else if (ctrl.getCtrlType()==7){
			TextView textView = (TextView) findView(ctrlId);
			String src = textView.getText().toString();
			// The text must use the year, month and day markers 年, 月 and 日 that createLayout
			// writes. parseDate throws on any other form.
			Calendar calendar = parseDate(src);
			long milliseconds=calendar.getTime().getTime();
			SimpleDateFormat simpleDateFormat2=new SimpleDateFormat("yyyyMMdd");
			value = simpleDateFormat2.format(new Date(milliseconds));
		}

		return value;
	}

	/**
	 * Cuts the text before 日, splits it at 年 and then 月, and sets the calendar to that day with
	 * hour and minute at zero. The month is decremented because Calendar months start at 0.
	 * Seconds and milliseconds keep the current time's values, which the day-only output format
	 * ignores.
	 */
	private Calendar parseDate(String dateStr) {
		Calendar calendar = Calendar.getInstance();
		String dataFront = cutAt(dateStr, "日", "index", "front");
		cutAt(dateStr, "日", "index", "back");
		String  year = cutAt(dataFront, "年", "index", "front");
		String  monthDay = cutAt(dataFront, "年", "index", "back");
		String  month = cutAt(monthDay, "月", "index", "front");
		String  day = cutAt(monthDay, "月", "index", "back");
		calendar.set(Integer.valueOf(year.trim()),Integer.valueOf(month.trim())-1, Integer.valueOf(day.trim()),0,0);
		return calendar;
	}
	/**
	 * Returns the text before or after a keyword. Type "index" uses the first occurrence and any
	 * other type the last; retType "front" returns the part before, anything else the part after.
	 * cutAt("12年34", "年", "index", "front") gives "12", and with "back" it gives "34". A missing
	 * keyword gives "". The after-part skips exactly one character, so the keyword must be a
	 * single character.
	 */
	public static String cutAt(String str,String keyWord,String type,String retType) {

		int index=(!type.equalsIgnoreCase("index"))?str.lastIndexOf(keyWord):str.indexOf(keyWord);

		if(retType.equalsIgnoreCase("front")){
			return (index!=-1)?str.substring(0, index):"";
		}
		else{
			return (index!=-1)?str.substring(index+1, str.length()):"";
		}
	}

	public View findView(String ctrlId){
		return ctrlViews.get(ctrlId);
	}

	/**
	 * Scans every control in row, then column order for the id. The break leaves only the
	 * innermost loop, so a repeated id returns its last occurrence; no match returns null. Every
	 * control's getID() must be non-null.
	 */
	public DataStreamCallback findControl(String ctrlId){

		DataStreamCallback ctrlRet = null;
		for(int rowIdx = 0; rowIdx < rowInfos.size(); rowIdx++){
			List<ColumnInfo> columnInfos = rowInfos.get(rowIdx).getColumnInfoList();
			for(int colIdx = 0; colIdx < columnInfos.size(); colIdx++){
				List<DataStreamCallback> ctrlList = columnInfos.get(colIdx).getVectorCtrl();
				for(int ctrlIdx = 0; ctrlIdx < ctrlList.size(); ctrlIdx++){
					DataStreamCallback ctrl = ctrlList.get(ctrlIdx);
					if(ctrl.getID().equals(ctrlId)){
						ctrlRet = ctrl;
						break;
					}
				}
			}
		}
		return ctrlRet;

	}

	/**
	 * Turns each vector entry into one item string of control values. The ListResult's count is
	 * set from the show data's type and its message from the label. An entry containing '|' merges
	 * its controls' byte lists by bitwise OR. An entry without '|' joins, with commas, the values
	 * of the comma-separated ids in the first vector entry. An empty vector returns null.
	 */
	public ListResult buildUiData(UiShowData uiShowData){
		int count = uiShowData.getVectorValue().size();
		if (count <= 0) return null;

		ListResult uiData = new ListResult();

		Vector<String> itemList = new Vector<String>();

		for (int idx = 0; idx < count; idx++) {
			String items = uiShowData.getVectorValue().get(idx);

			int iCount = items.indexOf('|');

			if (iCount >= 0) {
				// 多个控件的值按位合并
				uiData.setCount(uiShowData.getType());
				uiData.setMessage(uiShowData.getLabel());
				String[] ctrlIds = items.split("\\|");

				// Each control value is split at commas, converted by ConfigStore.toByteArray and
				// ORed byte by byte into the running result. The longer array is reused as the
				// result, so its extra bytes pass through unchanged. Bytes are written back as
				// lowercase hex without padding: 0x01,0x02 ORed with 0x04 gives 0x05,0x02, written
				// as "5,2".
				String tmpValueItems = "";
				for (int m = 0; m < ctrlIds.length; m++) {

					String valueItems = getControlValue(ctrlIds[m]);
					String[] valueItem1 = tmpValueItems.split(",");
					String[] valueItem2 = valueItems.split(",");
					byte[] byteItem1 = ConfigStore.toByteArray(valueItem1);
					byte[] byteItem2 = ConfigStore.toByteArray(valueItem2);

					byte[] resultByte;
					if (byteItem1.length >= byteItem2.length) {
						resultByte = byteItem1;
					} else {
						resultByte = byteItem2;
					}

					tmpValueItems = "";
					String bitStr = "";
					for (int jdx = 0; jdx < resultByte.length; jdx++) {
						if (jdx < byteItem1.length && jdx < byteItem2.length) {
							resultByte[jdx] = (byte) (byteItem1[jdx] | byteItem2[jdx]);
						}
						bitStr = Integer.toHexString(resultByte[jdx] & 0xFF);
						if (jdx == 0) {
							tmpValueItems += bitStr;
						} else {
							tmpValueItems += "," + bitStr;
						}
					}
				}
				itemList.add(tmpValueItems);
			}
			else {
				uiData.setCount(uiShowData.getType());
				uiData.setMessage(uiShowData.getLabel());
				String[] ctrlIds = uiShowData.getVectorValue().get(0).split(",");
				String strItems = "";
				for (int jdx = 0; jdx < ctrlIds.length; jdx++) {
					String strValue = getControlValue(ctrlIds[jdx]);
					if(jdx >0){
						strItems +=",";
					}
					strItems += strValue;
				}
				itemList.add(strItems);
			}
		}
		uiData.setItems(itemList);

		return uiData;
	}

	/**
	 * Returns the trimmed content of a text-field control (type 1). Any other control type or an
	 * unknown id gives an empty string.
	 */
	public String getEditText(String ctrlId){
		String value  = "";
		DataStreamCallback ctrl = findControl(ctrlId);
		if(ctrl != null && ctrl.getCtrlType() == 1){
			EditText editCtrl = (EditText) findView(ctrlId);
			value = editCtrl.getText().toString().trim();
		}

		return value;
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_mdslistdlg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		C90Application.getInstance();

		cancelTimers();
	}

	/**
	 * Back is always consumed here. When the layout has a default return button, back does what
	 * that button does: it moves the force-close sequence to its last step and runs the button's
	 * function, without the click delay or debounce.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (defaultRetCtrl != null){
				String fcl = ((ButtonCtrl)defaultRetCtrl).getForceClose();
				if (fcl != null)
				{
					StepSequence	ss =FunctionList.GetFunctionUnitById(fcl);

					ss.setIndex(ss.getSteps().size()-1);
				}
				StepSequence step = FunctionList.GetFunctionUnitById(((ButtonCtrl)defaultRetCtrl).getFunctionID());
				if (step != null) mAnalysePresenter.executeFunction(step);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override protected void onResume() {
		super.onResume();
		// Marks this instance as the one in front each time it resumes.
		activeInstance = this;
	}
	private String showMode;
	/**
	 * Time of the last accepted control-button click, used for the one-second debounce in
	 * messageHandler.
	 */
	private long lastClickTime;
	/**
	 * Creates the hidden button, selects the rows, then adds a horizontal LinearLayout per row
	 * into listLayout and a view per control, storing each view in ctrlViews. It also sets
	 * defaultRetCtrl, readFunction, uiDataBuffer, dataStreamInfos and the unit-change fields that
	 * later calls depend on. It starts polling when it builds a data-stream control.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat", "ClickableViewAccessibility" }) protected ViewGroup createLayout() {

		hiddenButton = new Button(this);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 5);
		listLayout.addView(hiddenButton, layoutParams);
		hiddenButton.setVisibility(View.GONE);
		hiddenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHandler.sendEmptyMessageDelayed(2, 1000);
			}
		});

		Intent intent = getIntent();
		UiShowData uiShowData = (UiShowData) intent.getSerializableExtra("UIShowData");

		List<RowInfo> showlistRows;
		showListId = uiShowData.getShowListId();
		if (showListId != 0 && DatabaseManager.getInstance().isOpened())
		{
			showlistRows = parseShowList(DatabaseManager.getInstance().getProgramInfoById(showListId).getText());
		}
		else
		{
			showlistRows = uiShowData.getRowInfo();
		}
		rowInfos = new ArrayList<RowInfo>();
		List<String> idList;

		// DataCache.listCache maps this screen's function id to a list. The last entry is a
		// function to run later, and the other entries are the row ids to show.
		Map<String,List<String>> listBackFunction = DataCache.listCache;
		if (listBackFunction == null){
			idList = null;
		}else{
			idList = listBackFunction.get(uiShowData.getFunctionID());
			if (idList!=null && idList.size()>0){
				this.functionId = idList.get(idList.size()-1);
			}
		}


		// Without an id list, every parsed row is shown. Otherwise a row is added once for each
		// non-final list entry equal to its row id, in parsed-row order, so a row id listed twice
		// appears twice. With no parsed rows, rowInfos stays empty.
		for(int i = 0; i < showlistRows.size(); i++){
			if (idList == null || idList.size() == 0){
				rowInfos = showlistRows;
				break;
			}else{
				for (int j = 0; j < idList.size()-1; j++) {
					String id = idList.get(j);
					String rowId = showlistRows.get(i).getRowId();
					if (rowId.equals(id)){
						rowInfos.add(showlistRows.get(i));
					}
				}
			}

		}

		for(int rowIdx = 0; rowIdx < rowInfos.size(); rowIdx++){
			LinearLayout rowLayout = new LinearLayout(this);
			RowInfo rowInfo = rowInfos.get(rowIdx);

			RelativeLayout.LayoutParams rowLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			if (rowIdx == 0){
				rowLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rowLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rowLayout.setGravity(Gravity.CENTER);
			}else{
				// Rows are inserted at index rowIdx, ahead of the hidden button added first, so
				// getChildAt(rowIdx - 1) is the previous row and each row is placed below it.
				rowLp.addRule(RelativeLayout.BELOW,listLayout.getChildAt(rowIdx - 1).getId());
				// The first row is always centred; the align value only sets the gravity of the
				// rows after it.
				int rowAlign = rowInfo.getAlign(); // 0左，1中，2右
				switch(rowAlign){
					case 0:rowLayout.setGravity(Gravity.LEFT);break;
					case 1:rowLayout.setGravity(Gravity.CENTER);break;
					case 2:rowLayout.setGravity(Gravity.RIGHT);break;
					default:rowLayout.setGravity(Gravity.CENTER);break;
				}
			}
			rowLayout.setLayoutParams(rowLp);
			rowLayout.setPadding(0, 20, 0, 20);

			rowLayout.setId(rowIdx+1);
			listLayout.addView(rowLayout, rowIdx);
			List<ColumnInfo> columnInfos = rowInfos.get(rowIdx).getColumnInfoList();

			int columnCount = 0;
			int noValuectrlCount = 0;
			// Counts every control in the row and the labels with blank captions. The blank labels
			// later get zero width.
			for(int colIdx = 0; colIdx < columnInfos.size(); colIdx++){
				List<DataStreamCallback> ctrlList = columnInfos.get(colIdx).getVectorCtrl();
				columnCount += ctrlList.size();
				for(int ctrlIdx = 0; ctrlIdx < ctrlList.size(); ctrlIdx++){
					DataStreamCallback  ctrl = ctrlList.get(ctrlIdx);
					if (ctrl instanceof LabelCtrl) {

						LabelCtrl label = (LabelCtrl) ctrl;
						boolean isEmpty = label.getCaption().trim().equals("");
						boolean isNull = label.getCaption() == null;
						if (isEmpty|isNull) {
							noValuectrlCount++;
						}
					}

				}
			}
			// 空标签不占宽度
			int visibleCount =  columnCount - noValuectrlCount;
			int margin = getResources().getDimensionPixelSize(R.dimen.x15);

			// Each control's width is the screen width minus one x15 margin per visible control
			// and 20 px, divided by the visible count when blank labels exist and by all controls
			// otherwise. With a 720 px screen, a 15 px margin, 3 controls and 1 blank label: (720
			// - 30 - 20) / 2 = 335. With no blank label: (720 - 45 - 20) / 3 = 218. A row of only
			// blank labels divides by all of them.
			int columnWidth = margin*visibleCount;


			if(columnCount > noValuectrlCount && noValuectrlCount != 0){
				columnWidth = (screenWidth - columnWidth - 20) / visibleCount;
			}else if (columnCount == 0){
				columnWidth = screenWidth - columnWidth - 20 ;
			}else{
				columnWidth = (screenWidth - columnWidth - 20) / columnCount;
			}

			for(int colIdx = 0; colIdx < columnInfos.size(); colIdx++){
				final LinearLayout columnLayout = new LinearLayout(this);
				ColumnInfo columnInfo = columnInfos.get(colIdx);

				LayoutParams ctrlParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				columnLayout.setOrientation(LinearLayout.HORIZONTAL);

				rowLayout.addView(columnLayout, ctrlParams);

				List<DataStreamCallback> ctrlList = columnInfo.getVectorCtrl();
				for(int ctrlIdx = 0; ctrlIdx < ctrlList.size(); ctrlIdx++){
					final DataStreamCallback ctrl = ctrlList.get(ctrlIdx);
					// Every control in the row gets this same width, which the view code below
					// uses as its layout width.
					ctrl.setWidth(columnWidth);
					if(ctrl instanceof ButtonCtrl){
						// This button's function and force-close id are also what the back key
						// runs.
						if (ctrl.getID().equals("default_ret_btn")){
							defaultRetCtrl = ctrl;
						}
						Button button = new Button(this);
						button.setText(((ButtonCtrl)ctrl).getCaption());
						button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.y26));
						if(!ctrl.getEnable()){
							button.setEnabled(false);
						}
						button.setTextColor(getResources().getColor(R.color.button_login_color));

						LayoutParams btnParams = new LinearLayout.LayoutParams(ctrl.getWidth(), LayoutParams.WRAP_CONTENT);
						button.setPadding(0,  10,  0, 10);
						button.setBackgroundResource(R.drawable.regiset_login_button_bg);
						int margin_btn = getResources().getDimensionPixelSize(R.dimen.x10);
						btnParams.setMargins(margin_btn, 0, margin_btn, 0);
						btnParams.gravity = Gravity.CENTER;
						button.setLayoutParams(btnParams);
						columnLayout.addView(button);
						ctrlViews.put(ctrl.getID(), button);

						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {


								// The click pauses polling, records the function in ButtonStatus
								// and posts message 0 with the function and force-close ids 100 ms
								// later. messageHandler resumes polling whether it runs the click
								// or drops it.
								refreshPending = false;
								String	strFuncId = ((ButtonCtrl)ctrl).getFunctionID();
								ButtonStatus.getInstance().addButton(strFuncId);
								String fcl = ((ButtonCtrl)ctrl).getForceClose();


								List<String> idAndClose = new ArrayList<>();
								idAndClose.add(strFuncId);
								idAndClose.add(fcl);
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = idAndClose;
								messageHandler.sendMessageDelayed(msg, 100);

							}
						});
					}
					else if (ctrl instanceof ComboBoxCtrl){
						Spinner spinner = new Spinner(this);
						LayoutParams spinnerParams = new LinearLayout.LayoutParams(ctrl.getWidth(), LayoutParams.WRAP_CONTENT);
						List<ComboBoxItem> itemList = ((ComboBoxCtrl)ctrl).getItemList();
						String[] captions = new String[itemList.size()];
						int selectedIndex = 0;
						// When several items are marked selected, the last one wins; with none
						// selected, index 0 is used.
						for(int idx = 0; idx < itemList.size(); idx++){
							captions[idx] = itemList.get(idx).getCaption();
							if(itemList.get(idx).getSelected()){
								selectedIndex = idx;
							}
						}
						int margin_spinner = getResources().getDimensionPixelSize(R.dimen.x10);
						spinnerParams.setMargins(margin_spinner, 0, margin_spinner, 0);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mds_spinner_title, captions);
						adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
						spinner.setAdapter(adapter);
						// After setAdapter, which moves the selection back to the first item.
						spinner.setSelection(selectedIndex);
						spinner.setGravity(Gravity.CENTER);
						spinner.setBackgroundResource(R.drawable.mds_spinner_bg);
						spinner.setPadding(15, 10, 20, 10);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						columnLayout.addView(spinner, spinnerParams);
						ctrlViews.put(ctrl.getID(), spinner);

					}else if(ctrl instanceof ListViewCtrl){
						ListView measuredListView = new ListView(this);
						measuredListView.setDivider(getResources().getDrawable(R.color.color_line));
						int h_listView = getResources().getDimensionPixelSize(R.dimen.y1);
						measuredListView.setDividerHeight(h_listView);

						// The measured-value list has a fixed 300 dp height, converted to pixels
						// with rounding. It starts with only the header row, and
						// updateDataStreamValues later replaces its adapter.
						int height = 300;
						float density = getResources().getDisplayMetrics().density;

						LayoutParams dataListViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * density + 0.5f));

						columnLayout.addView(measuredListView, dataListViewParams);

						ctrlViews.put(ctrl.getID(), measuredListView);
						measuredInfos = new ArrayList<Object>();
						measuredInfo = new MeasuredInfo();
						measuredInfo.setMeasuredName(getResources().getString(R.string.measured_dataName));
						measuredInfo.setMeasuredValue(getResources().getString(R.string.str_header_value));
						measuredInfos.add(measuredInfo);
						MeasuredInfoAdapter adapter = new MeasuredInfoAdapter(measuredInfos, this);
						measuredListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					else if(ctrl instanceof DataStreamCtrl){
						dataStreamListView = new ListView(this);
						// While a finger is down on the data-stream list, the outer ScrollView is
						// told not to intercept, so the list scrolls itself; lifting the finger
						// hands scrolling back. Returning false leaves the list's own touch
						// handling in place.
						dataStreamListView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP)
									scrollView.requestDisallowInterceptTouchEvent(false);
								else
									scrollView.requestDisallowInterceptTouchEvent(true);
								return false;
							}
						});
						dataStreamInfos = new ArrayList<Object>();
						DataStreamInfo dataStreamInfo = new DataStreamInfo();
						dataStreamInfo.setStrID(getString(R.string.str_header_serial_number));
						dataStreamInfo.setStrGroup(getString(R.string.str_header_group_id));
						dataStreamInfo.setStrCaption(getString(R.string.str_header_datastream_name));
						dataStreamInfo.setStrValue(getString(R.string.str_header_value));
						dataStreamInfo.setValueRange(getString(R.string.str_header_value_range));
						dataStreamInfo.setStrUnit(getResources().getString(R.string.str_header_value_unit));
						dataStreamInfo.setStrMaxValue(getString(R.string.str_header_max));
						dataStreamInfos.add(dataStreamInfo);

						final DataStreamCtrl dataStreamCtrl = (DataStreamCtrl)ctrl;
						readFunction =  FunctionList.GetFunctionUnitById(dataStreamCtrl.getFunctionID());

						// Ids are padded to four digits, so "7" becomes "0007" and "123" becomes
						// "0123"; longer ids stay as they are. Only ids found in the data-stream
						// groups become list rows and request items, so list row dsIdx always
						// matches request item dsIdx - 1.
						String[] dsids = dataStreamCtrl.getDataStreamID().split(",");
						Map<String,DataStreamGroup> groupMap = FunctionList.getMapDataStreamGroup();

						// The read request has count 2, the control's buffer label as its message
						// and the found ids as its items. refreshData gives it to the presenter
						// before each readFunction run.
						uiDataBuffer = new ListResult();
						uiDataBuffer.setCount(2);
						uiDataBuffer.setMessage(dataStreamCtrl.getUIDataBufferLabel());
						Vector<String> items = new Vector<String>();
						for(int idx = 0; idx < dsids.length; idx++){
							if (dsids[idx].length() == 1){
								dsids[idx] = "000"+dsids[idx];
							}else if (dsids[idx].length() == 2){
								dsids[idx] = "00"+dsids[idx];
							}else if (dsids[idx].length() == 3){
								dsids[idx] = "0"+dsids[idx];

							}

							DataStream dataSteam = DataStreamLookup.findDataStream(groupMap, dsids[idx]);
							if(dataSteam != null){
								DataStreamInfo info = new DataStreamInfo();

								info.setStrID(dsids[idx]);
								info.setStrCaption(dataSteam.getCaption());
								info.setStrUnit(dataSteam.getUnit());
								info.setStrMaxValue(dataSteam.getMaxValue());
								info.setStrMinValue(dataSteam.getMinValue());
								dataStreamInfos.add(info);

								items.add(dsids[idx]);
							}
						}
						uiDataBuffer.setItems(items);

						dataStreamListView.setDivider(getResources().getDrawable(R.color.color_line));
						int h_dataStream = getResources().getDimensionPixelSize(R.dimen.y1);
						dataStreamListView.setDividerHeight(h_dataStream);

						dataStreamAdapter = new DataStreamListAdapter(this, dataStreamInfos);
						dataStreamListView.setAdapter(dataStreamAdapter);
						// The list is as tall as its rows but at most 320 dp. At density 2 the cap
						// is 640 px, so a 500 px list keeps 500 px and an 800 px list is cut to
						// 640 px and scrolls.
						int height = 320;
						float density = getResources().getDisplayMetrics().density;
						int listHeight = measureListHeight(dataStreamListView, null);

						LayoutParams dataListViewParams = null;
						if (listHeight >= (int) (height * density + 0.5f)) {
							dataListViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (height * density + 0.5f));
						} else {
							dataListViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, listHeight);
						}
						columnLayout.addView(dataStreamListView, dataListViewParams);
						columnLayout.setLayoutParams(dataListViewParams);
						ctrlViews.put(ctrl.getID(), dataStreamListView);

						dataStreamAdapter.setListView(dataStreamListView);
						// Polling starts here. A screen without a data-stream control runs no
						// reads until callBeginReadDs.
						startRefresh();
					}
					else if(ctrl instanceof LabelCtrl){
						LabelCtrl label = (LabelCtrl) ctrl;
						boolean isEmpty = label.getCaption().trim().equals("");
						boolean isNull = label.getCaption() == null;
						if (isEmpty || isNull) {
							// A blank caption gets zero width, matching the blank-label count used
							// for the column width.
							ctrl.setWidth(0);
						}
						TextView textView = new TextView(this);
						// Literal backslash-n sequences in the caption become real line breaks.
						String strCaption = label.getCaption().replace("\\n","\n");
						textView.setText(strCaption);

						LayoutParams labelParams = new LinearLayout.LayoutParams(ctrl.getWidth(), LayoutParams.WRAP_CONTENT);
						int labelSize = getResources().getDimensionPixelSize(R.dimen.y26);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
						textView.setTextColor(getResources().getColor(R.color.master_text_color));
						// Align 1 centres the text horizontally and 2 aligns it right; other
						// values keep the TextView's default gravity.
						if(((LabelCtrl)ctrl).getAlign() == 1 || ((LabelCtrl)ctrl).getAlign() == 2 || ((LabelCtrl)ctrl).getAlign() == 1){
							if(((LabelCtrl)ctrl).getAlign() == 1) {
								textView.setGravity(Gravity.CENTER_HORIZONTAL);
							} else if(((LabelCtrl)ctrl).getAlign() == 2){
								textView.setGravity(Gravity.RIGHT);
							}else {
								textView.setGravity(Gravity.LEFT);
							}
						}
						columnLayout.addView(textView, labelParams);
						if (ctrl.getID() != null) {
							ctrlViews.put(ctrl.getID(), textView);
						}
					}
					else if(ctrl instanceof TextCtrl){
						EditText edit = new EditText(this);

						// A disabled text control cannot take focus by touch. An enabled one gets
						// a length filter when max_length is positive.
						if(!ctrl.getEnable()){
							edit.setFocusableInTouchMode(false);
						}else{
							TextCtrl textCtrl =	(TextCtrl )ctrl;
							if (textCtrl .getMaxLength() > 0) {
								edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(((TextCtrl) ctrl).getMaxLength())});
							}
						}
						LayoutParams editParams = new LinearLayout.LayoutParams(ctrl.getWidth(), LayoutParams.WRAP_CONTENT);
						int margin_edit = getResources().getDimensionPixelSize(R.dimen.y26);
						edit.setTextSize(TypedValue.COMPLEX_UNIT_PX,margin_edit);
						edit.setTextColor(getResources().getColor(R.color.master_text_color));
						TextCtrl textCtrl =	(TextCtrl )ctrl;

						// Style 0 draws an underline drawable whose width is the control width
						// scaled by screen width over 768, so 200 on a 1536 px screen gives 400.
						// Style 1 uses a rounded background, and other styles keep the default.
						if (textCtrl.getnStyles() == 0) {
							edit.setBackground(null);
							edit.setMaxLines(1);
							edit.setSingleLine(false);
							edit.setEllipsize(TextUtils.TruncateAt.END);
							Drawable drawable1 = getResources().getDrawable(R.drawable.line_edit);
							drawable1.setBounds(0, 0, ctrl.getWidth() * CommonUtils.getScreenWidth(this)/768, drawable1.getMinimumHeight());//这里设置图片位置
							edit.setCompoundDrawables(null, null, null, drawable1);
						}else if (textCtrl.getnStyles() == 1) {
							edit.setBackgroundResource(R.drawable.corner_radius_edittext);
						}
						edit.setText(((TextCtrl)ctrl).getDefaultValue());
						columnLayout.addView(edit, editParams);
						if (ctrl.getID() != null) {
							ctrlViews.put(ctrl.getID(), edit);
						}
					}
					else if(ctrl instanceof ImageCtrl)
					{

						final Button btnImage = new Button(this);
						ImageCtrl imgCtrl = (ImageCtrl)ctrl;
						btnImage.setText(imgCtrl.getCaption());
						final	String	path = imgCtrl.getPath();
						// The image button is disabled when the path is null, empty or does not
						// name an existing file.
						if(path == "" || path == null){
							btnImage.setEnabled(false);
						}
						if(path != null ) {
							File imgFile = new File(path);
							if(!imgFile.isFile() || !imgFile.exists()){
								btnImage.setEnabled(false);
							}
						}
						LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80);
						btnImage.setPadding(20,  10,  20, 10);
						imgParams.gravity = Gravity.CENTER;
						columnLayout.addView(btnImage, imgParams);
						btnImage.setGravity(Gravity.CENTER_HORIZONTAL);
						ctrlViews.put(ctrl.getID(), btnImage);
						btnImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Shows the image path in a toast and opens ImageDialog on that
								// path.
								ToastUtil.showToastWithDuration(MDSListDlgNew.this, getString(R.string.str_VIN_image_position)+path,Toast.LENGTH_SHORT);
								ImageDialog imageDialog = new ImageDialog(MDSListDlgNew.this,path);
								imageDialog.show2();
							}
						});

					}
					else if (ctrl instanceof DateCtrl) {
						// Starts with today's date in the 年/月/日 form that getControlValue parses
						// back. Tapping the text opens DatePickDialog anchored to it.
						TextView DatePickerText = new TextView(this);
						DatePickerText.setMinimumWidth(100);
						DatePickerText.setBackgroundResource(R.drawable.btn_style_four_normal);
						long l= System.currentTimeMillis();
						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
						DatePickerText.setText(simpleDateFormat.format(new Date(l)));
						DatePickerText.setEnabled(ctrl.getEnable());
						DatePickerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.y26));
						LayoutParams editParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						DatePickerText.setPadding(10, 5, 10, 5);
						editParams.gravity = Gravity.CENTER;
						columnLayout.addView(DatePickerText, editParams);
						DatePickerText.setGravity(Gravity.CENTER_HORIZONTAL);
						ctrlViews.put(ctrl.getID(), DatePickerText);
						DatePickerText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								long l= System.currentTimeMillis();
								SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日HH:MM");
								DatePickDialog datePickDialog = new DatePickDialog(MDSListDlgNew.this, simpleDateFormat.format(new Date(l)));
								datePickDialog.showAt(DatePickerText);
							}
						});
					}
					else if (ctrl instanceof UnitChangeCtrl)
					{
						// Two non-clickable buttons show the default and changed captions inside a
						// RelativeLayout that takes the clicks. Both factors are parsed with
						// Double.valueOf, so their attributes must be numeric. With several
						// unit-change controls, the last one's factors apply to every conversion.
						RelativeLayout relativeLayout=new RelativeLayout(MDSListDlgNew.this);
						relativeLayout.setPadding(5,5,5,5);
						relativeLayout.setFocusable(true);

						Button button =new Button(MDSListDlgNew.this);
						button.setFocusable(false);
						Button changedButton =new Button(MDSListDlgNew.this);
						changedButton.setFocusable(false);
						UnitChangeCtrl unit = (UnitChangeCtrl)ctrl;
						final String showId=unit.getShowId();
						final String unit_default=unit.getUc().getUnit_default();
						final String unit_changed=unit.getUc().getUnit_changed();
						unitDefault = Double.valueOf(unit_default);
						unitChanged = Double.valueOf(unit_changed);
						button.setText(unit.getUc().getCaption_default());
						changedButton.setText(unit.getUc().getCaption_changed());
						button.setClickable(false);
						changedButton.setClickable(false);
						button.setBackgroundResource(R.drawable.back_unit_light);
						button.setTextColor(getResources().getColor(R.color.white));
						RelativeLayout.LayoutParams changedButtonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						changedButtonParams.setMargins(30,10,0,0);
						changedButton.setLayoutParams(changedButtonParams);
						changedButton.setBackgroundResource(R.drawable.back_unit_gray);
						changedButton.setTextColor(getResources().getColor(R.color.white));

						relativeLayout.addView(changedButton);
						relativeLayout.addView(button);
						columnLayout.addView(relativeLayout,changedButtonParams);

						if (!ctrl.getEnable()){
							relativeLayout.setFocusable(false);
							relativeLayout.setEnabled(false);
						}else{
							// Only an enabled unit-change control sets unitCtrlId, which is what
							// makes getControlValue convert the target field.
							unitCtrlId = unit.getShowId();
						}

						relativeLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// Converts the number in the target field to the other unit,
								// writes it back and flips unitDefaultShown. Non-numeric text
								// shows a toast and leaves both the field and the flag as they
								// were. Switching to the changed unit multiplies, so 5 with
								// factors 1 and 10 becomes 50; switching back divides 50 into 5.
								String	editStr=getEditText(showId);
								getControlValue(unitCtrlId);
								if (unitDefaultShown){
									button.setText(((UnitChangeCtrl)ctrl).getUc().getCaption_changed());
									if(!ConfigStore.isNumeric(editStr)){
										ToastUtil.showToastWithDuration(MDSListDlgNew.this, getString(R.string.str_input_digital), Toast.LENGTH_SHORT);
										return;
									}
									int temp = 0;
									if (!editStr.equals("")){
										temp = convertValue(editStr);
									}

									fillControls(showId, String.valueOf(temp).toString());
									unitDefaultShown = false;
								}else{
									button.setText(((UnitChangeCtrl)ctrl).getUc().getCaption_default());
									if(!ConfigStore.isNumeric(editStr)){
										ToastUtil.showToastWithDuration(MDSListDlgNew.this, getString(R.string.str_input_digital),Toast.LENGTH_SHORT);
										return;
									}
									int temp = 0;
									if (!editStr.equals("")){
										temp = convertValue(editStr);
									}

									fillControls(showId, String.valueOf(temp).toString());
									unitDefaultShown = true;
								}
							}
						});
						ctrlViews.put(ctrl.getID(), relativeLayout);
					}


				}


			}
		}
		return listLayout;
	}

	/**
	 * Reads item elements from the parser's current position up to the end tag named strKeyWord
	 * and leaves the parser on that tag for the caller's next(). Each item gets its value,
	 * translated caption and selected flag. nextTag skips whitespace between tags. An I/O, number
	 * or parse error returns the items read so far.
	 */
	protected List<ComboBoxItem> parseComboItems(XmlPullParser xmlPullParser, String strKeyWord){


		List<ComboBoxItem> comboItems = new ArrayList<ComboBoxItem>();
		try{
			int eventType = xmlPullParser.getEventType();
			boolean done = false;
			String name = "";

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				try {
					name = xmlPullParser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("item".equals(name)) {
								ComboBoxItem comboBoxItem = new ComboBoxItem();
								comboBoxItem.setValue(xmlPullParser.getAttributeValue(null, "value"));
								comboBoxItem.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption")));
								comboBoxItem.setSelected(ConfigStore.parseSelected(xmlPullParser.getAttributeValue(null, "selected")));

								comboItems.add(comboBoxItem);
							}
							break;
						case XmlPullParser.END_TAG:
							if (strKeyWord.equals(name)) {
								done = true;
							}
					}
					if (!done) {
						eventType = xmlPullParser.nextTag();
					}
				}
				catch (NumberFormatException e1) {
					e1.printStackTrace();
					return comboItems;
				}
				catch (IOException e2) {
					e2.printStackTrace();
					return comboItems;
				}

			}


		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
		return comboItems;
	}

	/**
	 * Parses show-list XML into rows. A row element opens a row and its column list, a column
	 * element opens a column and its control list, and each control element appends a control with
	 * a type code. Closing column and row elements attach these lists, and closing show_list
	 * stops. Null or empty text gives an empty list; an error returns the rows completed so far.
	 */
	protected List<RowInfo> parseShowList(String strShowList){
		List<RowInfo> listRowINfo = new ArrayList<RowInfo>();

		try{
			if (TextUtils.isEmpty(strShowList)) return listRowINfo;
			//初始化pull解析器
			ByteArrayInputStream inputStream = new ByteArrayInputStream(strShowList.getBytes(StandardCharsets.UTF_8));
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			boolean done = false;
			String name = "";
			RowInfo rowInfo = null;
			List<ColumnInfo> columnInfoList = null;
			ColumnInfo columnInfo = null;
			List<DataStreamCallback> dataStreamCallbackList = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				try {
					name = xmlPullParser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("row".equals(name)) {
								rowInfo = new RowInfo();
								rowInfo.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								rowInfo.setAlign(ConfigStore.parseAlign(xmlPullParser.getAttributeValue(null, "vertical_align")));
								rowInfo.setRowId(xmlPullParser.getAttributeValue(null, "ID"));
								columnInfoList = new ArrayList<ColumnInfo>();
							} else if ("column".equals(name)) {
								columnInfo = new ColumnInfo();
								dataStreamCallbackList = new ArrayList<DataStreamCallback>();
								columnInfo.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								columnInfo.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								columnInfo.setAlign(ConfigStore.parseAlign(xmlPullParser.getAttributeValue(null, "align")));
							}
							else if ("lable".equals(name)) {
								LabelCtrl labelCtrl = new LabelCtrl();
								labelCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								labelCtrl.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								labelCtrl.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								labelCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								labelCtrl.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption")));
								labelCtrl.setValue(xmlPullParser.getAttributeValue(null, "value"));
								labelCtrl.setAlign(ConfigStore.parseAlign(xmlPullParser.getAttributeValue(null, "align")));
								labelCtrl.setFont(xmlPullParser.getAttributeValue(null, "font"));
								labelCtrl.setHscrollbar(xmlPullParser.getAttributeValue(null, "hscrollbar"));
								labelCtrl.setVscrollbar(xmlPullParser.getAttributeValue(null, "vscrollbar"));
								labelCtrl.setCtrlType(0);
								dataStreamCallbackList.add(labelCtrl);
							} else if ("button".equals(name)) {
								ButtonCtrl	buttonCtrl = new ButtonCtrl();
								buttonCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								buttonCtrl.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								buttonCtrl.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								buttonCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								buttonCtrl.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption")));
								buttonCtrl.setFunctionID(xmlPullParser.getAttributeValue(null, "function"));
								buttonCtrl.setFont(xmlPullParser.getAttributeValue(null, "font"));
								buttonCtrl.setForceClose(xmlPullParser.getAttributeValue(null, "force_close"));
								buttonCtrl.setCtrlType(2);
								dataStreamCallbackList.add(buttonCtrl);
							} else if ("text".equals(name)) {
								TextCtrl textCtrl = new TextCtrl();
								textCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								textCtrl.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								textCtrl.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								textCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								textCtrl.setDefaultValue(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "default_value")));
								String str = xmlPullParser.getAttributeValue(null, "max_length");
								if (TextUtils.isEmpty(str)) {
									textCtrl.setMaxLength(0);
								} else {
									textCtrl.setMaxLength(Integer.valueOf(str));
								}
								textCtrl.setCtrlType(1);
								dataStreamCallbackList.add(textCtrl);
							} else if ("combo_box".equals(name)) {
								ComboBoxCtrl comboBoxCtrl = new ComboBoxCtrl();
								comboBoxCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								comboBoxCtrl.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								comboBoxCtrl.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								comboBoxCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								// The combo-box and unit-change readers consume their child
								// elements up to their own end tag, so this loop's next() resumes
								// just after it.
								comboBoxCtrl.setItemList(parseComboItems(xmlPullParser, "combo_box"));
								comboBoxCtrl.setCtrlType(3);
								dataStreamCallbackList.add(comboBoxCtrl);
							} else if ("data_stream_ctrl".equals(name)) {
								DataStreamCtrl dataStreamCtrl = new DataStreamCtrl();
								dataStreamCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								dataStreamCtrl.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								dataStreamCtrl.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								dataStreamCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								dataStreamCtrl.setDataStreamID(xmlPullParser.getAttributeValue(null, "data_stream_ID"));
								dataStreamCtrl.setFunctionID(xmlPullParser.getAttributeValue(null, "function"));
								dataStreamCtrl.setUIDataBufferLabel(xmlPullParser.getAttributeValue(null, "ui_data_buffer_label"));
								dataStreamCtrl.setCtrlType(4);
								dataStreamCallbackList.add(dataStreamCtrl);
							} else if ("vw_data_stream_ctrl".equals(name)) {
								ListViewCtrl listViewCtrl = new ListViewCtrl();
								listViewCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								listViewCtrl.setWidth(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "width")));
								listViewCtrl.setHeight(ConfigStore.toInt(xmlPullParser.getAttributeValue(null, "height")));
								// Type 8 makes fillControls and getControlValue skip this control.
								listViewCtrl.setCtrlType(8);
								dataStreamCallbackList.add(listViewCtrl);
							} else if ("show_unit_change".equals(name)) {
								UnitChangeCtrl	unitChangeCtrl = new UnitChangeCtrl();
								unitChangeCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								unitChangeCtrl.setShowId(xmlPullParser.getAttributeValue(null, "show_id"));
								unitChangeCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								unitChangeCtrl.setUc(parseUnitChange(xmlPullParser,"show_unit_change"));
								unitChangeCtrl.setCtrlType(5);
								dataStreamCallbackList.add(unitChangeCtrl);
							} else if ("show_image".equals(name)) {
								ImageCtrl imageCtrl = new ImageCtrl();
								imageCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								imageCtrl.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption")));
								imageCtrl.setPath(xmlPullParser.getAttributeValue(null, "path"));
								imageCtrl.setCtrlType(6);
								dataStreamCallbackList.add(imageCtrl);
							} else if ("show_date".equals(name)) {
								DateCtrl dateCtrl = new DateCtrl();
								dateCtrl.setEnable(ConfigStore.parseEnable(xmlPullParser.getAttributeValue(null, "enable")));
								dateCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								dateCtrl.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption")));
								dateCtrl.setCtrlType(7);
								dataStreamCallbackList.add(dateCtrl);
							} else if ("image".equals(name)) {
								PictureCtrl pictureCtrl = new PictureCtrl();
								pictureCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								pictureCtrl.setCaption(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption")));
								pictureCtrl.setPath(xmlPullParser.getAttributeValue(null, "path"));
								pictureCtrl.setCtrlType(6);
								dataStreamCallbackList.add(pictureCtrl);
							} else if ("show_bar_code".equals(name)) {
								BarCodeCtrl barCodeCtrl = new BarCodeCtrl();
								barCodeCtrl.setID(xmlPullParser.getAttributeValue(null, "ID"));
								barCodeCtrl.setShowId(xmlPullParser.getAttributeValue(null, "show_id"));
								barCodeCtrl.setCtrlType(9);
								dataStreamCallbackList.add(barCodeCtrl);
							}
							break;
						case XmlPullParser.END_TAG:
							if ("show_list".equals(name)) {
								done = true;
							} else if ("row".equals(name)) {
								// Controls must sit inside a column and columns inside a row,
								// because these lists exist only between the opening and closing
								// tags.
								rowInfo.setColumnInfoList(columnInfoList);
								listRowINfo.add(rowInfo);
								columnInfoList = null;
								rowInfo = null;
							} else if ("column".equals(name)) {
								columnInfo.setCustomCtrl(dataStreamCallbackList);
								columnInfoList.add(columnInfo);
								columnInfo = null;
							}
							break;
					}
					if (!done) {
						eventType = xmlPullParser.next();
					}
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
					return listRowINfo;
				} catch (IOException e2) {
					e2.printStackTrace();
					return listRowINfo;
				}
			}
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
		return listRowINfo;
	}

	/**
	 * Collects the default and changed unit factors and captions from the two child elements, up
	 * to the end tag strKeyWord. A missing child leaves its fields unset.
	 */
	protected UnitChangeInfo parseUnitChange(XmlPullParser xmlPullParser, String strKeyWord){

		UnitChangeInfo uc = new UnitChangeInfo();

		try{
			int eventType = xmlPullParser.getEventType();
			boolean done = false;
			String name = "";

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				try {
					name = xmlPullParser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if("show_unit_default".equals(name)){
								uc.setUnit_default(xmlPullParser.getAttributeValue(null, "unit_default"));
								uc.setCaption_default(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption_default")));
							}
							if("show_unit_changed".equals(name)){
								uc.setUnit_changed(xmlPullParser.getAttributeValue(null, "unit_changed"));
								uc.setCaption_changed(StrTableUtils.translate(FunctionList.getMapStrTable(), xmlPullParser.getAttributeValue(null, "caption_changed")));
							}
							break;
						case XmlPullParser.END_TAG:
							if (strKeyWord.equals(name)) {
								done = true;
							}
					}
					if (!done) {
						eventType = xmlPullParser.nextTag();
					}
				}
				catch (NumberFormatException e1) {
					e1.printStackTrace();
					return uc;
				}
				catch (IOException e2) {
					e2.printStackTrace();
					return uc;
				}
			}
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}

		return uc;
	}
	/**
	 * Rebuilds the measured-value list from each cached frame. The first pair's id names the
	 * ListView in ctrlViews, and each later pair becomes a row after a fresh header. Names and
	 * values come from the string table and units from data-stream group "0". This needs a
	 * non-empty group map that contains group "0" and a frame with at least one pair.
	 */
	public void updateDataStreamValues(UiShowData uiShowData)
	{

		if (uiShowData != null)
		{
			for (int uiIdx = 0; uiIdx < uiShowData.getVectorValue().size(); uiIdx++)
			{
				String strDataBufferLabel = uiShowData.getVectorValue().get(uiIdx);
				Vector<Byte> byLastFrame = DataCache.getBytes(strDataBufferLabel);
				byLastFrame.size();
				FrameHeader fheader = new FrameHeader();
				Vector<DataBlockPair> vctBlockPair = new Vector<DataBlockPair>();

				// 填写控件
				// 收到应答帧，
				if (ConfigStore.parseFrame(byLastFrame, fheader, vctBlockPair))
				{
					// 解析帧内容（将数据块对放入vctBlockPair中）
					int		nSize = vctBlockPair.size();
					Map<String, DataStreamGroup> mapDataStreamGroup = FunctionList.getMapDataStreamGroup();
					if (mapDataStreamGroup != null && mapDataStreamGroup.size() != 0)
					{
						DataStreamGroup  dataStreamGroup = mapDataStreamGroup.get("0");
						Map<String, DataStream> mapDataStreams = dataStreamGroup.getMapDataStream();

						List<Object> list = new ArrayList<>();
						String		strID0 =ConfigStore.bytesToString(vctBlockPair.get(0).getFirst().getData());
						ListView	measuredListView =	(ListView)ctrlViews.get(strID0);
						measuredInfo = new MeasuredInfo();
						measuredInfo.setMeasuredName(getResources().getString(R.string.measured_dataName));
						measuredInfo.setMeasuredValue(getResources().getString(R.string.str_header_value));
						list.add(measuredInfo);
						String findStr = "";
						for (int pairIdx = 1; pairIdx < nSize; pairIdx++)
						{
							measuredInfo = new MeasuredInfo();
							String	strID =ConfigStore.bytesToString(vctBlockPair.get(pairIdx).getFirst().getData());
							System.out.println("====STRID==" + strID);
							// 数据流序号取自ID的第6、7位（十六进制）
							String tmp1 = String.valueOf(Integer.parseInt(strID.substring(5, 7), 16));
							if (tmp1.length()==1){
								findStr = "000"+tmp1;
							}else if (tmp1.length()==2){
								findStr = "00"+tmp1;
							}else if (tmp1.length()==3){
								findStr = "0"+tmp1;
							}

							// When the raw id has no string-table entry, an eight-character DDS
							// name is built from the same number, so 26 becomes DDS00026, and that
							// name is looked up instead. An id that still has no text gets a blank
							// name.
							if (ConfigStore.lookupText(strID, FunctionList.getMapStrTable()).equals(strID)){
								if (tmp1.length()==1)
								{
									strID = "DDS0000"+tmp1;
								}else if (tmp1.length()==2)
								{
									strID = "DDS000"+tmp1;
								}else if (tmp1.length()==3)
								{
									strID = "DDS00"+tmp1;
								}
							}
							String strName =ConfigStore.lookupText(strID, FunctionList.getMapStrTable());
							if (strName.equals(strID)){
								measuredInfo.setMeasuredName("");
							}else{
								measuredInfo.setMeasuredName(strName);
							}
							String	strValue2 =ConfigStore.bytesToString(vctBlockPair.get(pairIdx).getSecond().getData());
							// An empty value or the listed constant shows a blank value. Otherwise
							// the translated value is shown, followed by the data stream's unit
							// when one is found.
							if (strValue2.isEmpty()||strValue2.equals("FSS00000")){
								measuredInfo.setMeasuredValue("");
							}else{
								String	strValue1 =ConfigStore.lookupText(strValue2, FunctionList.getMapStrTable());

								DataStream dataStream = mapDataStreams.get(findStr);

								String unit = "";
								if (dataStream == null){
									measuredInfo.setMeasuredValue(strValue1);
								}else{
									unit = dataStream.getUnit();
									measuredInfo.setMeasuredValue(strValue1+unit);
								}

							}

							list.add(measuredInfo);

						}
						// A new adapter replaces the whole list on each frame.
						MeasuredInfoAdapter adapter = new MeasuredInfoAdapter(list, this);
						measuredListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	@Override
	public void updateControlState(UiShowData  uiShowData)
	{
		// Both presenter callbacks lead to handleUiMessage and so share its type handling and
		// lock.
		handleUiMessage(uiShowData);
	}
	@Override
	public void updateUIMsg(UiShowData uiShowData) {
		handleUiMessage(uiShowData);
	}

	/**
	 * Copies each id/value pair from the cached frames into the data-stream rows. An id must equal
	 * a row's padded four-digit id, and the value is translated through the string table. The
	 * first matching row after the header is updated in both the model and the adapter. A single
	 * notifyDataSetChanged runs after all labels are processed.
	 */
	public void updateDataStreamValue(UiShowData uiShowData){

		if(uiShowData != null){
			for(int uiIdx = 0; uiIdx < uiShowData.getVectorValue().size(); uiIdx++){
				String strDataBufferLabel = uiShowData.getVectorValue().get(uiIdx);
				Vector<Byte> byLastFrame = DataCache.getBytes(strDataBufferLabel);
				FrameHeader fheader = new FrameHeader();
				Vector<DataBlockPair> vctBlockPair = new Vector<DataBlockPair>();

				// 填写控件
				// 收到应答帧，
				if (ConfigStore.parseFrame(byLastFrame, fheader, vctBlockPair)){
					// 解析帧内容（将数据块对放入vctBlockPair中）
					int		nSize = vctBlockPair.size();
					for (int pairIdx = 0; pairIdx < nSize; pairIdx++)
					{

						String tmps =ConfigStore.bytesToString(vctBlockPair.get(pairIdx).getFirst().getData());
						DataBlock block2 = vctBlockPair.get(pairIdx).getSecond();
						String	strValue2 =ConfigStore.lookupText(ConfigStore.bytesToString(block2.getData()), FunctionList.getMapStrTable());
						for(int dsIdx = 1; dsIdx < dataStreamInfos.size(); dsIdx++){
							DataStreamInfo info = (DataStreamInfo)dataStreamInfos.get(dsIdx);
							if(info != null){
								if(info.getStrID().equals(tmps)){
									info.setStrValue(strValue2);
									dataStreamAdapter.updateItemText(dsIdx, strValue2);
									break;
								}
							}
						}
					}
				}
			}
			dataStreamAdapter.notifyDataSetChanged();
		}


	}

}
