/*
 * Collects the outcome of one vehicle match and scan. It holds identity text such as VIN, digest
 * and caption, the ActivateFunctionPath that was chosen, and lists of ECU, DTC, data-stream,
 * freeze-frame and vehicle-info results. Setters store the references as given, and the object
 * travels between Android components as a Parcelable. Only part of the state is parceled:
 * vehicleInfoItemMap and engineControlInfos are not written, so they are null on a copy rebuilt
 * from a Parcel.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.jallalor.mds.sdk.isuzuj3.EngineControlInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.ECUInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 新诊断匹配结果信息存放处
 */

public class ActivateInfo implements Parcelable {

    private String vin;
    private String digest;
    private String caption;
    private String functionPath;
    private String attachment;
    private String maskCode;
    /**
     * fastjson serialization skips this field, but it is still parceled. A Parcel copy keeps the
     * chosen path, while JSON output omits it.
     */
    @JSONField(serialize = false)
    private ActivateFunctionPath activateFunctionPath;
    private List<ECUInfo> obdEcuInfoList;
    private List<DtcInfo> dtcInfoList;
    private List<ScanDataStreamInfo> dataStreamInfoList;
    private DataInfo ecuVersionInfo;
    private List<DataInfo> freezeFrameDtcList;
    private List<ScanFreezeFrameDataStreamInfo> freezeFrameDataStreamList;
    private List<AnCheEcuInfo> anCheEcuInfoList;
    private List<DataStreamInfo> anCheDataStreamInfoList;
    /**
     * Starts as an empty list so that addVehicleItemInfo works on a new instance. There is no
     * setter; the list is only replaced when read from a Parcel.
     */
    private List<VehicleInfoItem> vehicleInfoItemList = new ArrayList<>();
    private UserSelectionObdInfo userSelectionObdInfo;
    private boolean filterSystem;
    /**
     * Not written to a Parcel, so it is null after unparceling even if it was set before.
     */
    private HashMap<String, VehicleInfoItem> vehicleInfoItemMap;
    /**
     * Also not parceled, so it comes back null from a Parcel copy.
     */
    private List<EngineControlInfo> engineControlInfos;

    /**
     * Appends without checking for null or duplicates, so the same item can be added twice.
     */
    public void addVehicleItemInfo(VehicleInfoItem vehicleItem) {
        vehicleInfoItemList.add(vehicleItem);
    }

    public ActivateFunctionPath getActivateFunctionPath() {
        return activateFunctionPath;
    }

    public List<DataStreamInfo> getAnCheDataStreamInfoList() {
        return anCheDataStreamInfoList;
    }

