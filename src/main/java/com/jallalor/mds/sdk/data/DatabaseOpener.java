/*
 * Opens a database through DbFactory with schema version 1, taking the folder, file name and alias
 * from the caller; a null folder returns null without calling DbFactory.
 */
package com.jallalor.mds.sdk.data;

import com.jallalor.mds.sdk.database.DbFactory;
import com.jallalor.mds.sdk.database.DbManager;

import java.io.File;

public class DatabaseOpener{
    public static DbManager createDatabase(DbManager.DatabaseConfig cfg) {
        return DbFactory.create(cfg);
    }

    public static DbManager openDatabase(String dbPath, String dbName, String name) {
        if (dbPath != null) {
            File f = new File(dbPath);
            DbManager.DatabaseConfig dc = new DbManager.DatabaseConfig();
            dc.setDbName(dbName);
            dc.setDbVersion(1);
            dc.setAlias(name);
            dc.setDbDir(f);
            return createDatabase(dc);
        }
        return null;
    }
}
