/*
 * Keeps one shared handle to the vehicle database and wraps the reads, writes and a name search
 * over VehicleData rows. open(dir) must run first, because every method uses the database field,
 * which stays null until then. Read and clear failures are printed and swallowed, so callers get
 * null or no effect, while save passes its SdkException on.
 */
package com.jallalor.mds.sdk.database;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.util.List;

public class VehicleDbManager {

    private DbManager database;
    /**
     * Volatile, so any thread that sees a non-null value also sees a fully built object under the
     * double-checked lock in getInstance.
     */
    private static volatile VehicleDbManager instance;

    public static VehicleDbManager getInstance() {
        if (instance == null) {
            synchronized (VehicleDbManager.class) {
                if (instance == null) {
                    instance = new VehicleDbManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        try {
            database.deleteAll(VehicleData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<VehicleData> loadVehicles() {
        List<VehicleData> vehicleList = null;
        try {
            vehicleList = database.findAll(VehicleData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vehicleList;
    }

    public List<VehicleData> queryByName(String name) {
        List<VehicleData> vehicleList = null;
        try {
            QueryBuilder builder = database.query(VehicleData.class);
            // Matches rows whose cn or en column equals name exactly; the or call widens the where
            // condition instead of replacing it.
            builder.where("cn", "==", name);
            builder.or("en", "==", name);
            vehicleList = builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vehicleList;
    }

    public void open(String dir) {
        database = com.jallalor.mds.sdk.data.DatabaseOpener.openDatabase(dir, "Vehicle.db", "Vehicle_db");
    }

    public void save(List<VehicleData> vehicles) throws SdkException {
        database.saveAll(vehicles);
    }
}
