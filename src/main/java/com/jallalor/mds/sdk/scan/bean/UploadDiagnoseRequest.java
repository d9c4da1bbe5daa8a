/*
 * The secure report sent as JSON: vehicle ids, start time, a GPS string, the scans and vehicle
 * info items. Vehicle info is built up through addAllVehicleInfoItemInfo, and scans are set whole.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The secure report uploaded as JSON: vehicle, start time, GPS, scans and vehicle info.
 */
public class UploadDiagnoseRequest {

    private String vinCode;

    private String vehicleNum;

    private long startTime;

    private String gps;

    private List<DiagnoseData> diagnoseDatas;

    private List<VehicleInfoItem> vehicleInfoItemList;

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    /**
     * Keeps the given list as it is; there is no getter, so it is only read by field access.
     */
    public void setDiagnoseDatas(List<DiagnoseData> diagnoseDatas) {
        this.diagnoseDatas = diagnoseDatas;
    }

    /**
     * A null argument is ignored. The list is created on first use and items are appended without
     * removing duplicates, so adding [a, b] twice gives [a, b, a, b].
     */
    public void addAllVehicleInfoItemInfo(List<VehicleInfoItem> items) {
        if (items == null) {
            return;
        }
        if (vehicleInfoItemList == null) {
            vehicleInfoItemList = new ArrayList<>();
        }
        vehicleInfoItemList.addAll(items);
    }

    /**
     * Returns null until the first non-null add, not an empty list.
     */
    public List<VehicleInfoItem> getVehicleInfoItemList() {
        return vehicleInfoItemList;
    }

}
