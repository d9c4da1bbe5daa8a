/*
 * Singleton wrapper over one DbManager handle. init opens the file in the given directory, and
 * save, getRecords, searchRecords and upload all use that handle afterwards. Every database call
 * is wrapped so that an exception is printed and becomes a no-op or a null result instead of being
 * thrown.
 */
package com.jallalor.mds.sdk.nmobd;

import com.jallalor.mds.sdk.database.DatabaseFactory;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;

import java.util.List;

/**
 * Keeps the OBD check records in checkRecords.db. The whole database file is sent to the server
 * (method ds.obd.log.upload); upload() then marks the records as sent.
 */
public class NmobdUploader {
    public static final String DB_NAME = "checkRecords.db";
    private static NmobdUploader instance;
    private DbManager db;

    /**
     * Creates the shared instance lazily; synchronized so two threads cannot create two of them.
     */
    public static synchronized NmobdUploader getInstance() {
        if (instance == null) {
            instance = new NmobdUploader();
        }
        return instance;
    }

    /**
     * Must run before any other method. Until then db is null, so each database call fails inside
     * its try and only prints the exception.
     */
    public void init(String dbPath) {
        db = DatabaseFactory.openDatabase(dbPath, DB_NAME, null);
    }

    public void save(NmobdReport report) {
        try {
            db.save(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** All records in the order they were saved; null when the database cannot be read. */
    public List<NmobdReport> getRecords() {
        try {
            return db.findAll(NmobdReport.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Records whose plate number or VIN contains the keyword. */
    public List<NmobdReport> searchRecords(String keyword) {
        try {
            // Example: keyword A12 gives the pattern %A12% for both columns, joined with or.
            return db.selector(NmobdReport.class)
                    .where(QueryCondition.create("licensePlateNumber", "like", "%" + keyword + "%")
                            .or("wVin", "like", "%" + keyword + "%"))
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Called after the server took the database file: every record counts as uploaded. */
    public void upload() {
        List<NmobdReport> records = getRecords();
        if (records == null) {
            return;
        }
        for (NmobdReport report : records) {
            report.setUploadState(true);
            try {
                // Writes only the uploadState column. A failed update is printed and the loop
                // moves on to the next record.
                db.update(report, "uploadState");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
