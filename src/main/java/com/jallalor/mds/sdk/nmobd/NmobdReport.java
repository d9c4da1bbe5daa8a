/*
 * Maps one row of the check-record table through the Column annotations. The name in each
 * annotation is the column name that NmobdUploader's queries use, such as licensePlateNumber and
 * wVin in searchRecords and uploadState in upload. The id column is the one marked isId.
 */
package com.jallalor.mds.sdk.nmobd;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One stored OBD check record (table CheckRecordsTable of checkRecords.db). checkResultsJson is
 * the report (JBTCheckResultBean as JSON); the record screen gets the object through an intent.
 */
@Table(name = "CheckRecordsTable")
public class NmobdReport implements Serializable {
    /**
     * No accessor in this class touches it, so a newly built report carries 0 here.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "licensePlateNumber")
    private String licensePlateNumber;
    @Column(name = "carType")
    private String carType;
    @Column(name = "detectionTime")
    private String detectionTime;
    @Column(name = "vin")
    private String vin;
    /**
     * A column separate from vin; NmobdUploader.searchRecords matches the keyword against wVin,
     * not vin.
     */
    @Column(name = "wVin")
    private String wVin;
    @Column(name = "checkResultsJson")
    private String checkResultsJson;
    /**
     * False for a new report; NmobdUploader.upload sets it to true and rewrites only this column.
     */
    @Column(name = "uploadState")
    private boolean uploadState;
    @Column(name = "fuelType")
    private String fuelType;
    @Column(name = "made")
    private String made;
    @Column(name = "madeDate")
    private String madeDate;
    @Column(name = "engType")
    private String engType;
    @Column(name = "vciSn")
    private String vciSn;
    @Column(name = "checkResult")
    private String checkResult;

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDetectionTime() {
        return detectionTime;
    }

    public void setDetectionTime(String detectionTime) {
        this.detectionTime = detectionTime;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getwVin() {
        return wVin;
    }

    /** Same value as getwVin(); Kotlin reads it as the property wVin. */
    public String getWVin() {
        return wVin;
    }

    public void setwVin(String wVin) {
        this.wVin = wVin;
    }

    public String getCheckResultsJson() {
        return checkResultsJson;
    }

    public void setCheckResultsJson(String checkResultsJson) {
        this.checkResultsJson = checkResultsJson;
    }

    public void setUploadState(boolean uploadState) {
        this.uploadState = uploadState;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setMade(String made) {
        this.made = made;
    }

    public void setMadeDate(String madeDate) {
        this.madeDate = madeDate;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setVciSn(String vciSn) {
        this.vciSn = vciSn;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }
}
