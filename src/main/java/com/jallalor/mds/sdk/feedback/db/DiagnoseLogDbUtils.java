/*
 * Process-wide singleton that forwards every call on the record table to a DiagnoseLogDbManager,
 * so callers only need getInstance.
 */
package com.jallalor.mds.sdk.feedback.db;

import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;

/**
 * One shared access to the log record table.
 */
public class DiagnoseLogDbUtils {
    private static DiagnoseLogDbUtils instance;
    private IDiagnoseLogDb db;

    private DiagnoseLogDbUtils() {
        db = new DiagnoseLogDbManager();
    }

    /**
     * Synchronized so that two threads asking at once still share one instance. The manager is
     * created on first use.
     */
    public static synchronized DiagnoseLogDbUtils getInstance() {
        if (instance == null) {
            instance = new DiagnoseLogDbUtils();
        }
        return instance;
    }

    public void save(DiagnoseLogVehicleInfo vehicleInfo) {
        db.save(vehicleInfo);
    }

    public void delete(DiagnoseLogVehicleInfo vehicleInfo) {
        db.delete(vehicleInfo);
    }

    public long getCountRecord() {
        return db.getCountRecord();
    }

    public DiagnoseLogVehicleInfo queryFirst() {
        return db.queryFirst();
    }

    public DiagnoseLogVehicleInfo queryDataByRow(long rowNum) {
        return db.queryDataByRow(rowNum);
    }
}
