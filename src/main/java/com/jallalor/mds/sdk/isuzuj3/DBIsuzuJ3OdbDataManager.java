/*
 * Keeps one DbManager for an OBD data database whose directory and file name the caller supplies.
 * init opens it with db_psw and must come before the insert and delete calls. The table-name
 * constants are declared for callers. The inserts pass SdkException on, while deleteData only
 * prints failures.
 */
package com.jallalor.mds.sdk.isuzuj3;

import com.jallalor.mds.sdk.database.DatabaseFactory;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;

import java.util.List;

public class DBIsuzuJ3OdbDataManager {
    public static final String TABLE_RECORD_INFO = "RECORD_INFO";
    public static final String TABLE_ECU_INFO = "ECU_INFO";
    public static final String TABLE_DTC = "DTC";
    public static final String TABLE_FREEZE_FRAME = "FREEZE_FRAME";
    public static final String TABLE_DATA_STREAM = "DATA_STREAM";
    public static final String TABLE_ON_BOARD_TEST = "ON_BOARD_TEST";
    public static final String db_psw = "ISUZU_J3_OBD";

    private DbManager isuzuJ3ObdDataDB;
    private static DBIsuzuJ3OdbDataManager instance;

    public static DBIsuzuJ3OdbDataManager getInstance() {
        if (instance == null)
            synchronized (DBIsuzuJ3OdbDataManager.class) {
                instance = new DBIsuzuJ3OdbDataManager();
            }
        return instance;
    }

    /**
     * A failed open is not retried; the field takes whatever openDatabase returns.
     */
    public DBIsuzuJ3OdbDataManager init(String dbFilePath, String fileName) {

        isuzuJ3ObdDataDB = DatabaseFactory.openDatabase(dbFilePath, fileName, db_psw);

        return instance;
    }

    public void insertData(List<?> list) throws SdkException {
        isuzuJ3ObdDataDB.save(list);
    }

    public void insertData(Object o) throws SdkException {
        isuzuJ3ObdDataDB.save(o);
    }

    public void deleteData(Class<?> clazz) {
        try {
            isuzuJ3ObdDataDB.delete(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
