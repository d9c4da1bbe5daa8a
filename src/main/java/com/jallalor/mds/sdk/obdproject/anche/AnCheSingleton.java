/*
 * Holds the state of one vehicle inspection in a single shared object. The state covers vehicle
 * identity and mileage, fault codes and readiness items, which test steps ran and their results,
 * and device and user details. Callers get the one instance through getInstance and read or write
 * fields through plain getters and setters. Nothing here checks or derives values. clear resets
 * only part of the state, so some values carry over until they are set again.
 */
package com.jallalor.mds.sdk.obdproject.anche;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheFaultCode;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheReadyStatusUndone;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例模式
 * 清除单例内容，可使用如下方法
 * AnCheSingleton.getInstance().clear();
 * 
 */
public class AnCheSingleton {

	@SuppressWarnings("unused")
	private static final String TAG = "AnCheSingleton";
	/**
	 * Created lazily by getInstance and then shared by all callers, so every field below acts as
	 * global state for the process.
	 */
	private static AnCheSingleton instance;
	/**
	 * vin码
	 */
	private String vinStr = "";
	/**
	 * 当前里程
	 */
	private String mileage = "";
	/**
	 * 车的OBD配置信息
	 */
	private String carOBDInformation = "";
	/**
	 * 发动机故障灯是否点亮
	 */
	private boolean engFaultLampOn = true;
	/**
	 * 故障灯是否亮
	 */
	private boolean faultLampOn = true;
	/**
	 * 连接后是否初始化
	 */
	private boolean afterConnection = true;
	/*
	* 弹框传递数据
	* **/
	private UiShowData uiShowData;
	/**
	 * obd 类型
	 */
    private String obdType = "";
    	/**
	 * 车上报的DTC数量
	 */
	private String dtcData = "";
	/**
	 * 当前故障码
	 */
	private String dtcCode = "";
	/**
	 * OBD系统故障码的存储
	 */
	private String dtcStatus = "";
	/*
	* 故障码信息集合类
	* **/
	private List<AnCheFaultCode> faultCode = new ArrayList<>();
	/*
	* ready Status Undone 信息集合类
	* **/
	private List<AnCheReadyStatusUndone> readyStatusUndoneList = new ArrayList<>();
	/**
	 * 预读取成功时，车主补充
	 */
	private String reCheckContent = "";

    /**
	 * 成功故事
	 */
	private boolean isHaveSuccessStories;
	/**
	 * 是否做了尾气检查
	 */
	private boolean isEmissionCheck = false;
	/**
	 * 是否做了可视化检查
	 */
	private boolean isVisualTest = false;
	/**
	 * 是否做了OBD快速检查
	 */
	private boolean isOBDFastTest = false;
	/**
	 * 是否做了OBD顺延至持续检查
	 */
	private boolean isContinueOBDCheck = false;
	/**
	 * 尾气检测结果
	 */
	private boolean checkResult;
	/**
	 * 复检结果
	 */
	private boolean retestResult;
    /**
     * 检测的尾气检测项目
     */
    private String wgjc="";
    /**
     * 检测是否有数据流
     */
    private boolean isHaveDataStream = true;
	/**
	 * vci SN
	 */
	private String vciSn ="";
	/**
	 * 检测人姓名
	 */
	private String checkPeople ="";
	/**
	 * obd model
	 */
	private String OBDModel ="";
	/**
	 * 是否进行了复检
	 */
	private boolean isReTestOrNot;
	/**
	 * 是否成功进行了通信
	 */
	private boolean communicationSucceeded;

	/**
	 * 是否拔OBD口，接口损坏
	 */
	private boolean isOBDInterfaceCorruption = false;
	/**
	 * obd初始化上传成功标志位
	 */
	private boolean isHaveOBD = false;
	/**
	 * OBD系统MIL灯是否亮起
	 */
	private boolean OBDSystemFaultLampOn = false;
	/**
	 * obd是否要复检   true:复检  false  不复检
	 */
	private boolean isHaveRetest = false;
	/**
	 * 是否注册
	 */
	private boolean isRegister = false;
	/**
	 * 平板电脑序号
	 */
	private String obdDet ="";
	/**
	 * 平板电脑型号
	 */
	private String detModel = "";
	/**
	 * 硬件版本版本
	 */
	private String hardVersion = "";
	/**
	 * 软件版本版本
	 */
	private String softVersion = "";
	/**
	 * 里程数范围
	 */
	private String milsfdl = "";
	/**
	 * 缺省的检测项目
	 */
	private String obdwz = "";
	/**
	 * 诊断协议
	 */
	private String scanProtocol = "";
	/**
	 * 产品型号
	 */
	private String productModel = "";
	/**
	 * 车型组
	 */
	private String groupNum = "";
	/**
	 * 燃料形式
	 */
	private String fuel = "";
	/**
	 * 车牌号
	 */
	private String plateNum = "";
	/**
	 * 协议
	 */
	private String protocol = "";
	/*
	* 角色类型
	* **/
	private String Role = "";

