/*
 * Holds one check's vehicle details as a row of the record-info table in that check's own
 * database, and every field maps to a column of the same name through @Column. Values go in
 * through setters only and none are read back in this class. All are strings, so times and the
 * odometer reading are stored as given, with no parsing or unit handling.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

/**
 * Vehicle data of one check, kept in that check's database.
 */
@Table(name = DBIsuzuJ3OdbDataManager.TABLE_RECORD_INFO)
public class IsuzuJ3CarMsg {
    @Column(name = "checkTime")
    private String checkTime;
    @Column(name = "plateNum")
    private String plateNum;
    @Column(name = "registerTime")
    private String registerTime;
    @Column(name = "vehicleCode")
    private String vehicleCode;
    /**
     * IsuzuJ3RecordInfo repeats vehicleVin, checkTime, vehicleCode, plateNum, registerTime and
     * checkStation under the same column names, but in the separate check-records table.
     */
    @Column(name = "vehicleVin")
    private String vehicleVin;
    @Column(name = "manufacture")
    private String manufacture;
    /**
     * Kept as text with no numeric check, so an empty or non-numeric reading is stored unchanged.
     */
    @Column(name = "odoMeter")
    private String odoMeter;
    @Column(name = "checkStation")
    private String checkStation;
    @Column(name = "engineType")
    private String engineType;

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setVehicleCode(String vehicleCode) {
        this.vehicleCode = vehicleCode;
    }

    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setOdoMeter(String odoMeter) {
        this.odoMeter = odoMeter;
    }

    public void setCheckStation(String checkStation) {
        this.checkStation = checkStation;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }
}
