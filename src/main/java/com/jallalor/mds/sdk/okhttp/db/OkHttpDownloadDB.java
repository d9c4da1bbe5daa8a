/*
 * Lazily opens one database under the app's database directory and stores Progress rows keyed by
 * tag. getInstance builds the singleton on first call. Every public method is synchronized and
 * opens the database on first use through getDb, so callers need not call init first. Each access
 * catches any exception, prints it and returns null or does nothing, so a failure looks like a
 * missing row.
 */
package com.jallalor.mds.sdk.okhttp.db;

import com.jallalor.mds.sdk.database.DatabaseOpener;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.model.Progress;

import java.io.File;

/**
 * Keeps the Progress of every download in the app's okhttp_download.db, keyed by tag, so that
 * downloads resume after a restart. Errors are printed and read as "nothing stored".
 */
public class OkHttpDownloadDB {
    private static final String DB_NAME = "okhttp_download.db";
    private static OkHttpDownloadDB instance;
    private DbManager db;

    public static OkHttpDownloadDB getInstance() {
        if (instance == null) {
            synchronized (OkHttpDownloadDB.class) {
                if (instance == null) {
                    instance = new OkHttpDownloadDB();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (db != null) {
            return;
        }
        // The directory comes from the path Android assigns to DB_NAME, and the schema version is
        // fixed at 1.
        File file = JbtOkHttp.getInstance().getContext().getDatabasePath(DB_NAME);
        DbManager.DatabaseConfig config = new DbManager.DatabaseConfig();
        config.setDbDir(file.getParentFile());
        config.setDbName(DB_NAME);
        config.setDbVersion(1);
        db = DatabaseOpener.open(config);
    }

    private DbManager getDb() {
        if (db == null) {
            init();
        }
        return db;
    }

    public synchronized Progress get(String tag) {
        try {
            return getDb().findById(Progress.class, tag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Inserts the progress or replaces the one stored under its tag. */
    public synchronized void replace(Progress progress) {
        try {
            getDb().save(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(String tag) {
        try {
            getDb().deleteById(Progress.class, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
