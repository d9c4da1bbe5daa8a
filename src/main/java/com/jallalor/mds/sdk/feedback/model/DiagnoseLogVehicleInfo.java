/*
 * Maps one row of the table named record through the dbutils annotations, using the column name
 * given in each @Column. DiagnoseLogUpPresenter rebuilds the log file path from nameDateDir and
 * nameLog through LogSaveUtils.getLogFile. DiagnoseLogParams reports the other session fields. A
 * record is only useful while that file exists and is not empty, because takeRecord deletes
 * records whose file is missing or empty.
 */
package com.jallalor.mds.sdk.feedback.model;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One diagnosis session whose log waits for upload: the vehicle, the VCI, and where its log file
 * lies (date folder, time point and file name).
 */
@Table(name = "record")
public class DiagnoseLogVehicleInfo {
    /**
     * The key column of record, as marked by isId.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "activePath")
    private String activePath;
    @Column(name = "brand")
    private String brand;
    @Column(name = "country")
    private String country;
    @Column(name = "vciSn")
    private String vciSn;
    @Column(name = "vehicle")
    private String vehicle;
    @Column(name = "vehicleId")
    private String vehicleId;
    // the date folder; DiagnoseLogDbManager looks records up by this column
    @Column(name = "data")
    private String nameDateDir;
    /**
     * The session's time point. It is not part of the path built by getLogFile and is not among
     * the reported fields.
     */
    @Column(name = "timePoint")
    private String nameTimePoint;
    /**
     * Reported as recordtime.
     */
    @Column(name = "recordTime")
    private String recordTime;
    /**
     * The file name inside the date folder. It is used with nameDateDir to find the file and is
     * also reported as logname.
     */
    @Column(name = "nameLog")
    private String nameLog;

    /**
     * Sets every text column to empty but leaves id unchanged, so a cleared object still refers to
     * the same row.
     */
    public void clear() {
        activePath = "";
        brand = "";
        country = "";
        vciSn = "";
        vehicle = "";
        vehicleId = "";
        nameDateDir = "";
        nameTimePoint = "";
        recordTime = "";
        nameLog = "";
    }

    public String getActivePath() {
        return activePath;
    }

    public void setActivePath(String activePath) {
        this.activePath = activePath;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getVciSn() {
        return vciSn;
    }

    public void setVciSn(String vciSn) {
        this.vciSn = vciSn;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getNameDateDir() {
        return nameDateDir;
    }

    public void setNameDateDir(String nameDateDir) {
        this.nameDateDir = nameDateDir;
    }

    public String getNameTimePoint() {
        return nameTimePoint;
    }

    public void setNameTimePoint(String nameTimePoint) {
        this.nameTimePoint = nameTimePoint;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getNameLog() {
        return nameLog;
    }

    public void setNameLog(String nameLog) {
        this.nameLog = nameLog;
    }
}
