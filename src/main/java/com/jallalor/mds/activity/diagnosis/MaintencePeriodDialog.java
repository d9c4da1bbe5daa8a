/*
 * Shows a dialog where the user enters a custom maintenance period as a mileage and a time, and
 * sends every button click to one listener from the caller. showDialog builds a new dialog on each
 * call and keeps it and its input views in static fields. So the getters, setUnits and
 * dismissDialog act on the dialog shown most recently, whichever instance they are called on.
 */
package com.jallalor.mds.activity.diagnosis;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

public class MaintencePeriodDialog extends Dialog{
	
	public MaintencePeriodDialog(Context context, int theme) {
		super(context, theme);
	}
	/**
	 * Most recent dialog from showDialog; dismissDialog closes it only while it is still showing.
	 */
	private static MaintencePeriodDialog instance;
	/**
	 * 里程输入框
	 */
	private static EditText miles;
	/**
	 * 时间输入框
	 */
	private static EditText times;
	/**
	 * 里程单位
	 */
	private static TextView showMiles;
	/**
	 * 里程单位
	 */
	private static TextView hideMiles;
	private static TextView unitTime;
	private static View contentView;
	
	public static void dismissDialog() {
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
		
	}
	@SuppressLint("CutPasteId")
	public static MaintencePeriodDialog showDialog(Context context,View.OnClickListener onClickListener){
		instance = new MaintencePeriodDialog(context,R.style.dialogStyle);
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_maintaincircle_custom, null);
		instance.setContentView(contentView);
		Button bnLeft = (Button) contentView.findViewById(R.id.bnDialogMTCNo);
		Button bnRight = (Button) contentView.findViewById(R.id.bnDialogMTCYes);
		miles = (EditText) contentView.findViewById(R.id.etMTCMiles);
		times = (EditText) contentView.findViewById(R.id.etMTCTimes);
		showMiles = (TextView) contentView.findViewById(R.id.tvShowMiles);
		hideMiles = (TextView) contentView.findViewById(R.id.tvHideMiles);
		TextView tvDialogMTCMiles = (TextView) contentView.findViewById(R.id.tvDialogMTCMiles);
		TextView tvDialogMTCTime = (TextView) contentView.findViewById(R.id.tvDialogMTCTime);
		unitTime = (TextView) contentView.findViewById(R.id.tvDialogMTCUnitTime);
		// bnOk looks up the same view id as bnRight, so the confirm button gets the listener
		// through this reference.
		Button bnOk = (Button) contentView.findViewById(R.id.bnDialogMTCYes);
		RelativeLayout tvMileSwitch = (RelativeLayout) contentView.findViewById(R.id.reMTCMileSwitch);
		
		// The cancel button, the confirm button and the unit switch row share one listener, which
		// tells them apart by view id.
		bnLeft.setOnClickListener(onClickListener);
		bnOk.setOnClickListener(onClickListener);
		tvMileSwitch.setOnClickListener(onClickListener);
		instance.setCancelable(true);
		CommonUtils.setDialogWindowSize(instance, context, 0.81, 0.30);
		instance.show();
		return instance;
	}
	
	/**
	 * 获取用户填入的里程数
	 */
	public String getMiles(){
		return miles.getText().toString();
	}
	
	/**
	 * 获取用户填入的保养时间值
	 */
	public String getTimes(){
		return times.getText().toString();
	}
	
	
	/**
	 * 里程单位
	 */
	public String getMileUnit(){
		// The mileage unit is whatever text tvShowMiles shows now, and setUnits changes that text.
		return showMiles.getText().toString();
	}
	
	/**
	 * 时间单位
	 */
	public String getTimeUnit(){
		return unitTime.getText().toString();
	}
	
	/**
	 * Puts first on the shown unit label and second on the hidden one; the null checks look the
	 * labels up again in the current content view if they were never bound.
	 */
	public void setUnits(String first,String second){
		if (showMiles == null) {
			showMiles = (TextView) contentView.findViewById(R.id.tvShowMiles);
		}
		if (hideMiles == null) {
			hideMiles = (TextView) contentView.findViewById(R.id.tvHideMiles);
		}
		showMiles.setText(first);
		hideMiles.setText(second);
	}
	
}