	/*
	* 华颜开关设置
	* **/
	private boolean huaYanFlag = true;

	/**
	 * Returns the one shared instance, creating it on the first call. Every later call returns
	 * that same object, so a value set anywhere is seen by all readers until it is overwritten or
	 * cleared.
	 */
	public static AnCheSingleton getInstance(){

		// The class lock is entered only on the path where no instance exists yet. Once one is
		// assigned, calls skip the lock and go straight to the return.
		if(instance == null){
            synchronized (AnCheSingleton.class) {//同步锁
                instance = new AnCheSingleton();
            }
		}

		return instance;
	}

	//清除单例内容
	public void clear(){
		// Resets only the fields listed here: strings go back to empty and the two lists are
		// emptied. All other fields keep their current values, for example plateNum, fuel, vciSn,
		// checkPeople, Role, uiShowData and the test-step and result flags such as isEmissionCheck
		// or checkResult.
		vinStr = "";
		mileage = "";
		carOBDInformation = "";
        obdwz = "";
		dtcData = "";
		dtcCode = "";
		dtcStatus = "";
		// Empties the list in place rather than replacing it, so a list obtained earlier from
		// getFaultCode, or one handed in through setFaultCode, is emptied too. If setFaultCode was
		// given null, this line throws NullPointerException and the resets after it do not run.
		faultCode.clear();
		reCheckContent = "";
		OBDModel = "";
        // Restored to true, its initial value, while OBDSystemFaultLampOn on the next line returns
        // to its initial false, so both match a freshly created instance.
        isHaveDataStream = true;
		OBDSystemFaultLampOn = false;
		// Empties in place, like the fault-code list, so the list set through
		// setReadyStatusUndoneList is the one emptied. Being the last step, it runs only if
		// faultCode.clear() above succeeded.
		readyStatusUndoneList.clear();
	}

    public String getCarOBDInformation() {
        return carOBDInformation;
    }

    public String getCheckPeople() {
        return checkPeople;
    }

    public String getDetModel() {
        return detModel;
    }

    public String getDtcCode() {
        return dtcCode;
    }

    public String getDtcData() {
        return dtcData;
    }

