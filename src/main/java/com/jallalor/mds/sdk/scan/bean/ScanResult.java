/*
 * Holds the outcome of one vehicle scan: identifying data such as the VIN, plate and brand, one
 * ActivateInfo per scanned system, accumulated VehicleInfoItem records, timing, and how the scan
 * finished. Callers fill it through the setters and the two add methods, then read summary counts
 * derived from the ActivateInfo list. It moves between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order. fastjson skips
 * the two fields marked serialize = false when producing JSON.
 */
package com.jallalor.mds.sdk.scan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;

import java.util.ArrayList;
import java.util.List;

public class ScanResult implements Parcelable {
    /**
     * Values for finishType; a new instance starts at 0, which reads as NORMAL_FINISH until
     * setFinishType is called.
     */
    public static final int NORMAL_FINISH = 0;    // 正常完成扫描
    public static final int EXCEPTION_FINISH = 1; // 参数异常终止扫描
    public static final int ADVANCE_FINISH = 2;   // 手动提前结束扫描
    public static final int DEBUG_FINISH = 3;     // debug模式提前结束扫描

    /**
     * Values for type; the field defaults to 0, which matches none of these until setType is
     * called.
     */
    public static final int TYPE_NORMAL_REPORT = 1; // 一键报告
    public static final int TYPE_OBD_REPORT = 2; // OBD报告
    public static final int TYPE_VALUATION_REPORT = 3; // 估值报告

    /**
     * Marker annotations placed on the finish-type and report-type ints; they declare no members.
     */
    public @interface FinishType{}

    public @interface ReportDataType{}

    private String vinCode;                         // VIN码
    private String vciSN;                           // VCI SN
    private List<ActivateInfo> activateInfoList;    // 扫描数据
    private long duration;                          // 扫描时长
    private long startTime;                         // 扫描开始时间
    private String vehicleNum;                      // 车牌
    private String vehicleName;                     // 车主姓名
    private String gps;                             // gps
    private String brand;                           // 品牌
    private String country;                         // 国家代码缩写
    private int type;                               // 类型 1-一键报告 2-OBD报告 3-估值报告
    private int currentFunctionPathIndex;           // 当前所走的功能流程
    private boolean isSunReport;                    // 是否是SUN报告
    private String userName;                        // 用户名
    private String engCapacity;                     // 引擎排量
    private String engType;                         // 进气类型
    private String reserveValue;                    // 保留字
    private @FinishType int finishType;             // 结束类型 正常 || 异常 || 手动 || debug
    /**
     * Kept out of fastjson output but still written to and read from a Parcel; it starts as an
     * empty list so the add methods can append without a null check.
     */
    @JSONField(serialize = false)
    private List<VehicleInfoItem> vehicleInfoItemList = new ArrayList<>();
    @JSONField(serialize = false)
    private ActivatePathList functionPathList;      // 类别路径表
    
    /**
     * Appends every item of the given list, keeping items already present and any duplicates; a
     * null list is ignored rather than clearing existing items.
     */
    public void addAllVehicleInfoItemInfo(List<VehicleInfoItem> vehicleInfoItemList) {
        if (vehicleInfoItemList != null) {
            this.vehicleInfoItemList.addAll(vehicleInfoItemList);
        }
    }

    /**
     * Appends one item without checking it for null.
     */
    public void addVehicleInfoItemInfo(VehicleInfoItem vehicleInfoItem) {
        this.vehicleInfoItemList.add(vehicleInfoItem);
    }

