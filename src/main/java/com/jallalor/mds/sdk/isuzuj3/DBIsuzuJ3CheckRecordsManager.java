/*
 * Keeps one DbManager for the check-record database file in a given directory and wraps its save,
 * update, delete, drop and query calls. init must run before any other method, because each one
 * dereferences the field it sets. The single-object insert, delete, drop and query catch
 * exceptions and report through return values. The list insert and update pass SdkException on to
 * the caller.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.database.DatabaseFactory;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.File;
import java.util.List;

public class DBIsuzuJ3CheckRecordsManager {
    public static final String ISUZU_J3_DB_NAME = "ISUZU_J3_CHECK_RECORD.db";
    public static final String TABLE_CHECK_RECORD = "CHECK_RECORD";
    public static final String db_psw = "ISUZU_J3_OBD";

    private DbManager isuzuJ3CheckRecordDB;
    private static DBIsuzuJ3CheckRecordsManager instance;

    public static DBIsuzuJ3CheckRecordsManager getInstance() {
        if (instance == null)
            synchronized (DBIsuzuJ3CheckRecordsManager.class) {
                instance = new DBIsuzuJ3CheckRecordsManager();
            }
        return instance;
    }

    /**
     * If the first open returns null, the database file in db_path is deleted and opened once
     * more, and a second null is kept. Returns the singleton so calls can chain from
     * getInstance().
     */
    public DBIsuzuJ3CheckRecordsManager init(String db_path) {

        isuzuJ3CheckRecordDB = DatabaseFactory.openDatabase(db_path, ISUZU_J3_DB_NAME, db_psw);
        if (isuzuJ3CheckRecordDB == null) {
            FileUtils2.deleteFile(db_path + File.separator + ISUZU_J3_DB_NAME);
            isuzuJ3CheckRecordDB = DatabaseFactory.openDatabase(db_path, ISUZU_J3_DB_NAME, db_psw);
        }
        return instance;
    }

    public void insertData(List<?> list) throws SdkException {
        isuzuJ3CheckRecordDB.save(list);
    }

    public void updateData(List<?> list) throws SdkException {
        isuzuJ3CheckRecordDB.update(list);
    }

    /**
     * Returns false when save throws; the exception is only printed.
     */
    public boolean insertData(Object o) {
        boolean insert_state = true;
        try {
            isuzuJ3CheckRecordDB.save(o);
        } catch (Exception e) {
            e.printStackTrace();
            insert_state = false;
        }

        return insert_state;
    }

    /**
     * Failures are only printed, so callers cannot tell whether anything was deleted.
     */
    public void deleteData(Class<?> clazz) {
        try {
            isuzuJ3CheckRecordDB.delete(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the IsuzuJ3RecordInfo table and returns false if that throws.
     */
    public boolean dropTable() {
        boolean operate_state = true;

        try {
            isuzuJ3CheckRecordDB.dropTable(IsuzuJ3RecordInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            operate_state = false;
        }

        return operate_state;
    }


    /**
     * Returns the records whose isUpload is false, or null when the query throws.
     */
    public List<IsuzuJ3RecordInfo> getRecordData() {
        List<IsuzuJ3RecordInfo> list = null;
        try {

            QueryBuilder<IsuzuJ3RecordInfo> qb = isuzuJ3CheckRecordDB.selector(IsuzuJ3RecordInfo.class);
            qb.where("isUpload", "==", false);
            list = qb.findAll();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return list;

    }
}