    public String getDtcStatus() {
        return dtcStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes the shared state directly.
     */
    public List<AnCheFaultCode> getFaultCode() {
        return faultCode;
    }

    public String getFuel() {
        return fuel;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public String getMileage() {
        return mileage;
    }

    public String getMilsfdl() {
        return milsfdl;
    }

    public String getOBDModel() {
        return OBDModel;
    }

    public String getObdDet() {
        return obdDet;
    }

    public String getObdType() {
        return obdType;
    }

    public String getObdwz() {
        return obdwz;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getReCheckContent() {
        return reCheckContent;
    }

    /**
     * Like getFaultCode, hands back the live list. A caller that keeps it sees later additions and
     * the emptying done by clear, but not a list later installed by setReadyStatusUndoneList.
     */
    public List<AnCheReadyStatusUndone> getReadyStatusUndoneList() {
        return readyStatusUndoneList;
    }

    public String getRole() {
        return Role;
    }

    public String getScanProtocol() {
        return scanProtocol;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    /**
     * Null until setUiShowData is called, since the field has no initializer and clear does not
     * touch it.
     */
    public UiShowData getUiShowData() {
        return uiShowData;
    }

    public String getVciSn() {
        return vciSn;
    }

    public String getVinStr() {
        return vinStr;
    }

    public String getWgjc() {
        return wgjc;
    }

    /**
     * Starts as true and is not reset by clear, so once it is set to false it stays false until it
     * is set again.
     */
    public boolean isAfterConnection() {
        return afterConnection;
    }

    /**
     * A primitive without an initializer, so it is false until setCheckResult runs. clear leaves
     * it alone, so an earlier result stays readable after clear.
     */
    public boolean isCheckResult() {
        return checkResult;
    }

    public boolean isCommunicationSucceeded() {
        return communicationSucceeded;
    }

    public boolean isContinueOBDCheck() {
        return isContinueOBDCheck;
    }

    public boolean isEmissionCheck() {
        return isEmissionCheck;
    }

    /**
     * engFaultLampOn and faultLampOn both start as true, not false, and clear resets neither of
     * them.
     */
    public boolean isEngFaultLampOn() {
        return engFaultLampOn;
    }

    public boolean isFaultLampOn() {
        return faultLampOn;
    }

    /**
     * Apart from OBDSystemFaultLampOn, this is the only flag that clear resets, and it goes back
     * to true.
     */
    public boolean isHaveDataStream() {
        return isHaveDataStream;
    }

    public boolean isHaveOBD() {
        return isHaveOBD;
    }

    public boolean isHaveRetest() {
        return isHaveRetest;
    }

    public boolean isHaveSuccessStories() {
        return isHaveSuccessStories;
    }

    /**
     * Defaults to true and is left alone by clear.
     */
    public boolean isHuaYanFlag() {
        return huaYanFlag;
    }

    public boolean isOBDFastTest() {
        return isOBDFastTest;
    }

    public boolean isOBDInterfaceCorruption() {
        return isOBDInterfaceCorruption;
    }

    public boolean isOBDSystemFaultLampOn() {
        return OBDSystemFaultLampOn;
    }

    public boolean isReTestOrNot() {
        return isReTestOrNot;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public boolean isRetestResult() {
        return retestResult;
    }

    public boolean isVisualTest() {
        return isVisualTest;
    }

    public void setAfterConnection(boolean afterConnection) {
        this.afterConnection = afterConnection;
    }

    public void setCarOBDInformation(String carOBDInformation) {
        this.carOBDInformation = carOBDInformation;
    }

    public void setCheckPeople(String checkPeople) {
        this.checkPeople = checkPeople;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public void setCommunicationSucceeded(boolean communicationSucceeded) {
        this.communicationSucceeded = communicationSucceeded;
    }

    public void setContinueOBDCheck(boolean continueOBDCheck) {
        isContinueOBDCheck = continueOBDCheck;
    }

    public void setDetModel(String detModel) {
        this.detModel = detModel;
    }

    public void setDtcCode(String dtcCode) {
        this.dtcCode = dtcCode;
    }

    public void setDtcData(String dtcData) {
        this.dtcData = dtcData;
    }

    public void setDtcStatus(String dtcStatus) {
        this.dtcStatus = dtcStatus;
    }

    public void setEmissionCheck(boolean emissionCheck) {
        isEmissionCheck = emissionCheck;
    }

    public void setEngFaultLampOn(boolean engFaultLampOn) {
        this.engFaultLampOn = engFaultLampOn;
    }

    /**
     * Stores the caller's list by reference, so later changes by the caller show up here and clear
     * empties the caller's list. Passing null makes getFaultCode return null and makes clear
     * throw.
     */
    public void setFaultCode(List<AnCheFaultCode> faultCode) {
        this.faultCode = faultCode;
    }

    public void setFaultLampOn(boolean faultLampOn) {
        this.faultLampOn = faultLampOn;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public void setHaveDataStream(boolean haveDataStream) {
        isHaveDataStream = haveDataStream;
    }

    public void setHaveOBD(boolean haveOBD) {
        isHaveOBD = haveOBD;
    }

    public void setHaveRetest(boolean haveRetest) {
        isHaveRetest = haveRetest;
    }

    public void setHaveSuccessStories(boolean haveSuccessStories) {
        isHaveSuccessStories = haveSuccessStories;
    }

    public void setHuaYanFlag(boolean huaYanFlag) {
        this.huaYanFlag = huaYanFlag;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setMilsfdl(String milsfdl) {
        this.milsfdl = milsfdl;
    }

    public void setOBDFastTest(boolean OBDFastTest) {
        isOBDFastTest = OBDFastTest;
    }

    public void setOBDInterfaceCorruption(boolean OBDInterfaceCorruption) {
        isOBDInterfaceCorruption = OBDInterfaceCorruption;
    }

    /**
     * A value set here is wiped back to empty by clear, unlike obdType, which is set through
     * setObdType.
     */
    public void setOBDModel(String OBDModel) {
        this.OBDModel = OBDModel;
    }

    public void setOBDSystemFaultLampOn(boolean OBDSystemFaultLampOn) {
        this.OBDSystemFaultLampOn = OBDSystemFaultLampOn;
    }

    public void setObdDet(String obdDet) {
        this.obdDet = obdDet;
    }

    public void setObdType(String obdType) {
        this.obdType = obdType;
    }

    public void setObdwz(String obdwz) {
        this.obdwz = obdwz;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setReCheckContent(String reCheckContent) {
        this.reCheckContent = reCheckContent;
    }

    public void setReTestOrNot(boolean ReTestOrNot) {
        isReTestOrNot = ReTestOrNot;
    }

    /**
     * Stores the reference as given, with the same sharing as setFaultCode. After this call, lists
     * returned by earlier getReadyStatusUndoneList calls are no longer the stored one.
     */
    public void setReadyStatusUndoneList(List<AnCheReadyStatusUndone> readyStatusUndoneList) {
        this.readyStatusUndoneList = readyStatusUndoneList;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public void setRetestResult(boolean retestResult) {
        this.retestResult = retestResult;
    }

    public void setRole(String role) {
        Role = role;
    }

    public void setScanProtocol(String scanProtocol) {
        this.scanProtocol = scanProtocol;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public void setUiShowData(UiShowData uiShowData) {
        this.uiShowData = uiShowData;
    }

    public void setVciSn(String vciSn) {
        this.vciSn = vciSn;
    }

    public void setVinStr(String vinStr) {
        this.vinStr = vinStr;
    }

    /**
     * Like the other test-step flags, this value is not reset by clear.
     */
    public void setVisualTest(boolean visualTest) {
        isVisualTest = visualTest;
    }

    public void setWgjc(String wgjc) {
        this.wgjc = wgjc;
    }
}