    public List<AnCheEcuInfo> getAnCheEcuInfoList() {
        return anCheEcuInfoList;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getCaption() {
        return caption;
    }

    public List<ScanDataStreamInfo> getDataStreamInfoList() {
        return dataStreamInfoList;
    }

    public String getDigest() {
        return digest;
    }

    public List<DtcInfo> getDtcInfoList() {
        return dtcInfoList;
    }

    public DataInfo getEcuVersionInfo() {
        return ecuVersionInfo;
    }

    public List<EngineControlInfo> getEngineControlInfos() {
        return engineControlInfos;
    }

    public List<ScanFreezeFrameDataStreamInfo> getFreezeFrameDataStreamList() {
        return freezeFrameDataStreamList;
    }

    public List<DataInfo> getFreezeFrameDtcList() {
        return freezeFrameDtcList;
    }

    public String getFunctionPath() {
        return functionPath;
    }

    public String getMaskCode() {
        return maskCode;
    }

    public List<ECUInfo> getObdEcuInfoList() {
        return obdEcuInfoList;
    }

    public UserSelectionObdInfo getUserSelectionObdInfo() {
        return userSelectionObdInfo;
    }

    public List<VehicleInfoItem> getVehicleInfoItemList() {
        // Returns the live list. Changes the caller makes alter this object's contents and what
        // later gets parceled.
        return vehicleInfoItemList;
    }

    public HashMap<String, VehicleInfoItem> getVehicleInfoItemMap() {
        return vehicleInfoItemMap;
    }

    public String getVin() {
        return vin;
    }

    public boolean isFilterSystem() {
        return filterSystem;
    }

    public void setActivateFunctionPath(ActivateFunctionPath activateFunctionPath) {
        this.activateFunctionPath = activateFunctionPath;
    }

    public void setAnCheDataStreamInfoList(List<DataStreamInfo> anCheDataStreamInfoList) {
        this.anCheDataStreamInfoList = anCheDataStreamInfoList;
    }

    public void setAnCheEcuInfoList(List<AnCheEcuInfo> anCheEcuInfoList) {
        this.anCheEcuInfoList = anCheEcuInfoList;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDataStreamInfoList(List<ScanDataStreamInfo> dataStreamInfoList) {
        this.dataStreamInfoList = dataStreamInfoList;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDtcInfoList(List<DtcInfo> dtcInfoList) {
        this.dtcInfoList = dtcInfoList;
    }

    public void setEcuVersionInfo(DataInfo ecuVersionInfo) {
        this.ecuVersionInfo = ecuVersionInfo;
    }

    public void setEngineControlInfos(List<EngineControlInfo> engineControlInfos) {
        this.engineControlInfos = engineControlInfos;
    }

    public void setFilterSystem(boolean filterSystem) {
        this.filterSystem = filterSystem;
    }

    public void setFreezeFrameDataStreamList(List<ScanFreezeFrameDataStreamInfo> freezeFrameDataStreamList) {
        this.freezeFrameDataStreamList = freezeFrameDataStreamList;
    }

    public void setFreezeFrameDtcList(List<DataInfo> freezeFrameDtcList) {
        this.freezeFrameDtcList = freezeFrameDtcList;
    }

    public void setFunctionPath(String functionPath) {
        this.functionPath = functionPath;
    }

    public void setMaskCode(String maskCode) {
        this.maskCode = maskCode;
    }

    public void setObdEcuInfoList(List<ECUInfo> obdEcuInfoList) {
        this.obdEcuInfoList = obdEcuInfoList;
    }

    public void setUserSelectionObdInfo(UserSelectionObdInfo userSelectionObdInfo) {
        this.userSelectionObdInfo = userSelectionObdInfo;
    }

    public void setVehicleInfoItemMap(HashMap<String, VehicleInfoItem> vehicleInfoItemMap) {
        this.vehicleInfoItemMap = vehicleInfoItemMap;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vin);
        dest.writeString(this.digest);
        dest.writeString(this.caption);
        dest.writeString(this.functionPath);
        dest.writeString(this.attachment);
        dest.writeString(this.maskCode);
        // The nested ActivateFunctionPath is written through its own writeToParcel, so a change to
        // its layout also changes this parcel.
        dest.writeParcelable(this.activateFunctionPath, flags);
        // Each typed list is written as a count followed by its items, with -1 for null.
        // createTypedArrayList turns that back into null.
        dest.writeTypedList(this.obdEcuInfoList);
        dest.writeTypedList(this.dtcInfoList);
        dest.writeTypedList(this.dataStreamInfoList);
        dest.writeParcelable(this.ecuVersionInfo, flags);
        dest.writeTypedList(this.freezeFrameDtcList);
        dest.writeTypedList(this.freezeFrameDataStreamList);
        dest.writeTypedList(this.anCheEcuInfoList);
        dest.writeTypedList(this.anCheDataStreamInfoList);
        dest.writeTypedList(this.vehicleInfoItemList);
        dest.writeParcelable(this.userSelectionObdInfo, flags);
        // The boolean travels as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (filterSystem ? 1 : 0));
    }

    public ActivateInfo() {
    }

    /**
     * Reads back in writeToParcel order. Each nested type is rebuilt through its own CREATOR or
     * class loader, so those classes must also keep their write and read orders in step.
     */
    protected ActivateInfo(Parcel in) {
        this.vin = in.readString();
        this.digest = in.readString();
        this.caption = in.readString();
        this.functionPath = in.readString();
        this.attachment = in.readString();
        this.maskCode = in.readString();
        this.activateFunctionPath = in.readParcelable(ActivateFunctionPath.class.getClassLoader());
        this.obdEcuInfoList = in.createTypedArrayList(ECUInfo.CREATOR);
        this.dtcInfoList = in.createTypedArrayList(DtcInfo.CREATOR);
        this.dataStreamInfoList = in.createTypedArrayList(ScanDataStreamInfo.CREATOR);
        this.ecuVersionInfo = in.readParcelable(DataInfo.class.getClassLoader());
        this.freezeFrameDtcList = in.createTypedArrayList(DataInfo.CREATOR);
        this.freezeFrameDataStreamList = in.createTypedArrayList(ScanFreezeFrameDataStreamInfo.CREATOR);
        this.anCheEcuInfoList = in.createTypedArrayList(AnCheEcuInfo.CREATOR);
        this.anCheDataStreamInfoList = in.createTypedArrayList(DataStreamInfo.CREATOR);
        // Replaces the initial empty list. A list that was written non-null comes back as a new
        // ArrayList.
        this.vehicleInfoItemList = in.createTypedArrayList(VehicleInfoItem.CREATOR);
        this.userSelectionObdInfo = in.readParcelable(UserSelectionObdInfo.class.getClassLoader());
        this.filterSystem = in.readByte() != 0;
    }

    /**
     * Lets Parcel readers rebuild ActivateInfo through the protected constructor.
     */
    public static final Parcelable.Creator<ActivateInfo> CREATOR = new Parcelable.Creator<ActivateInfo>() {
        @Override
        public ActivateInfo createFromParcel(Parcel source) {
            return new ActivateInfo(source);
        }

        @Override
        public ActivateInfo[] newArray(int size) {
            return new ActivateInfo[size];
        }
    };
}
