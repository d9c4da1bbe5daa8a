/*
 * Singleton over the vehicle-list database that shares one DbManager handle. setWorkPath must come
 * before loadData, which opens carList.db in that directory, and loadData must come before
 * fillVehicles, getAllVehicles or searchVehicles. Database exceptions are printed and swallowed.
 */
package com.jallalor.mds.sdk.nmobd;

import com.jallalor.mds.sdk.database.DatabaseFactory;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.obdproject.anche.bean.VehicleData;

import java.util.List;

/**
 * The vehicles waiting for the OBD check, as the station last sent them (table carListTable of carList.db in
 * the work path).
 */
public class VehicleDataManager {
    public static final String DB_NAME = "carList.db";
    private static VehicleDataManager instance;
    private String workPath;
    private DbManager db;

    public static synchronized VehicleDataManager getInstance() {
        if (instance == null) {
            instance = new VehicleDataManager();
        }
        return instance;
    }

    /**
     * Only stores the path; it takes effect at the next loadData.
     */
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public void loadData() {
        db = DatabaseFactory.openDatabase(workPath, DB_NAME, null);
    }

    /** Keeps the waiting vehicles the station sent in place of the last list, for the searches below. */
    public void fillVehicles(List<VehicleData> vehicles) {
        try {
            // The delete runs first so the table ends up holding only the new list. If deleteAll
            // throws, saveAll is skipped, and either failure only prints the exception.
            db.deleteAll(VehicleData.class);
            db.saveAll(vehicles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** null when the database cannot be read. */
    public List<VehicleData> getAllVehicles() {
        try {
            return db.findAll(VehicleData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Vehicles whose plate number or VIN contains the input. */
    public List<VehicleData> searchVehicles(String input) {
        try {
            // Matches the plateNum and VIN columns; for input 8F the pattern is %8F% on both,
            // joined with or.
            return db.selector(VehicleData.class)
                    .where(QueryCondition.create("plateNum", "like", "%" + input + "%")
                            .or("VIN", "like", "%" + input + "%"))
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
