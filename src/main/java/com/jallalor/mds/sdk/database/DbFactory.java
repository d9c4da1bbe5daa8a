/*
 * Finds the file from the config's directory, or from the context's database path when no
 * directory is set, and creates the parent folders. It then opens or creates the SQLite file, sets
 * its version if the file is new, and wraps it in a DbManager.
 */
package com.jallalor.mds.sdk.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens (creating when missing) the database file that a DatabaseConfig names.
 */
public class DbFactory {

    /** Returns null when the file cannot be opened. */
    public static DbManager create(DbManager.DatabaseConfig config) {
        if (config == null) {
            return null;
        }
        try {
            File dir = config.getDbDir();
            File file;
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dir, config.getDbName());
            } else {
                // Needs DatabaseOpener.init to have run first; otherwise getContext is null, the
                // call throws, and the catch below returns null.
                file = DatabaseOpener.INSTANCE.getContext().getDatabasePath(config.getDbName());
                file.getParentFile().mkdirs();
            }
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
            // A version of 0 marks a file that was just created, so the configured version is
            // written only then. An existing file keeps its stored version: a file at 2 opened
            // with config version 3 stays at 2.
            if (database.getVersion() == 0) {
                database.setVersion(config.getDbVersion());
            }
            return new DbManager(config, database);
        } catch (Exception e) {
            if (DatabaseOpener.INSTANCE.isDebug()) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
