/*
 * Operations on the table of log records that are waiting to be uploaded.
 */
package com.jallalor.mds.sdk.feedback.db;

import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;

/**
 * The table of diagnosis log records waiting for upload.
 */
public interface IDiagnoseLogDb {

    void save(DiagnoseLogVehicleInfo vehicleInfo);

    void delete(DiagnoseLogVehicleInfo vehicleInfo);

    long getCountRecord();

    DiagnoseLogVehicleInfo queryFirst();

    /**
     * takeRecord treats a null result from either query as no record left and returns 3.
     */
    DiagnoseLogVehicleInfo queryDataByRow(long rowNum);
}