    public List<ActivateInfo> getActivateInfoList() {
        return activateInfoList;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public int getCurrentFunctionPathIndex() {
        return currentFunctionPathIndex;
    }

    public long getDuration() {
        return duration;
    }

    public String getEngCapacity() {
        return engCapacity;
    }

    public String getEngType() {
        return engType;
    }

    /**
     * Counts scanned systems that reported at least one DTC: an entry counts when its DTC list is
     * non-null and non-empty. The loop is bounded by getTotalSystemCount, so a null
     * activateInfoList yields 0 instead of failing. Example: entries with DTC lists of size 2,
     * size 0 and null give 1.
     */
    public int getErrorSystemCount() {
        int errCount = 0;
        for (int i = 0; i < getTotalSystemCount(); i++) {
            ActivateInfo singleFunctionData = activateInfoList.get(i);
            if (singleFunctionData.getDtcInfoList() != null && singleFunctionData.getDtcInfoList().size() > 0) {
                errCount ++;
            }
        }
        return errCount;
    }

    public @FinishType int getFinishType() {
        return finishType;
    }

    public ActivatePathList getFunctionPathList() {
        return functionPathList;
    }

    public String getGps() {
        return gps;
    }

    public boolean getIsSunReport() {
        return isSunReport;
    }

    public String getReserveValue() {
        return reserveValue;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Number of ActivateInfo entries, or 0 when the list has not been set.
     */
    public int getTotalSystemCount() {
        return activateInfoList != null ? activateInfoList.size() : 0;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getVciSN() {
        return vciSN;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this result and what
     * writeToParcel later writes.
     */
    public List<VehicleInfoItem> getVehicleInfoItemList() {
        return vehicleInfoItemList;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setActivateInfoList(List<ActivateInfo> activateInfoList) {
        this.activateInfoList = activateInfoList;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrentFunctionPathIndex(int currentFunctionPathIndex) {
        this.currentFunctionPathIndex = currentFunctionPathIndex;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEngCapacity(String engCapacity) {
        this.engCapacity = engCapacity;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setFinishType(@FinishType int finishType) {
        this.finishType = finishType;
    }

    public void setFunctionPathList(ActivatePathList functionPathList) {
        this.functionPathList = functionPathList;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setIsSunReport(boolean sunReport) {
        isSunReport = sunReport;
    }

    public void setReserveValue(String reserveValue) {
        this.reserveValue = reserveValue;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(@ReportDataType int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVciSN(String vciSN) {
        this.vciSN = vciSN;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The sequence here is a wire format: each write is matched one-to-one, in the same
        // position, by a read in ScanResult(Parcel). Adding, removing or reordering a field must
        // be done in both places, or every later field is read from the wrong bytes.
        parcel.writeString(this.vinCode);
        parcel.writeTypedList(this.activateInfoList);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.startTime);
        parcel.writeString(this.vehicleNum);
        parcel.writeString(this.vehicleName);
        parcel.writeString(this.gps);
        parcel.writeString(this.brand);
        parcel.writeString(this.country);
        parcel.writeInt(this.type);
        parcel.writeInt(this.currentFunctionPathIndex);
        // The boolean is sent as a byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (this.isSunReport ? 1 : 0));
        parcel.writeString(this.userName);
        parcel.writeString(this.engCapacity);
        parcel.writeString(this.engType);
        parcel.writeString(this.reserveValue);
        parcel.writeTypedList(this.vehicleInfoItemList);
        // The flags argument is passed through to the nested ActivatePathList; a null list is
        // written as null and comes back as null.
        parcel.writeParcelable(this.functionPathList, i);
        parcel.writeInt(this.finishType);
    }

    public ScanResult() {
    }

    /**
     * Rebuilds the object from a Parcel filled by writeToParcel, reading in exactly the order
     * written. The lists are recreated through each element type's CREATOR, so vehicleInfoItemList
     * is replaced rather than appended to.
     */
    protected ScanResult(Parcel in) {
        this.vinCode = in.readString();
        this.activateInfoList = in.createTypedArrayList(ActivateInfo.CREATOR);
        this.duration = in.readLong();
        this.startTime = in.readLong();
        this.vehicleNum = in.readString();
        this.vehicleName = in.readString();
        this.gps = in.readString();
        this.brand = in.readString();
        this.country = in.readString();
        this.type = in.readInt();
        this.currentFunctionPathIndex = in.readInt();
        this.isSunReport = in.readByte() != 0;
        this.userName = in.readString();
        this.engCapacity = in.readString();
        this.engType = in.readString();
        this.reserveValue = in.readString();
        this.vehicleInfoItemList = in.createTypedArrayList(VehicleInfoItem.CREATOR);
        // The ActivatePathList class loader is passed so the nested Parcelable class can be
        // resolved when unparcelling.
        this.functionPathList = in.readParcelable(ActivatePathList.class.getClassLoader());
        this.finishType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild ScanResult instances, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            return new ScanResult(source);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
