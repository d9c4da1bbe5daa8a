/*
 * Holds one shared handle to the TPMS write-record database. openDatabase opens it under the
 * customer directory, and the query and save methods use that handle, so openDatabase must run
 * first. Records not yet uploaded are selected by their isUpload flag and written back with
 * saveOrUpdate.
 */
package com.jallalor.mds.sdk.tpms.tpmsPresenter;

import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DatabaseFactory;
import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.File;
import java.util.List;

public class TpmsRecordManager {

    private static TpmsRecordManager instance;

    private DbManager db;

    public static TpmsRecordManager getInstance() {
        if (instance == null) {
            synchronized (TpmsRecordManager.class) {
                instance = new TpmsRecordManager();
            }
        }
        return instance;
    }

    public List<TpmsWriteInfo> getUnuploadedRecords() {
        List<TpmsWriteInfo> resultList = null;
        try {
            QueryBuilder query = db.selector(TpmsWriteInfo.class);
            query.where("isUpload", "==", false);
            resultList = query.findAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null when the query throws.
        return resultList;
    }

    public TpmsRecordManager openDatabase() {
        String dbPath = StoragePaths.customerDir + "Records";

        db = DatabaseFactory.openDatabase(dbPath, "TPMS_WRITE_RECORD.db", "ACMETPMS");
        // If the second open also fails, db stays null.
        if (db == null) {
            // 数据库打开失败时删除旧文件后重新打开
            FileUtils2.deleteFile(dbPath + File.separator + "TPMS_WRITE_RECORD.db");
            db = DatabaseFactory.openDatabase(dbPath, "TPMS_WRITE_RECORD.db", "ACMETPMS");
        }

        // Returns the shared instance so calls can chain, as in
        // getInstance().openDatabase().saveRecords(records).
        return instance;
    }


    public void saveRecords(List<?> records) throws SdkException {
        db.saveOrUpdate(records);
    }
}
