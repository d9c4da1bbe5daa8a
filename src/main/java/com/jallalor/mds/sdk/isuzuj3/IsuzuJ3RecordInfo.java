/*
 * Holds one row of the check-records table, an index of stored checks kept apart from each check's
 * own database. It copies the vehicle's identifying fields from the check, adds the path of that
 * check's database and an upload flag, and keys the row by an integer id.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * One stored check; fileName is the path of its database, upload tells whether it was sent.
 */
@Table(name = DBIsuzuJ3CheckRecordsManager.TABLE_CHECK_RECORD)
public class IsuzuJ3RecordInfo {
    /**
     * Primary key of the row (isId = true); the class gives it no setter.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "vehicleVin")
    private String vehicleVin;
    @Column(name = "checkTime")
    private String checkTime;
    @Column(name = "vehicleCode")
    private String vehicleCode;
    @Column(name = "plateNum")
    private String plateNum;
    @Column(name = "registerTime")
    private String registerTime;
    @Column(name = "checkStation")
    private String checkStation;
    @Column(name = "fileName")
    private String fileName;
    /**
     * The field is upload but the column is isUpload, so queries on this flag must use the column
     * name.
     */
    @Column(name = "isUpload")
    private boolean upload;

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setCheckStation(String checkStation) {
        this.checkStation = checkStation;
    }

    /**
     * fileName is the only field with a getter, so it is the one value read back from this class.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }
}
