/*
 * Keeps one shared handle to the local store of VincRecord rows and wraps its save, list and
 * delete calls. init must run before any other method, because the handle stays null until then.
 * The read and delete methods catch and print any failure. insertRecordData instead lets the SDK
 * exception reach the caller.
 */
package com.jallalor.mds.sdk.vinc;

import com.jallalor.mds.sdk.database.DatabaseFactory;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;

import java.util.List;

public class DBVincRecordsManager {
    private static final String TAG = VehicleDbManager.class.getSimpleName();
    public static final String VINC_DB_NAME = "VincRecord.db";
    public static final String db_psw = "vinc_db";
    public static final String VINC_RECORD_TABLE_NAME = "vinc_record";

    private static DBVincRecordsManager instance;
    private DbManager vincRecordDB = null;
    private String dbPath;

    public static DBVincRecordsManager getInstance() {
        if (instance == null) {
            synchronized (DBVincRecordsManager.class) {
                instance = new DBVincRecordsManager();
            }
        }
        return instance;
    }


    public void deleteVehicleData(VincRecord vincRecord) {
        try {
            vincRecordDB.delete(vincRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns every stored VincRecord, or null when the query throws.
     */
    public List<VincRecord> getVincRecordData() {
        List<VincRecord> vincRecord = null;
        try {
            vincRecord = vincRecordDB.findAll(VincRecord.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vincRecord;
    }


    /**
     * Opens the store under dbPath using the name and key constants above; calling it again
     * replaces the handle held by the singleton.
     */
    public void init(String dbPath) {
        this.dbPath = dbPath;
        vincRecordDB = DatabaseFactory.openDatabase(dbPath, VINC_DB_NAME, db_psw);
    }


    public void insertRecordData(VincRecord vincRecord) throws SdkException {
        vincRecordDB.save(vincRecord);

    }


    /**
     * Removes every VincRecord row at once, unlike the overload above, which deletes only the
     * record passed in.
     */
    public void deleteVehicleData() {
        try {
            vincRecordDB.deleteAll(VincRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
