/*
 * Serializable holder for one screen's display state: a list control id, title header, display
 * strings, row data, label, type, and function, vehicle, path and VIN strings. It has no logic
 * beyond plain getters and setters, so each value is whatever the last setter stored. The public
 * string constants are fixed label and dialog-type values declared alongside the fields.
 */
package com.jallalor.mds.sdk.uishow;

import com.jallalor.mds.sdk.function.ctrl.RowInfo;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;

import java.io.Serializable;
import java.util.List;

public class UiShowData implements Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 4546445178190027442L;
    //无DTC标签
    public final static String NO_DTC_LABEL = "no_dtc";
    //消息提示对话框类型
    public final static String DIALOG_TYPE_MSG_TIP = "msg_tip";
    //超时对话框类型
    public final static String DIALOG_TYPE_TIME_OUT = "time_out";
    //无冻结帧数据标签
    public final static String NO_FREEZE_DS_LABEL = "no_freeze_ds";
    //无VIN信息
    public final static String NO_VIN_LABEL = "no_vin_info";
    //扫描对话框类型：无消息提示
    public final static String SCAN_TYPE_DIALOG_NO_MSG_TIP = "no_msg_tip";
    //显示控件ID
    private int showListId;
    //头部显示
    private IntentTitleLeader titleLeader;
    //显示用的数据
    private List<String> listShowValue;
    //行数据
    private List<RowInfo> listRow;
    //退出功能
    private String quitFunction = "";
    //标签内容
    private String strLabel = "";
    //类型
    private int nType;
    /**
     * Starts as an empty string like quitFunction and strLabel, so its getter returns "" rather
     * than null until set; toString leaves it out.
     */
    private String undefined = "";

    //功能ID
    private String FunctionID;

    //车型信息
    private String vehicle_info;

    //激活路径
    private String mActivePath;

    //要调用的功能ID
    private String callFunctionID;

    //功能路径名称
    private String functionPathName;

    //扫描对话框类型
    private String scanDialogType;

    //激活信息
    private String activeInfo;

    /**
     * Kept separate from mActivePath and mRealActionPath; each has its own accessors and none is
     * derived from another.
     */
    private String mActionPath;
    /**
     * Unlike mActionPath, this value does not appear in toString output.
     */
    private String mRealActionPath;
    /**
     * Part of the serialized form, so Java serialization needs ActivateFunctionPath, like
     * IntentTitleLeader and RowInfo, to be serializable whenever the field is non-null.
     */
    private ActivateFunctionPath activateFunctionPath;

    /**
     * Null until setVin is called; toString then prints it quoted as 'null'.
     */
    private String vin;

    public String getActionPath() {
        return mActionPath;
    }

    public void setActionPath(String actPath) {
        this.mActionPath = actPath;
    }


    public String getRealActionPath() {
        return mRealActionPath;
    }

    public void setRealActionPath(String realActionPath) {
        mRealActionPath = realActionPath;
    }


    public String getLabel() {
        return strLabel;
    }

    public void setLabel(String strLabel) {
        this.strLabel = strLabel;
    }

    /**
     * nType defaults to 0 when setType has never been called.
     */
    public int getType() {
        return nType;
    }

    public void setType(int nType) {
        this.nType = nType;
    }


    public String getQuitFunction() {
        return quitFunction;
    }

    public void setQuitFunction(String quitFunction) {
        this.quitFunction = quitFunction;
    }


    public String getUndefined() {
        return undefined;
    }

    public void setUndefined(String undefined) {
        this.undefined = undefined;
    }

    /**
     * The accessor name differs from the field; it returns listShowValue itself, so changes made
     * through the returned list alter this object.
     */
    public List<String> getVectorValue() {
        return listShowValue;
    }

    public void setVectorValue(List<String> listShowValue) {
        this.listShowValue = listShowValue;
    }

    /**
     * Returns listRow directly and is null until setRowInfo is called.
     */
    public List<RowInfo> getRowInfo() {
        return listRow;
    }

    public void setRowInfo(List<RowInfo> listRow) {
        this.listRow = listRow;
    }

    public String getFunctionID() {
        return FunctionID;
    }

    /**
     * Writes the capitalized FunctionID field; the parameter name differs from it only in case, so
     * no this prefix is needed.
     */
    public void setFunctionID(String functionID) {
        FunctionID = functionID;
    }

    /**
     * showListId defaults to 0 when never set and is left out of toString.
     */
    public int getShowListId() {
        return showListId;
    }

    public void setShowListId(int showListId) {
        this.showListId = showListId;
    }

    public IntentTitleLeader getTitleLeader() {
        return titleLeader;
    }

    public void setTitleLeader(IntentTitleLeader titleLeader) {
        this.titleLeader = titleLeader;
    }

    public String getVehicle_info() {
        return vehicle_info;
    }

    public void setVehicle_info(String vehicle_info) {
        this.vehicle_info = vehicle_info;
    }

    public String getActivePath() {
        return mActivePath;
    }

    public void setActivePath(String mActivePath) {
        this.mActivePath = mActivePath;
    }

    public String getCallFunctionID() {
        return callFunctionID;
    }

    public void setCallFunctionID(String callFunctionID) {
        this.callFunctionID = callFunctionID;
    }

    public String getFunctionPathName() {
        return functionPathName;
    }

    public void setFunctionPathName(String functionPathName) {
        this.functionPathName = functionPathName;
    }

    public String getScanDialogType() {
        return scanDialogType;
    }

    public void setScanDialogType(String scanDialogType) {
        this.scanDialogType = scanDialogType;
    }

    public String getActiveInfo() {
        return activeInfo;
    }

    public void setActiveInfo(String activeInfo) {
        this.activeInfo = activeInfo;
    }

    public ActivateFunctionPath getActivateFunctionPath() {
        return activateFunctionPath;
    }

    public void setActivateFunctionPath(ActivateFunctionPath activateFunctionPath) {
        this.activateFunctionPath = activateFunctionPath;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Labels the output UIShowData and prints most fields, omitting showListId, undefined and
     * mRealActionPath. Strings are wrapped in single quotes; objects and lists use their own
     * toString.
     */
    @Override
    public String toString() {
        return "UIShowData{" +
                "callFunctionID='" + callFunctionID + '\'' +
                ", titleLeader=" + titleLeader +
                ", nType=" + nType +
                ", strLabel='" + strLabel + '\'' +
                ", listShowValue=" + listShowValue +
                ", listRow=" + listRow +
                ", FunctionID='" + FunctionID + '\'' +
                ", vehicle_info='" + vehicle_info + '\'' +
                ", quitFunction='" + quitFunction + '\'' +
                ", mActivePath='" + mActivePath + '\'' +
                ", functionPathName='" + functionPathName + '\'' +
                ", scanDialogType='" + scanDialogType + '\'' +
                ", activeInfo='" + activeInfo + '\'' +
                ", mActionPath='" + mActionPath + '\'' +
                ", activateFunctionPath=" + activateFunctionPath +
                ", vin='" + vin + '\'' +
                '}';
    }
}
