/*
 * Holds the state of one diagnostic problem report: the problem-type labels offered to the user,
 * plus the problem, contact and vehicle models that the public setters fill in. getProblemTypeList
 * builds the label list from string resources, choosing either the OBD list or the full list.
 * setIProblemType then stores a label's index into that list. initData must run before the
 * setters, because clearModel is what creates the three models. Subclasses supply the upload
 * presenter and params objects.
 */
package com.jallalor.mds.sdk.feedback;

import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.feedback.model.DiagCommuniteInfo;
import com.jallalor.mds.sdk.feedback.model.DiagLogProblemInfo;
import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDiagnoseLog {
	/**
	 * 无网络环境
	 */
	public static final int NETWORK_NONE = 0;
	/**
	 * 无线网环境
	 */
	public static final int NETWORK_WIFI = 1;
	/**
	 * 移动网络环境
	 */
	public static final int NETWORK_MOBILE = 2;
	
	/**
	 * 蓝牙连接正常
	 */
	public static final int BLUETOOTH_CONNECT_SUCCESS = 0;
	/**
	 * 蓝牙连接失败
	 */
	public static final int BLUETOOTH_CONNECT_FAILED = 1;
	/**
	 * 蓝牙断开连接
	 */
	public static final int BLUETOOTH_CLOSE = 2;
	/***
	 * 蓝牙连接畅通
	 */
	public static final int BLUETOOTH_CONNECT_NORMAL = 3;
	
	/**
	 * 不上传
	 */
	public static final int UPLOAD_NONE = 0;
	/**
	 * 自动上传LOG
	 */
	public static final int UPLOAD_LOG_AUTO = 1;
	/**
	 * 手动上传问题
	 */
	public static final int UPLOAD_PROBLEM_MANUAL = 2;
	/***
	 * 自动上传LOG和问题
	 */
	public static final	int UPLOAD_ALL_Auto = 3;


	private String mComeIn = "";
	private List<String> listType;
	private Map<String, String> mapType;
	protected DiagCommuniteInfo diagCommuniteInfo;
	protected DiagLogProblemInfo diagLogProblemInfo;
	protected DiagnoseLogVehicleInfo mDiagnoseLogVehicleInfo;
	protected DiagnoseLogUpPresenter mDiagnoseLogUpPresenter;
	protected DiagnoseLogParams mDiagnoseLogParams;
	protected int uploadType;
	
	private Context mContext;

	public BaseDiagnoseLog(Context context) {
		this.mContext = context;
	}

	/**
	 * Fills the full seven-label list. Its order defines the indices that setIProblemType stores:
	 * for example, the DTC label is index 1 and "other" is index 6.
	 */
	private void ComeInFromSet(){
		listType.add(mContext.getString(R.string.problem_feedback_type_active_system));
		listType.add(mContext.getString(R.string.problem_feedback_type_dtc));
		listType.add(mContext.getString(R.string.problem_feedback_type_read_data_stream));
		listType.add(mContext.getString(R.string.problem_feedback_type_actuator_test));
		listType.add(mContext.getString(R.string.problem_feedback_type_special_function));
		listType.add(mContext.getString(R.string.problem_feedback_type_no_test_model));
		listType.add(mContext.getString(R.string.problem_feedback_type_other));
		setMapType();
	}

	/**
	 * Creates any missing model, then resets all three so a report starts empty. listType is
	 * created here but not cleared.
	 */
	private void clearModel(){
		if(listType == null)
			listType = new ArrayList<String>();
		if(diagLogProblemInfo ==null)
			diagLogProblemInfo = new DiagLogProblemInfo();
		if(diagCommuniteInfo == null)
			diagCommuniteInfo = new DiagCommuniteInfo();
		if(mDiagnoseLogVehicleInfo == null)
			mDiagnoseLogVehicleInfo = new DiagnoseLogVehicleInfo();
		diagLogProblemInfo.clear();
		diagCommuniteInfo.clear();
		mDiagnoseLogVehicleInfo.clear();
	}

	/**
	 * Fills the four-label OBD list. Here "other" is index 3, so the same label gives a different
	 * stored index than in the full list.
	 */
	private void comeInFromSetOBD(){
		listType.add(mContext.getString(R.string.problem_feedback_type_obd_connection_failed));
		listType.add(mContext.getString(R.string.problem_feedback_type_obd_incomplete_data));
		listType.add(mContext.getString(R.string.problem_feedback_type_obd_no_button));
		listType.add(mContext.getString(R.string.problem_feedback_type_other));
		setMapType();
	}

	/**
	 * Maps each label of the full list to a fixed key; the three OBD-only labels get no entry.
	 * Keys are the translated resource strings, so two labels with the same text would share one
	 * entry.
	 */
	private void setMapType(){
		if(mapType == null)
			mapType = new HashMap<String, String>();
		mapType.clear();
		mapType.put(mContext.getString(R.string.problem_feedback_type_active_system), "active_system");
		mapType.put(mContext.getString(R.string.problem_feedback_type_dtc), "fault_code");
		mapType.put(mContext.getString(R.string.problem_feedback_type_read_data_stream), "data_stream");
		mapType.put(mContext.getString(R.string.problem_feedback_type_actuator_test), "action_test");
		mapType.put(mContext.getString(R.string.problem_feedback_type_special_function), "special_function");
		mapType.put(mContext.getString(R.string.problem_feedback_type_no_test_model), "vehicle_not_found");
		mapType.put(mContext.getString(R.string.problem_feedback_type_other), "other_problem");
	}
	
	/**
	 * Unlike getProblemType, there is no bounds check here: an index outside the list, including
	 * the -1 stored for an unknown label, throws IndexOutOfBoundsException.
	 */
	protected String getNewDirName(int type){
		if(listType != null)
			return listType.get(type);
		return null;
	}

	/**
	 * Returns null when no list has been built yet or when position is at or past its end.
	 */
	public String getProblemType(int position){
		if(listType != null && position < listType.size()){
			return listType.get(position);
		}
		return null;
	}

	/**
	 * For a given isOBD, both branches build the same list. A comeIn equal to "set", ignoring
	 * case, also resets the report models. Neither argument may be null, since equalsIgnoreCase is
	 * called on comeIn and isOBD is unboxed.
	 */
	public List<String> getProblemTypeList(String comeIn, Boolean isOBD){
		mComeIn = comeIn;
		if(listType == null)
			listType = new ArrayList<>();
		// Cleared first so that repeated calls never append a second copy of the labels.
		listType.clear();
		if(comeIn.equalsIgnoreCase("set")){
			clearModel();
			if(isOBD){
				comeInFromSetOBD();
			}else{
				ComeInFromSet();
			}
		}else{
			if(isOBD){
				comeInFromSetOBD();
			}else{
				ComeInFromSet();
			}
		}
		return listType;
	}
	protected void initData() {
		clearModel();
	}

	public void setIBrand(String brand){
		mDiagnoseLogVehicleInfo.setBrand(brand);
	}
	public void setICity(String city){
		diagCommuniteInfo.setCity(city);
	}
	public void setICountry(String country){
		mDiagnoseLogVehicleInfo.setCountry(country);
	}
	public void setIDetaAddr(String detaAddr){
		diagCommuniteInfo.setDetailAddr(detaAddr);
	}
    public void setIDiagLogOperaPath(String activePath){
		mDiagnoseLogVehicleInfo.setActivePath(activePath);
	}
	public void setIDistrict(String district){
		diagCommuniteInfo.setDistrict(district);
	}
	public void setIGoHome(int goHome){
		diagCommuniteInfo.setIsGoHome(goHome);
	}
	public void setIProblemDescribe(String problemDescribe){
		diagLogProblemInfo.setProblemDescribe(problemDescribe);
	}
	public void setIProblemType(String problemType){
		// Stores the label's position in the current list, or -1 if the text is not in it. Call
		// this after getProblemTypeList so the list matches what the user saw.
		diagLogProblemInfo.setProblemType(listType.indexOf(problemType));
	}
	public void setIProblemVehicle(String problemVehicle){
		diagLogProblemInfo.setProblemVehilce(problemVehicle);
	}
	public void setIProblemVin(String problemVin){
		diagLogProblemInfo.setProblemVin(problemVin);
	}
	public void setIProvince(String province){
		diagCommuniteInfo.setProvince(province);
	}
	public void setIStreet(String street){
		diagCommuniteInfo.setStreet(street);
	}
	public void setITel(String tel){
		diagCommuniteInfo.setTel(tel);
	}
	public void setIVCISn(String vCISn){
		mDiagnoseLogVehicleInfo.setVciSn(vCISn);
	}
	public void setIVehicleId(String vehicleId){
		mDiagnoseLogVehicleInfo.setVehicleId(vehicleId);
	}
	/**
	 * Replaces the presenter's attachment list in place instead of swapping the reference, so
	 * mDiagnoseLogUpPresenter must already be set.
	 */
	public void setListAttachment(List<String> listAttachment) {
		mDiagnoseLogUpPresenter.getListAttachment().clear();
		mDiagnoseLogUpPresenter.getListAttachment().addAll(listAttachment);
	}
	public void setVehicle(String strVehicle){
		mDiagnoseLogVehicleInfo.setVehicle(strVehicle);
	}
}
