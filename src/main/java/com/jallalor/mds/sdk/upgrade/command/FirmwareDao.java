/*
 * Loads and saves FirmwareInfo records in a firmware.db file kept in a caller-given directory.
 * Each public method locks on FirmwareDao.class, opens the database through openFirmwareDb, runs
 * one query or save and closes it, so calls from different threads take turns and no connection
 * outlives a call. SdkException and IOException are printed and swallowed: the queries then return
 * null, and saveFirmware returns normally either way.
 */
package com.jallalor.mds.sdk.upgrade.command;

import com.jallalor.mds.sdk.database.DatabaseOpener;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FirmwareDao {
    /**
     * Null when opening returned null or an SdkException or IOException was raised, so callers
     * must check before iterating.
     */
    public static List<FirmwareInfo> queryAllFirmware(String connPath) {
        synchronized (FirmwareDao.class) {
            List<FirmwareInfo> firmwares = null;

            try {
                DbManager firmwareDb = openFirmwareDb(connPath);
                if (firmwareDb != null) {
                    firmwares = firmwareDb.query(FirmwareInfo.class).findAll();
                    firmwareDb.close();
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return firmwares;
        }
    }

    public static List<FirmwareInfo> queryFirmwareByType(String connPath, String fileType) {
        synchronized (FirmwareDao.class) {
            List<FirmwareInfo> firmwares = null;

            try {
                DbManager firmwareDb = openFirmwareDb(connPath);
                if (firmwareDb != null) {
                    QueryBuilder builder = firmwareDb.query(FirmwareInfo.class);
                    builder.where("fileType", "==", fileType);
                    firmwares = builder.findAll();
                    firmwareDb.close();
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return firmwares;
        }
    }

    /**
     * rootPath names the directory holding firmware.db; name, version 1 and tag are fixed, so
     * every public method opens the same file for a given path.
     */
    private static DbManager openFirmwareDb(String rootPath) {
        DbManager.DatabaseConfig daoConfig = new DbManager.DatabaseConfig();
        daoConfig.setDbName("firmware.db");
        daoConfig.setDbDir(new File(rootPath));
        daoConfig.setDbVersion(1);
        daoConfig.setDbTag("firmware_db");
        return DatabaseOpener.open(daoConfig);
    }

    /**
     * fileName is the table's id and is not generated, so it must be set on the record before
     * saving.
     */
    public static void saveFirmware(FirmwareInfo firmware, String connPath) {
        synchronized (FirmwareDao.class) {
            try {
                DbManager firmwareDb = openFirmwareDb(connPath);
                if (firmwareDb != null) {
                    firmwareDb.save(firmware);
                    firmwareDb.close();
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
