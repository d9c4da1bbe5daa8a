/*
 * Maps one row of the vinc_record table, holding a checked vehicle's VIN, carNum, two status flags
 * and the result kept as a JSON string.
 */
package com.jallalor.mds.sdk.vinc;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "vinc_record")
public class VincRecord {
    /**
     * checkTime is the primary key and is not generated, so the caller must set it before saving,
     * and two records with the same checkTime share one key.
     */
    @Column(autoGen = false, isId = true, name = "checkTime")
    private long checkTime;
    //车辆信息
    @Column(name = "vin")
    private String vin;
    @Column(name = "carNum")
    private String carNum;

    /**
     * Both flags are false until set.
     */
    @Column(name = "uploadState")
    private boolean uploadState;
    @Column(name = "resultState")
    private boolean resultState;
    /**
     * Stored as raw text; nothing in this class parses it.
     */
    @Column(name = "resultJson")
    private String resultJson;



    public String getCarNum() {
        return carNum;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public String getResultJson() {
        return resultJson;
    }

    public String getVin() {
        return vin;
    }

    public boolean isResultState() {
        return resultState;
    }

    public boolean isUploadState() {
        return uploadState;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public void setResultState(boolean resultState) {
        this.resultState = resultState;
    }

    public void setUploadState(boolean uploadState) {
        this.uploadState = uploadState;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
