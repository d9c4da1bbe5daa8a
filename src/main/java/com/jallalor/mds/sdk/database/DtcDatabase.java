/*
 * Manages one shared handle to resources.db in a dataBase folder and answers diagnostic trouble
 * code lookups from it. open closes any earlier handle, checks the file, reads its key from
 * readme.txt and opens it through DatabaseFactory, returning whether that worked. Several lookups
 * first find the SystemPathRecord for a main path and use its group number to narrow rows, and the
 * two public-library lookups test the path table's columns to choose between that grouped query
 * and a plain dtc_id query. Only getVehicleMenus tests opened; the DTC queries use db directly. It
 * also keeps the library lists given to setLibs and forwards local and extended lookups to
 * DtcLibrary.
 */
package com.jallalor.mds.sdk.database;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.store.dtc.AnnotationRecord;
import com.jallalor.mds.sdk.store.dtc.PrivateLibRecord;
import com.jallalor.mds.sdk.store.dtc.PublicLibRecord;
import com.jallalor.mds.sdk.store.dtc.StrTableRecord;
import com.jallalor.mds.sdk.store.dtc.SystemPathRecord;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.util.AesUtil;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.jallalor.mds.sdk.menu.DtcLibInfo;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.step.dtc.DtcLibrary;

public class DtcDatabase {
    public static int dbVersion;
    private static final String TAG = "c";
    public static String dbDir = "dataBase";
    public static String resourcesDbName = "resources.db";
    private static DtcDatabase instance;
    private boolean encrypted = false;
    private boolean opened = false;
    private DbManager db;
    private String password;
    private String path;

    /**
     * A handler that holds its DtcDatabase through a weak reference; handleMessage ignores every
     * message.
     */
    private static class RefHandler extends WeakRefHandler<DtcDatabase> {

        public RefHandler(DtcDatabase reference) {
            super(reference);
            DtcDatabase ref = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
        }

    }

    /**
     * Builds a RefHandler for this instance without keeping any reference to it.
     */
    public DtcDatabase() {
        new RefHandler(this);
    }

    /**
     * Derives the database password from readme.txt under path: decrypted with AppConfig.aesIv and
     * cut before the first ';' when isEncrypt is true ("k1;rest" gives "k1"), the empty string
     * when false, and null when the file cannot be read.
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
                // Text with no ';' makes substring(0, -1) throw; the catch then leaves key holding
                // the full decrypted text.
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
     * Creates the shared instance on first call; each open on it replaces the handle for every
     * caller.
     */
    public static DtcDatabase getInstance() {
        if (instance == null) {
            synchronized (DtcDatabase.class) {
                instance = new DtcDatabase();
            }
        }
        return instance;
    }

