/*
 * Stores and reads DiagnoseLogVehicleInfo records in a database file under the diagnosis log
 * directory, opened once through DBUtils in the constructor. Save, delete and the query methods
 * catch SdkException and print it, so a failure shows up as a no-op, a null or a count of 0 rather
 * than a thrown exception.
 */
package com.jallalor.mds.sdk.feedback.db;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.feedback.model.DiagnoseLogVehicleInfo;
import com.jallalor.mds.sdk.vin.DBUtils;

import java.io.File;
import java.util.List;

public class DiagnoseLogDbManager implements IDiagnoseLogDb {
    private String TAG = this.getClass().getSimpleName();


    private DbManager mDbManager;
    /**
     * Written into the config and applied again later by setDbVersion.
     */
    public static final int VERSION = 2;
    public final String DB_NAME_DIAGNOSE_LOG = "diagnoseLog.db";

    public static final String TABLE_NAME_LOG = "record";

    public DiagnoseLogDbManager() {
        DbManager.DatabaseConfig config = new DbManager.DatabaseConfig();
        String logDbPath = getLogDbPath();
        // Without a '/' in the path a default config is used, so the name, version, password and
        // directory below are not set.
        if (logDbPath == null || logDbPath.lastIndexOf("/") < 0) {
            mDbManager = DBUtils.getManager(config);
            return;
        }
        // Splits at the last '/': a path such as /a/logs/diagnoseLog.db gives directory /a/logs
        // and name diagnoseLog.db.
        String dbDir = logDbPath.substring(0, logDbPath.lastIndexOf("/"));
        String dbName = logDbPath.substring(logDbPath.lastIndexOf("/") + 1, logDbPath.length());
        File fileDir = new File(dbDir);
        config.setDbName(dbName);
        config.setVersion(VERSION);
        config.setPassword(getPwd());
        config.setDir(fileDir);
        mDbManager = DBUtils.getManager(config);
    }

    private DbManager getLogDb() {
        return mDbManager;
    }

    private String getLogDbPath() {
        return StoragePaths.diagnosisLogDir + DB_NAME_DIAGNOSE_LOG;
    }

    public void delete(DiagnoseLogVehicleInfo logVehicleInfo) {
        try {
            getLogDb().delete(logVehicleInfo);
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also catches Throwable, so any failure while counting yields 0.
     */
    public long getCountRecord() {
        try {
            return getLogDb().query(DiagnoseLogVehicleInfo.class).count();
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // ignored, falls back to 0
        }
        return 0;
    }

    public DiagnoseLogVehicleInfo queryDataByDate(String data, long position) {
        DiagnoseLogVehicleInfo result = null;
        QueryBuilder<DiagnoseLogVehicleInfo> queryBuilder;
        try {
            queryBuilder = getLogDb().query(DiagnoseLogVehicleInfo.class);
            // Filters on the column named data, matching the given string exactly.
            queryBuilder.where("data", "=", data);
            List<DiagnoseLogVehicleInfo> list = queryBuilder.findAll();
            // Picks the match at position in the order findAll returns: with 3 matches, 2 gives
            // the third, 3 or more gives null, and a negative value gives the first.
            if (list != null && list.size() > 0 && (position < list.size())) {
                long needPosition = position < 0 ? 0 : position;
                result = list.get((int) needPosition);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return result;
    }

    public DiagnoseLogVehicleInfo queryDataByRow(long rowNum) {
        DiagnoseLogVehicleInfo vehicleInfo = null;
        try {
            QueryBuilder<DiagnoseLogVehicleInfo> queryBuilder = getLogDb().query(DiagnoseLogVehicleInfo.class);
            // Fetches only the first rowNum+1 rows and takes the last of them: rowNum 4 reads at
            // most 5 rows and returns the fifth, or null if fewer exist.
            queryBuilder.limit((int) rowNum + 1);
            List<DiagnoseLogVehicleInfo> diagnoseLogVehicleInfos = queryBuilder.findAll();
            if (diagnoseLogVehicleInfos != null && diagnoseLogVehicleInfos.size() > 0 && rowNum < diagnoseLogVehicleInfos.size()) {

                rowNum = rowNum < 0 ? 0 : rowNum;
                vehicleInfo = diagnoseLogVehicleInfos.get((int) rowNum);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return vehicleInfo;
    }

    public void save(DiagnoseLogVehicleInfo vehicleInfo) {
        try {
            getLogDb().save(vehicleInfo);
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not wrapped in a try, so exceptions from the version updater reach the caller.
     */
    public void setDbVersion() {
        getLogDb().getVersionUpdater().setVersion(VERSION);
    }

    private String getPwd() {
        return "";
    }

    @Override
    public DiagnoseLogVehicleInfo queryFirst() {
            // Any failure, SdkException or otherwise, ends in a null result.
            try {
                return getLogDb().findFirst(DiagnoseLogVehicleInfo.class);
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // ignored, falls back to null
            }
            return null;
    }
}
