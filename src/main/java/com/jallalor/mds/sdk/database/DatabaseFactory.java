/*
 * Builds a database configuration from a directory, file name and key, and opens it through
 * DatabaseOpener, turning any failure into a null result.
 */
package com.jallalor.mds.sdk.database;

import com.jallalor.mds.sdk.database.DatabaseOpener;
import com.jallalor.mds.sdk.database.DbManager;

import java.io.File;

public class DatabaseFactory {

    /**
     * Any exception from DatabaseOpener is printed and swallowed, so callers only ever see a null
     * handle on failure.
     */
    public static DbManager open(DbManager.DatabaseConfig config) {
        DbManager resDb = null;
        try {
            resDb = DatabaseOpener.open(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resDb;
    }

    /**
     * A null filePath gives null without opening anything; otherwise the schema version is fixed
     * at 1 and transactions are allowed.
     */
    public static DbManager openDatabase(String filePath, String dbName, String dbKey) {
        if (filePath != null) {
            File dir = new File(filePath);
            DbManager.DatabaseConfig dataConfig = new DbManager.DatabaseConfig();
            dataConfig.setDbName(dbName);
            dataConfig.setDbVersion(1);
            dataConfig.setDbPassword(dbKey);
            dataConfig.setDbDir(dir);
            dataConfig.setAllowTransaction(true);
            return open(dataConfig);
        }
        return null;
    }
}