    /**
     * Old-schema fallback for queryDtcEntriesOrPublic: every PublicLibRecord whose dtc_id is in
     * dtcIds, with no group filter. An SdkException or a null result from findAll gives an empty
     * list, so the result is never null.
     */
    private List<PublicLibRecord> queryDtcsByIds(List<String> dtcIds) {
        List<PublicLibRecord> dtcDescRecord = null;
        try {
            long start = System.currentTimeMillis();
            Log.i("DTC", "start: " + start);
            QueryBuilder<PublicLibRecord> builder = db.selector(PublicLibRecord.class);
            builder.where("dtc_id", "in", dtcIds);
            dtcDescRecord = builder.findAll();
            Log.i("DTC", "end: " + (System.currentTimeMillis() - start));
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return dtcDescRecord == null ? new ArrayList<PublicLibRecord>() : dtcDescRecord;
    }

    /**
     * 检查字段是否存在，使用rawQuery来查询
     *
     * @param tableName  表名
     * @param columnName 字段名
     * @return 是否包含
     */
    private boolean checkColumnExists(String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which getColumnIndex searches; -1 means the column is absent. A missing table
            // throws, is logged, and gives false.
            cursor = db.getDatabase().rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            // The cursor is closed in finally, so the check leaves no cursor open whether the
            // query succeeded or threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Finds the dtc group of the SystemPathRecord whose main_path matches, then returns
     * AnnotationRecord rows with dtc_id in dtcIds and that dtc_group. The result is an empty list,
     * never null, when no path matches, nothing is found or any exception is thrown, including the
     * NullPointerException from db before a successful open.
     */
    public List<AnnotationRecord> queryDtcInfos(List<String> dtcIds, String mainPath) {
        List<AnnotationRecord> dtcInfoNewRecords = new ArrayList<>();
        try {
            long start = System.currentTimeMillis();
            Logger.d("DTC", "start: " + start);
            QueryBuilder<SystemPathRecord> builderSystemPath = db.selector(SystemPathRecord.class);
            builderSystemPath.where("main_path", "==", mainPath);
            SystemPathRecord pathRecord = builderSystemPath.findFirst();
            if (pathRecord == null) {
                return dtcInfoNewRecords;
            }
            // For example a path with dtc group 7 and ids ["A","B"] selects annotation rows for
            // those two codes in group 7 only.
            long groupId = pathRecord.getDtcGroup();
            QueryBuilder<AnnotationRecord> builder = db.selector(AnnotationRecord.class);
            builder.where("dtc_id", "in", dtcIds);
            builder.and("dtc_group", "=", groupId);
            List<AnnotationRecord> list = builder.findAll();
            if (list != null && list.size() > 0) {
                dtcInfoNewRecords.addAll(list);
            }
            Log.i("DTC", "end: " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dtcInfoNewRecords;
    }

    /**
     * Looks up StrTableRecord rows by str_id; unlike the DTC lists this can return null, on
     * SdkException or when findAll gives null, and it does not test opened.
     */
    public List<StrTableRecord> queryDtcStrings(List<Long> strIds) {
        List<StrTableRecord> list = null;
        try {
            QueryBuilder<StrTableRecord> strTableRecordQueryBuilder = db.selector(StrTableRecord.class);
            strTableRecordQueryBuilder.where("str_id", "in", strIds);
            list = strTableRecordQueryBuilder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The same two-step lookup as queryDtcInfos but over PrivateLibRecord, using the path's dtc
     * group; the result is never null.
     */
    public List<PrivateLibRecord> queryDtcEntries(List<String> dtcIds, String mainPath) {
        List<PrivateLibRecord> dtcDescNewRecords = new ArrayList<>();
        try {
            long start = System.currentTimeMillis();
            Logger.d("DTC", "start: " + start);
            QueryBuilder<SystemPathRecord> builderSystemPath = db.selector(SystemPathRecord.class);
            builderSystemPath.where("main_path", "==", mainPath);
            SystemPathRecord pathRecord = builderSystemPath.findFirst();
            if (pathRecord == null) {
                return dtcDescNewRecords;
            }
            long groupId = pathRecord.getDtcGroup();
            QueryBuilder<PrivateLibRecord> builder = db.selector(PrivateLibRecord.class);
            builder.where("dtc_id", "in", dtcIds);
            builder.and("dtc_group", "=", groupId);
            List<PrivateLibRecord> list = builder.findAll();
            if (list != null && list.size() > 0) {
                dtcDescNewRecords.addAll(list);
            }
            Log.i("DTC", "end: " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dtcDescNewRecords;
    }

    /**
     * Returns the single PrivateLibRecord for one code within the main path's dtc group, or null.
     */
    public PrivateLibRecord queryDtcGroupInfo(String dtcId, String mainPath) {
        PrivateLibRecord privateLibRecord = null;
        try {
            final QueryBuilder<SystemPathRecord> queryBuilder = db.selector(SystemPathRecord.class);
            queryBuilder.where("main_path", "==", mainPath);
            SystemPathRecord systemPathRecord = queryBuilder.findFirst();
            // -1 stands for no matching path, so a missing SystemPathRecord and a stored group of
            // -1 both end the lookup with null.
            long groupId = -1;
            groupId = systemPathRecord == null ? -1 : systemPathRecord.getDtcGroup();
            if (groupId == -1) {
                return privateLibRecord;
            }
            QueryBuilder<PrivateLibRecord> builder = db.selector(PrivateLibRecord.class);
            builder.where("dtc_id", "==", dtcId);
            builder.and("dtc_group", "==", groupId);
            privateLibRecord = builder.findFirst();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return privateLibRecord;
    }

    /**
     * Decides the schema on every call: when table path has a public_dtc_group column the code is
     * looked up in that path's public group; otherwise mainPath is ignored and the first
     * PublicLibRecord with that dtc_id is returned.
     */
    public PublicLibRecord getDtcDescription(String dtcId, String mainPath) {
        boolean isVerNew = checkColumnExists("path", "public_dtc_group");
        if (isVerNew) {
            PublicLibRecord publicLibRecord = null;
            try {
                long start = System.currentTimeMillis();
                Log.e("DTC", "start: " + start);
                QueryBuilder<SystemPathRecord> queryPathBuilder = db.selector(SystemPathRecord.class);
                queryPathBuilder.where("main_path", "==", mainPath);
                SystemPathRecord pathRecord = queryPathBuilder.findFirst();
                // With the new schema an unknown main path gives null rather than falling back to
                // the ungrouped lookup.
                if (pathRecord == null) {
                    return null;
                }
                // The public group, not getDtcGroup, selects PublicLibRecord rows: for group 3 and
                // code "A" only a row with dtc_id A and dtc_group 3 qualifies.
                long groupId = pathRecord.getPublicDtcGroup();
                QueryBuilder<PublicLibRecord> builder = db.selector(PublicLibRecord.class);
                builder.where("dtc_id", "==", dtcId);
                builder.and("dtc_group", "==", groupId);
                publicLibRecord = builder.findFirst();
                Log.i("DTC", "end: " + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return publicLibRecord;
        } else {
            return getDtcEntryById(dtcId);
        }
    }

    // 新版数据库按系统路径的通用库分组查询，旧版直接按 dtc_id 查询
    public List<PublicLibRecord> queryDtcEntriesOrPublic(List<String> dtcIds, String mainPath) {
        boolean isVerNew = checkColumnExists("path", "public_dtc_group");
        if (isVerNew) {
            List<PublicLibRecord> dtcDescNewRecords = new ArrayList<>();
            try {
                long start = System.currentTimeMillis();
                Log.e("DTC", "start: " + start);
                QueryBuilder<SystemPathRecord> builderSystemPath = db.selector(SystemPathRecord.class);
                builderSystemPath.where("main_path", "==", mainPath);
                SystemPathRecord pathRecord = builderSystemPath.findFirst();
                // An unknown main path yields an empty list; any exception is printed and also
                // leaves the list empty.
                if (pathRecord == null) {
                    return dtcDescNewRecords;
                }
                long groupId = pathRecord.getPublicDtcGroup();
                QueryBuilder<PublicLibRecord> builder = db.selector(PublicLibRecord.class);
                builder.where("dtc_id", "in", dtcIds);
                builder.and("dtc_group", "=", groupId);
                List<PublicLibRecord> list = builder.findAll();
                if (list != null && list.size() > 0) {
                    dtcDescNewRecords.addAll(list);
                }
                Log.i("DTC", "end: " + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dtcDescNewRecords;
        } else {
            // The old-schema branch returns matching codes from every group.
            return queryDtcsByIds(dtcIds);
        }
    }

    // 返回通用库数据
    public PublicLibRecord getDtcEntryById(String dtcId) {
        PublicLibRecord publicLibRecord = null;
        try {
            final QueryBuilder<PublicLibRecord> queryBuilder = db.selector(PublicLibRecord.class);
            // Matches dtc_id alone, so when several groups hold the same code the first row found
            // is returned; no match or an SdkException gives null.
            queryBuilder.where("dtc_id", "==", dtcId);
            publicLibRecord = queryBuilder.findFirst();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return publicLibRecord;
    }

    /**
     * Uses the encrypted flag from the last open; before any open it treats readme.txt as plain
     * and returns the empty string or null.
     */
    public String readConfig(String path) {
        return readReadme(path, encrypted);
    }

    public String getPath() {
        return path;
    }

    /**
     * The only lookup here that tests opened; returns VehicleMenu rows whose backward column
     * equals menuType, or null when closed or on SdkException.
     */
    public List<VehicleMenu> getVehicleMenus(int menuType) {
        if (!opened) {
            return null;
        }
        Log.i(TAG, "getVehicleMenu()==>> Start:" + System.currentTimeMillis());
        List<VehicleMenu> records = null;
        try {
            final QueryBuilder<VehicleMenu> builder = db.selector(VehicleMenu.class);
            builder.where("backward", "==", menuType);
            records = builder.findAll();
        } catch (SdkException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "getVehicleMenu()==>> End:" + System.currentTimeMillis());
        return records;
    }

    /**
     * Closes any earlier handle first and does the rest in finally, so a failed close is logged
     * and the new file is still tried. Returns true only when path/dataBase/resources.db exists
     * and DatabaseFactory returned a handle.
     */
    public boolean open(String path, boolean encrypted) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, "startTransferData 时, 关闭前一次打开的数据库失败");
        } finally {
            // When the file is missing, opened becomes false and the old fields remain, with db
            // still referring to the previous handle on which close was called.
            opened = new File(path + File.separator + dbDir + File.separator + resourcesDbName).exists();
            if (opened) {
                this.encrypted = encrypted;
                this.path = path;
                // encrypted is stored before readConfig so the key is read with the flag just
                // passed.
                this.password = readConfig(path);
                this.db = DatabaseFactory.openDatabase(path + File.separator + dbDir, resourcesDbName, password);
            }

            // A null handle means DatabaseFactory could not open the file, so the file's existence
            // alone does not count as open.
            if (db == null) {
                opened = false;
            }
        }
        return opened;
    }

    /**
     * The lists start empty and are replaced whole by setLibs; the given lists are stored, not
     * copied, so later changes by the caller show here.
     */
    private List<DtcLibInfo> privateLibs = new ArrayList<>();
    private List<DtcLibInfo> publicLibs = new ArrayList<>();
    private List<DtcLibInfo> annotationLibs = new ArrayList<>();

    // The DTC libraries the function files name, by kind.
    public void setLibs(List<DtcLibInfo> privateLibs, List<DtcLibInfo> publicLibs, List<DtcLibInfo> annotationLibs) {
        this.privateLibs = privateLibs;
        this.publicLibs = publicLibs;
        this.annotationLibs = annotationLibs;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public List<DtcLibInfo> getPrivateLibs() {
        return privateLibs;
    }

    public List<DtcLibInfo> getPublicLibs() {
        return publicLibs;
    }

    public boolean isOpened() {
        return opened;
    }

    // BaseDetector's lookups, the same as DtcLibrary's: the private library first, the public one on a miss.
    public boolean hasLocalDb() { return DtcLibrary.getInstance().hasPrivateLibrary(); }
    /**
     * These four calls go to the DtcLibrary singleton and never touch resources.db or the opened
     * flag.
     */
    public Dtc queryLocal(String code, String lang) { return DtcLibrary.getInstance().findPrivateDtc(code, lang); }
    public boolean hasExtendedDb() { return DtcLibrary.getInstance().hasPublicLibrary(); }
    public Dtc queryExtended(String code, String lang) { return DtcLibrary.getInstance().findPublicDtc(code, lang); }

}
