/*
 * Holds one shared handle to a data.db file kept in a dataBase folder under a given directory, and
 * answers lookups against its record tables. open closes any previous handle, checks that the file
 * exists, reads the key from the directory's readme.txt (decrypting it when asked) and opens the
 * file through DatabaseFactory; the opened flag records whether that worked. Every query method
 * first checks opened and returns null when it is false, then builds a QueryBuilder on the shared
 * db, printing and swallowing SdkException and again returning null. listMainPaths also depends on
 * the value last given to setMainPath.
 */
package com.jallalor.mds.sdk.database;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.store.entity.CallProtocolRecord;
import com.jallalor.mds.sdk.store.entity.DataStreamLibRecord;
import com.jallalor.mds.sdk.store.entity.DsGroupRecord;
import com.jallalor.mds.sdk.store.entity.EcuGroupRecord;
import com.jallalor.mds.sdk.store.entity.EcuInfoRecord;
import com.jallalor.mds.sdk.store.entity.FreezeFrameDataStreamRecord;
import com.jallalor.mds.sdk.store.entity.FreezeGroupRecord;
import com.jallalor.mds.sdk.store.entity.MainPathRecord;
import com.jallalor.mds.sdk.store.entity.ShowListRecord;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.util.AesUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DatabaseManager {
    private static final String TAG = DtcDatabase.class.getSimpleName();
    /**
     * The folder and file names are public, static and not final, so changing them redirects every
     * later open.
     */
    public static String dbDirName = "dataBase";
    public static String dbFileName = "data.db";
    private static DatabaseManager instance;
    /**
     * Remembers the flag given to open so readConfig reads readme.txt the same way afterwards.
     */
    private boolean encrypted = false;
    /**
     * True only after open found the file and DatabaseFactory returned a handle; every query tests
     * it before touching db.
     */
    private boolean opened = false;
    private DbManager db;
    private String password;
    private String path;
    /**
     * Compared against main_path by listMainPaths; null until setMainPath is called.
     */
    private String mainPath;


    /**
     * Derives the database key from readme.txt under path: when isEncrypt is true the bytes are
     * AES-decrypted with AppConfig.aesIv and only the text before the first ';' is kept, so
     * "abc;def" gives "abc"; when false the key is the empty string; when the file cannot be read
     * the key stays null.
     */
    private String readReadme(String path, boolean isEncrypt) {
        byte[] readme = FileReader.readFile(path, "readme.txt");
        String key = null;
        if (readme != null && !readme.equals("")) {
            try {
                if (isEncrypt) {
                    key = AesUtil.decryptAes(readme, AppConfig.aesIv);
                } else {
                    key = "";
                }
                // Text with no ';' makes indexOf return -1, so substring throws, and the catch
                // leaves key holding the whole decrypted text.
                if (key != null && !key.equals("")) {
                    key = key.substring(0, key.indexOf(";"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     * Creates the shared instance on first call; later calls return the same object, whose handle
     * each open replaces for all callers.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                instance = new DatabaseManager();
            }
        }
        return instance;
    }

    /**
     * Returns the first CallProtocolRecord whose ID equals the argument, or null when closed, when
     * nothing matches or when the query throws SdkException.
     */
    public CallProtocolRecord getEcuInfoById(int ID) {
        if (!opened) {
            return null;
        }
        CallProtocolRecord ecuInfoRecord = null;
        try {
            QueryBuilder<CallProtocolRecord> builder = db.selector(CallProtocolRecord.class);
            builder.where("ID", "==", ID);
            ecuInfoRecord = builder.findFirst();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return ecuInfoRecord;
    }

    /**
     * Finds DataStreamLibRecord rows whose ds_index equals groupid and whose group_id is any
     * string in groupIds. groupIds must hold at least one entry: get(0) on an empty list throws
     * IndexOutOfBoundsException, which the SdkException catch does not take.
     */
    public List<DataStreamLibRecord> listDsInfoByGroupIds(List<String> groupIds, int groupid) {
        if (!opened) {
            return null;
        }
        List<DataStreamLibRecord> dataStreamLibRecords = null;
        try {
            // The first id seeds the condition and each further id is OR-ed on, so ["A","B"]
            // becomes group_id == A or group_id == B, which is then joined to the ds_index test
            // with AND.
            QueryCondition groupIdSelector = QueryCondition.create("group_id", "==", groupIds.get(0));
            for (int i = 1; i < groupIds.size(); i++) {
                groupIdSelector.or("group_id", "==", groupIds.get(i));
            }
            QueryBuilder<DataStreamLibRecord> builder = db.selector(DataStreamLibRecord.class);
            builder.where("ds_index", "==", groupid);
            builder.andWhere(groupIdSelector);
            dataStreamLibRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return dataStreamLibRecords;
    }

    /**
     * All DsGroupRecord rows with the given ds_index, or null when closed or on SdkException.
     */
    public List<DsGroupRecord> listDsItemsByDsIndex(int dsIndex) {
        if (!opened) {
            return null;
        }
        List<DsGroupRecord> dsGroupRecords = null;
        try {
            QueryBuilder<DsGroupRecord> builder = db.selector(DsGroupRecord.class);
            builder.where("ds_index", "==", dsIndex);
            dsGroupRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return dsGroupRecords;
    }

    /**
     * Same shape as listDsInfoByGroupIds but over DsGroupRecord; groupIds must be non-empty for
     * the same reason.
     */
    public List<DsGroupRecord> listDsItemsByGroupIds(List<String> groupIds, int dsIndex) {
        if (!opened) {
            return null;
        }
        List<DsGroupRecord> dsGroupRecords = null;
        try {
            QueryCondition groupIdSelector = QueryCondition.create("group_id", "==", groupIds.get(0));
            for (int i = 1; i < groupIds.size(); i++) {
                groupIdSelector.or("group_id", "==", groupIds.get(i));
            }
            QueryBuilder<DsGroupRecord> builder = db.selector(DsGroupRecord.class);
            builder.where("ds_index", "==", dsIndex);
            builder.andWhere(groupIdSelector);
            dsGroupRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return dsGroupRecords;
    }

    /**
     * The strings in groupIds are matched against the caption column, not group_id: with dsIndex 2
     * and ["X","Y"] it returns rows with ds_index 2 and caption X or Y. An empty list throws
     * IndexOutOfBoundsException.
     */
    public List<DsGroupRecord> listDsItemsByCaptions(List<String> groupIds, int dsIndex) {
        if (!opened) {
            return null;
        }
        List<DsGroupRecord> dsGroupRecords = null;
        try {
            QueryCondition groupIdSelector = QueryCondition.create("caption", "==", groupIds.get(0));
            for (int i = 1; i < groupIds.size(); i++) {
                groupIdSelector.or("caption", "==", groupIds.get(i));
            }
            QueryBuilder<DsGroupRecord> builder = db.selector(DsGroupRecord.class);
            builder.where("ds_index", "==", dsIndex);
            builder.andWhere(groupIdSelector);
            dsGroupRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return dsGroupRecords;
    }

    /**
     * Filters EcuGroupRecord by ecu_index, which is passed here as a string rather than a number.
     */
    public List<EcuGroupRecord> listEcuInfos(String indexCla) {
        if (!opened) {
            return null;
        }
        List<EcuGroupRecord> ecuGroupRecords = null;
        try {
            QueryBuilder<EcuGroupRecord> builder = db.selector(EcuGroupRecord.class);
            builder.where("ecu_index", "==", indexCla);
            ecuGroupRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return ecuGroupRecords;
    }

    /**
     * EcuInfoRecord rows for one ecu_index whose group_id is any entry of groupIds; the list must
     * be non-empty.
     */
    public List<EcuInfoRecord> listEcuMaps(List<String> groupIds, String ecuIndex) {
        if (!opened) {
            return null;
        }
        List<EcuInfoRecord> ecuInfoRecords = null;
        try {
            QueryCondition groupIdSelector = QueryCondition.create("group_id", "==", groupIds.get(0));
            for (int i = 1; i < groupIds.size(); i++) {
                groupIdSelector.or("group_id", "==", groupIds.get(i));
            }
            QueryBuilder<EcuInfoRecord> builder = db.selector(EcuInfoRecord.class);
            builder.where("ecu_index", "==", ecuIndex);
            builder.andWhere(groupIdSelector);
            ecuInfoRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return ecuInfoRecords;
    }


    /**
     * FreezeFrameDataStreamRecord rows for one freeze_index and any of groupIds; the list must be
     * non-empty.
     */
    public List<FreezeFrameDataStreamRecord> listFreezeItems(List<String> groupIds, String freezeIndex) {
        if (!opened) {
            return null;
        }
        List<FreezeFrameDataStreamRecord> freezeInfoRecords = null;
        try {
            QueryCondition groupIdSelector = QueryCondition.create("group_id", "==", groupIds.get(0));
            for (int i = 1; i < groupIds.size(); i++) {
                groupIdSelector.or("group_id", "==", groupIds.get(i));
            }
            QueryBuilder<FreezeFrameDataStreamRecord> builder = db.selector(FreezeFrameDataStreamRecord.class);
            builder.where("freeze_index", "==", freezeIndex);
            builder.andWhere(groupIdSelector);
            freezeInfoRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return freezeInfoRecords;
    }

    /**
     * All FreezeGroupRecord rows with the given freeze_index, or null when closed or on
     * SdkException.
     */
    public List<FreezeGroupRecord> listFreezeInfos(String indexFfc) {
        if (!opened) {
            return null;
        }
        List<FreezeGroupRecord> freezeGroupRecords = null;
        try {
            QueryBuilder<FreezeGroupRecord> builder = db.selector(FreezeGroupRecord.class);
            builder.where("freeze_index", "==", indexFfc);
            freezeGroupRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return freezeGroupRecords;
    }

    /**
     * Filters on the mainPath field, so setMainPath must be called first; before that the filter
     * compares main_path with null.
     */
    public List<MainPathRecord> listMainPaths() {
        if (!opened) {
            return null;
        }
        List<MainPathRecord> mainPathRecords = null;
        try {
            QueryBuilder<MainPathRecord> builder = db.selector(MainPathRecord.class);
            builder.where("main_path", "==", mainPath);
            mainPathRecords = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return mainPathRecords;
    }

    public String getPath() {
        return path;
    }

    /**
     * Uses the encrypted flag stored by the last open, so before any open it reads readme.txt as
     * plain and returns the empty string or null.
     */
    public String readConfig(String path) {
        return readReadme(path, encrypted);
    }

    /**
     * The first ShowListRecord with the given ID, or null when closed, absent or on SdkException.
     */
    public ShowListRecord getProgramInfoById(int ID) {
        if (!opened) {
            return null;
        }
        ShowListRecord showListRecord = null;
        try {
            QueryBuilder<ShowListRecord> builder = db.selector(ShowListRecord.class);
            builder.where("ID", "==", ID);
            showListRecord = builder.findFirst();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return showListRecord;
    }

    /**
     * Closes the previous handle before opening; the rest sits in finally, so a failed close is
     * only logged and the new file is still tried.
     */
    public void open(String path, boolean encrypted) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, "startTransferData 时, 关闭前一次打开的数据库失败");
        } finally {
            // opened at first means only that dir/dataBase/data.db exists; when it is missing the
            // other fields keep their old values and every query returns null.
            opened = new File(path + File.separator + dbDirName + File.separator + dbFileName).exists();
            if (opened) {
                this.encrypted = encrypted;
                this.path = path;
                // encrypted is stored before readConfig so the key is read with the flag just
                // passed, and the key must exist before openDatabase, which uses it as the
                // database password.
                this.password = this.readConfig(path);
                this.db = DatabaseFactory.openDatabase(path + File.separator + dbDirName, dbFileName, password);
            }
            // A null handle from DatabaseFactory means the open failed, so opened is cleared even
            // though the file exists.
            if (db == null) {
                opened = false;
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Only stores the value for listMainPaths; it neither reopens nor queries anything.
     */
    public void setMainPath(String mainPath) {
        this.mainPath = mainPath;
    }
}
