package com.jallalor.mds.sdk.vin;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.db.query.table.DbRecord;
import com.jallalor.mds.sdk.db.query.table.SingleResult;
import com.jallalor.mds.sdk.presenter.ResourceUpdatePresenter;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.FunctionPathFromId;
import com.jallalor.mds.sdk.scan.bean.ModelCaptionInfo;
import com.jallalor.mds.sdk.scan.bean.VehicleInfoItem;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.DsResourceDownloadInfo;
import com.jallalor.mds.sdk.vin.bean.ExtendActivePath;
import com.jallalor.mds.sdk.vin.bean.ExtendDbVersion;
import com.jallalor.mds.sdk.vin.bean.ExtendPathInfo;
import com.jallalor.mds.sdk.vin.bean.ExtendSchema;
import com.jallalor.mds.sdk.vin.bean.MatchVin.ExtendVinInfo;
import com.jallalor.mds.sdk.vin.bean.ResourceVersion;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.RouteRow;
import com.jallalor.mds.sdk.vin.bean.RouteVersionIgnoreInfo;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.bean.ScanPathCacheInfo;
import com.jallalor.mds.sdk.vin.bean.SpecialFunctionPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds only static members; the one piece of mutable state is mRouteDB, so every other method
 * works from the files on disk alone.
 */
public class VciDBManager {


    /**
     * Root folder name under StoragePaths.customerDir; getRootDir joins them, and every database
     * path in this class is built beneath that folder.
     */
    public static final String ROOT_DIR_NAME = "VCIPATH";

    /**
     * Last route.db manager opened by checkVehicleBrandUpdate or checkVehicleUpdate; those methods
     * leave it open and closeVehicleVersionDb closes it later, so the field is the hand-off
     * between them.
     */
    private static DbManager mRouteDB;

    /**
     * test.db supplies the SpecialFunctionPath rows of getSpecialFunctionPaths; it and
     * scanPathCache.db are opened with a literal key argument instead of getPwd().
     */
    public static final String DB_TEST_NAME = "test.db";
    public static final String TABLE_SPECIAL_FUNCTION = "specialFunction";
    /**
     * scanPathCache.db is rewritten per VIN by saveScanPathInfo and saveVehicleInfoItemInfo, and
     * the whole file is deleted when either write fails.
     */
    public static final String DB_SCAN_PATH_CACHE_NAME = "scanPathCache.db";
    public static final String TABLE_SCAN_PATH_CACHE = "scanPathCache";
    public static final String TABLE_VEHICLE_INFO_ITEM = "vehicleInfoItem";

    /**
     * Subfolder of the root that holds the incremental extend.db reached by getExtendDB() with no
     * arguments.
     */
    public static final String EXTEND_DIR_NAME = "Extend";
    public static final String DB_EXTEND = "extend";
    /**
     * The same file name serves three roles: the incremental database under Extend, each
     * per-country/brand extend database, and the downloaded source file that updateExtendDb and
     * updateIncrementDB read from their source folder.
     */
    public static final String DB_NAME_EXTEND = "extend.db";
    /**
     * Rows of this table are matched to a VIN by the vds column and linked to extend_activepath
     * rows through schema_hash_key; mergeIncrementTable uses the same two columns as its
     * replacement keys.
     */
    public static final String TABLE_EXTEND_SCHEMA = "extend_schema";
    public static final String COLUMN_HASH_KEY_FROM_SCHEMA = "schema_hash_key";
    public static final String COLUMN_VDS_FROM_SCHEMA = "vds";
    public static final String TABLE_EXTEND_ACTIVE_PATH = "extend_activepath";
    /**
     * Single-column table that saveOrUpdateIncrementVersion creates on first use and overwrites
     * afterwards; it lives in the incremental extend database, not in route.db.
     */
    public static final String TABLE_EXTEND_DB_VERSION = "extendDBVersion";
    public static final String TABLE_DIAGNOSE_PATH_VERSION = "extendPathVersion";

    public static final String TABLE_MODEL_GROUP_INDEX = "groupIndex";

    public static final String TABLE_MODEL_CAPTION = "caption";

    /**
     * Table in a per-brand extend.db that saveExtendPathInfo and updateExtendDb check for and
     * create with five columns when absent; it has the same value as TABLE_ACTIVE_PATH.
     */
    public static final String TABLE_EXTEND_PATH = "activePath";

    /**
     * Shared route.db at the root; it maps VDS codes to country and brand and stores menus,
     * version records and ignore records for every brand.
     */
    public static final String DB_ROUTE_NAME = "route.db";

    /**
     * Per-country/brand function-path database at root/country/brand/activepath.db, replaced whole
     * by updateVciDb.
     */
    public static final String DB_ACTIVE_NAME = "activepath.db";
    /**
     * VIN library file at the root that updateVinLibDB replaces by deleting it and renaming a
     * fresh copy into its place.
     */
    public static final String DB_NAME_BRAND_FROM_VIN = "brandfromvin.db";
    public static final String TABLE_ACTIVE = "activepath";
    public static final String TABLE_ACTIVE_PATH = "activePath";
    /**
     * The route and menu tables of route.db are merged from an attached source database by
     * mergeRoute and mergeRouteMenu, keyed by the "country_brand" name and by enCountry/enBrand
     * respectively.
     */
    public static final String TABLE_ROUTE = "route";
    public static final String TABLE_ROUTE_IGNORE_VERSION = "RouteVersionIgnore";
    public static final String TABLE_ROUTE_MENU = "menu";
    public static final String TABLE_ROUTE_VERSION = "RouteVersion";
    public static final String TABLE_SYSTEM_ID = "systemId";
    public static final String TABLE_VEHICLE = "vehicle";
    public static final String TABLE_VINC_MODEL_CAPTION = "caption";
    public static final String TABLE_VINC_VCI_PATH = "vciPath";
    public static final String TABLE_VINC_VDS_INDEX = "vdsIndex";

    /**
    * 加密key统一设置
    * */
    public static String getPwd(){
        // Key given to DBUtils.getManager for the route, activepath, extend, VIN-library and
        // VIN-vehicle databases, and passed as the destination key of DBUtils.copyDataBase in
        // every update method; test and scan-cache databases are opened without it.
        return "DB_PASSWORD_PLACEHOLDER";
    }

    /**
     * 根据车辆型号查找对应路径显示信息
     *
     * @param modelNum 车辆型号
     */
    public static ModelCaptionInfo getCaptionPathsModelNum(String modelNum, String country, String brand) {
        // The blank default is returned when modelNum is null, the activepath database can't be
        // opened or the query throws; once the query runs, findFirst's result replaces it, and the
        // code allows that result to be null, so callers may get either.
        ModelCaptionInfo modelCaption = new ModelCaptionInfo();
        if (modelNum != null) {
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    QueryBuilder qb = db.query(ModelCaptionInfo.class);
                    qb.where("modelNum", "=", modelNum);
                    modelCaption = (ModelCaptionInfo) qb.findFirst();
                    if (modelCaption != null) {
                        // Country and brand come from the arguments, which lets
                        // getVciPathsByModelNum(ModelCaptionInfo) reopen the same activepath
                        // database from the returned object alone.
                        modelCaption.setCountry(country);
                        modelCaption.setBrand(brand);
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelCaption;
    }

    /**
     * 如果扩展库没数据，搜索车辆path表，根据vin搜索功能路径
     *
     */
    @NonNull
    private static List<ActivateFunctionPath> getActivateFunctionPaths(String vin) {
        // Fallback for getVciPaths(String): finds every country/brand that route.db lists for the
        // VIN's VDS and collects the per-brand paths of each.
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        // The class lock is held across the route query and every per-brand lookup, so
        // updateVciDb, which takes the same lock, can't swap an activepath file in the middle of
        // this scan.
        synchronized (VciDBManager.class) {
            DbManager mainDB = null;
            try {
                // Needs at least ten characters although only the first eight are read; a null or
                // shorter VIN returns the empty list without opening route.db.
                if (vin != null && vin.length() >= 10) {
                    mainDB = getRouteDB();
                    if (mainDB != null) {
                        // The VDS key is the first eight characters, e.g. "AB1CD2EF34G567890"
                        // gives "AB1CD2EF".
                        String curVds = vin.substring(0, 8);
                        QueryBuilder routeRowQB = mainDB.query(RouteRow.class);
                        routeRowQB.where("vds", "=", curVds);
                        List<RouteRow> routeRows = routeRowQB.findAll();
                        List<ActivateFunctionPath> tmpPaths;
                        if (routeRows != null) {
                            for (RouteRow row : routeRows) {
                                // Each route row names a country and brand whose activepath
                                // database is searched with the full VIN; results of all rows are
                                // concatenated, so one VDS listed under two brands yields paths
                                // from both.
                                tmpPaths = getVciPaths(vin, row.getCountry(), row.getBrand());
                                if (tmpPaths != null) {
                                    activateFunctionPathList.addAll(tmpPaths);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases route.db even when a per-brand lookup throws; a
                // failure while closing is only printed.
                if (mainDB != null) {
                    try {
                        mainDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return activateFunctionPathList;
    }

    /**
     * 从扩展库中获取功能路径
     */
    public static List<ActivateFunctionPath> getVciPathFromExtend(String vin) {
        // Reads the incremental extend database under Extend, not a per-brand one; an empty list
        // comes back for a null or shorter-than-ten VIN, a missing database or any exception.
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        synchronized (VciDBManager.class) {
            DbManager manager = null;
            try {
                if (vin != null && vin.length() >= 10) {
                    manager = getExtendDB();
                    if (manager != null) {
                        String curVds = vin.substring(0, 8);
                        QueryBuilder schemaQB = manager.query(ExtendSchema.class);
                        schemaQB.where(COLUMN_VDS_FROM_SCHEMA, "=", curVds);
                        // All schema rows for the VDS are loaded; each schema's hash key then
                        // selects its active-path rows, and the same open manager is handed to
                        // getExtendActivePath so no second connection is opened.
                        List<ExtendSchema> extendSchemas = schemaQB.findAll();
                        List<ExtendActivePath> activePaths;
                        if (extendSchemas != null && extendSchemas.size() > 0) {
                            for (ExtendSchema schema : extendSchemas) {
                                activePaths = getExtendActivePath(schema.getHashKey(), manager);
                                if (activePaths != null && activePaths.size() > 0) {
                                    for (ExtendActivePath activePath : activePaths) {
                                        ActivateFunctionPath functionPath = new ActivateFunctionPath();
                                        String country = null, brand = null;
                                        // Country and brand come from the schema, so a schema
                                        // missing either yields nothing, even though the check
                                        // sits inside the per-path loop and repeats for each of
                                        // its paths.
                                        if (schema.getCountry() != null && schema.getBrand() != null) {
                                            country = schema.getCountry();
                                            brand = schema.getBrand();
                                        }
                                        if (country == null || brand == null) {
                                            continue;
                                        }
                                        // The vds field receives the whole VIN here, not the
                                        // eight-character VDS used for the query.
                                        functionPath.setVds(vin);
                                        functionPath.setBrand(brand);
                                        functionPath.setCountry(country);
                                        functionPath.setModelNum(schema.getVehicleNum());
                                        functionPath.setModelName(schema.getVehicleName());
                                        // Field mapping: vci path becomes actionPath, system name
                                        // becomes caption and the stored active path becomes
                                        // functionPath; model number and name come from the schema
                                        // row.
                                        functionPath.setActionPath(activePath.getVciPath());
                                        functionPath.setCaption(activePath.getSystemName());
                                        functionPath.setFunctionPath(activePath.getActivePath());
                                        activateFunctionPathList.add(functionPath);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (manager != null) {
                    try {
                        // Only IOException from close is caught here, unlike the Exception catch
                        // used by the other finally blocks.
                        manager.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return activateFunctionPathList;
    }

    /**
     * 优先从扩展库获取功能路径，没有则从车辆path表获取
     */
    public static List<ActivateFunctionPath> getVciPaths(String vin) {
        // Extend results win outright: when the incremental database has any path for the VIN,
        // route.db and the per-brand activepath databases are not consulted, e.g. one extend match
        // hides ten activepath matches.
        List<ActivateFunctionPath> vciPathFromExtend = getVciPathFromExtend(vin);
        if (vciPathFromExtend != null && vciPathFromExtend.size() > 0) {
            return vciPathFromExtend;
        }
        // Reached when the extend list is empty, which also covers a short VIN or a failed read
        // there; the fallback repeats the length check and then returns an empty list too.
        return getActivateFunctionPaths(vin);
    }

    /**
     * Called from getVciPathFromExtend, which already holds the class lock, so this synchronized
     * block re-enters it instead of waiting.
     */
    private static List<ExtendActivePath> getExtendActivePath(String hashKey, DbManager manager) {
        synchronized (VciDBManager.class) {
            // Starts empty so a null key, a null manager or a throwing query all give an empty
            // list; a successful findAll replaces it with whatever the query returns, which
            // callers null-check.
            List<ExtendActivePath> activePaths = new ArrayList<>();
            if (hashKey != null && manager != null) {
                try {
                    QueryBuilder activePathQB = manager.query(ExtendActivePath.class);
                    activePathQB.where(COLUMN_HASH_KEY_FROM_SCHEMA, "=", hashKey);
                    activePaths = activePathQB.findAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return activePaths;
        }
    }

    /**
     * modelNum、country、brand的值确定的唯一的路径表
     *
     */
    public static List<ActivateFunctionPath> getVciPathsByModelNum(String vin, String modelNum, String country, String brand) {
        // Filters on VDS and model number only; the ModelCaptionInfo overload below adds scope.
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        if (vin != null && modelNum != null && country != null && brand != null) {
            // The substring runs before the try, so callers must pass at least eight characters; a
            // shorter VIN throws StringIndexOutOfBoundsException to the caller.
            String curVds = vin.substring(0, 8);
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    QueryBuilder qb = db.query(ActivateFunctionPath.class);
                    // vds comes from the condition object and model_num is appended with the
                    // builder's and(), so both must match, e.g. VDS "AB1CD2EF" with model "1024".
                    QueryCondition condition = QueryCondition.create("vds", "=", curVds);
                    qb.whereCondition(condition);
                    qb.and("model_num", "=", modelNum);
                    List<ActivateFunctionPath> tempPaths = qb.findAll();
                    // Closed before the loop because the rows are already in memory; only country
                    // and brand are stamped on them afterwards.
                    db.close();
                    if (tempPaths != null && tempPaths.size() > 0) {
                        for (ActivateFunctionPath activateFunctionPath : tempPaths) {
                            activateFunctionPath.setBrand(brand);
                            activateFunctionPath.setCountry(country);
                            activateFunctionPathList.add(activateFunctionPath);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathList;
    }

    /**
     * The argument must be non-null and is usually the object from getCaptionPathsModelNum, whose
     * country and brand were set there; its vds and scope are used as they are, without a null
     * check.
     */
    public static List<ActivateFunctionPath> getVciPathsByModelNum(ModelCaptionInfo modelCaptionInfo) {
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        if (modelCaptionInfo.getModelNum() != null && modelCaptionInfo.getCountry() != null && modelCaptionInfo.getBrand() != null) {
            try {
                DbManager db = getActivePathDB(modelCaptionInfo.getCountry(), modelCaptionInfo.getBrand());
                if (db != null) {
                    QueryBuilder qb = db.query(ActivateFunctionPath.class);
                    // All three columns, vds, scope and model_num, must match, making this the
                    // narrowest of the activepath queries.
                    QueryCondition condition = QueryCondition.create("vds", "=", modelCaptionInfo.getVds());
                    condition.and("scope", "=", modelCaptionInfo.getScope());
                    condition.and("model_num", "=", modelCaptionInfo.getModelNum());
                    qb.whereCondition(condition);
                    List<ActivateFunctionPath> tempPaths = qb.findAll();
                    if (tempPaths != null && tempPaths.size() > 0) {
                        for (ActivateFunctionPath activateFunctionPath : tempPaths) {
                            activateFunctionPath.setCountry(modelCaptionInfo.getCountry());
                            activateFunctionPath.setBrand(modelCaptionInfo.getBrand());
                            activateFunctionPathList.add(activateFunctionPath);
                        }
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return activateFunctionPathList;
    }

    /**
     * Returns null, not an empty list, when country or brand is null or the per-brand extend
     * database can't be opened; otherwise the findAll result, or null after an exception.
     */
    public static List<ExtendPathInfo> getExtendPathInfo(long modelNum, String country, String brand) {
        List<ExtendPathInfo> extendPathInfos = null;
        if (country == null || brand == null) {
            return extendPathInfos;
        }
        // If opening fails, getExtendDB also removes the RouteVersionInfo row named country_brand
        // from route.db as a side effect.
        DbManager extendPathDB = getExtendDB(country, brand);
        if (extendPathDB == null) {
            return extendPathInfos;
        }
        try {
            QueryBuilder queryBuilder = extendPathDB.query(ExtendPathInfo.class);
            // vehicle_number is matched against the long argument directly.
            queryBuilder.where("vehicle_number", "=", modelNum);
            extendPathInfos = queryBuilder.findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extendPathInfos;
    }

    /**
     * Upserts the brand's DiagnosePathInfo into route.db; checkExtendUpdateList later compares
     * incoming versions against this stored record by brand.
     */
    public static void saveExtendPathInfo(DiagnosePathInfo diagnosePathInfo) {
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.saveOrUpdate(diagnosePathInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces one vehicle's rows in the per-brand extend.db; blank country or brand, or a null or
     * empty list, returns before anything is opened, so existing rows remain.
     */
    public static void saveExtendPathInfo(long modelNum, String country, String brand, List<ExtendPathInfo> extendPathInfos) {
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(brand)) {
            return;
        }
        if (extendPathInfos == null || extendPathInfos.size() <= 0) {
            return;
        }
        try {
            DbManager newDB = getExtendDB(country, brand);
            if (newDB != null) {
                SQLiteDatabase database = newDB.getDatabase();
                if (database != null) {
                    // The delete and the inserts run inside one transaction that is marked
                    // successful only after every save has returned.
                    database.beginTransaction();
                    //先删除;后操作
                    if (DBUtils.isTableExist(database, TABLE_EXTEND_PATH)) {
                        // The number is formatted into the SQL as a quoted literal, e.g. 1024
                        // gives DELETE FROM activePath WHERE vehicle_number = '1024'; SQLite
                        // converts the text to a number when comparing with an INTEGER column, so
                        // the rows still match.
                        database.execSQL(String.format("DELETE FROM %s WHERE %s = '%s'", TABLE_EXTEND_PATH, "vehicle_number", modelNum));
                    } else {
                        // A missing table is created with five columns before the saves; there is
                        // nothing to delete in that case.
                        database.execSQL("CREATE TABLE IF NOT EXISTS \"activePath\"(  \"vehicle_number\" INTEGER,   \"system_name\" TEXT,   \"vci_path\" TEXT,   \"attachment\" TEXT,   \"mask_code\" TEXT)");
                    }

                    // 保存扩展路径信息
                    for (ExtendPathInfo extendPathInfo : extendPathInfos) {
                        // Rows are saved as given; their own vehicle_number is not compared with
                        // modelNum, and only rows for modelNum were removed beforehand.
                        newDB.save(extendPathInfo);
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取车辆的功能路径
     *
     */
    public static List<ActivateFunctionPath> getVciPaths(String vin, String country, String brand) {
        // Searches one brand's activepath database by VDS, then keeps rows whose scope pattern
        // matches the VIN's production-date key.
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        ActivateFunctionPath activateFunctionPath;
        if (vin != null && vin.length() >= 10) {
            String curVds;
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    curVds = vin.substring(0, 8);
                    // scope is the production-date key VinParser.getCarProductionDateSub derives
                    // from the VIN; when it is null, both passes keep no row.
                    String scope = VinParser.getCarProductionDateSub(vin);
                    QueryBuilder qb = db.query(ActivateFunctionPath.class);
                    qb.where("vds", "=", curVds);
                    List<ActivateFunctionPath> tempPaths = qb.findAll();
                    if (tempPaths != null) {
                        for (ActivateFunctionPath temPath : tempPaths) {
                            if (paths.contains(temPath.getActionPath()))
                                continue;
                            activateFunctionPath = temPath;
                            // The row's scope is used as a regular expression that the whole VIN
                            // key must match, e.g. key "2015" matches a row scope of "201[4-6]"
                            // but not "2014".
                            if (scope != null && scope.matches(activateFunctionPath.getScope())) {
                                activateFunctionPath.setCountry(country);
                                activateFunctionPath.setBrand(brand);
                                activateFunctionPathList.add(activateFunctionPath);
                            }
                        }
                        // The second pass runs only when the first kept nothing: the key is parsed
                        // as an integer and raised by one, e.g. "2015" becomes "2016" and "07"
                        // becomes "8", then all rows are tested again; a non-numeric key throws,
                        // and the catch returns the still-empty list.
                        if (scope != null) {
                            if (activateFunctionPathList.size() == 0) {
                                scope = String.valueOf((Integer.valueOf(scope) + 1));
                                for (ActivateFunctionPath temPath : tempPaths) {
                                    if (paths.contains(temPath.getActionPath()))
                                        continue;
                                    activateFunctionPath = temPath;
                                    if (scope != null && scope.matches(activateFunctionPath.getScope())) {
                                        activateFunctionPath.setCountry(country);
                                        activateFunctionPath.setBrand(brand);
                                        activateFunctionPathList.add(activateFunctionPath);
                                    }
                                }
                            }
                        }
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathList;
    }

    /**
     * 根据车型获取路径信息（不使用VIN）
     */
    public static List<ActivateFunctionPath> getVciPathsByModelNumNoVin(String modelNum, String country, String brand) {
        // Lists a model's paths without a VIN: every row for model_num is read, then narrowed to
        // the group found by a second, grouped query.
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        if (modelNum != null && country != null && brand != null) {
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    QueryBuilder qb = db.query(ActivateFunctionPath.class);
                    qb.whereCondition(QueryCondition.create("model_num", "=", modelNum));
                    List<ActivateFunctionPath> tempPaths = qb.findAll();

                    // The second query groups the same rows by group_num and returns raw DbRecord
                    // rows; only the group_num of the first record is used.
                    QueryBuilder tempBuilder = db.query(ActivateFunctionPath.class);
                    tempBuilder.whereCondition(QueryCondition.create("model_num", "=", modelNum));
                    List<DbRecord> libList = tempBuilder.groupBy("group_num").findAll();
                    db.close();
                    String libNum = null;
                    if (libList != null && libList.size() > 0) {
                        DbRecord record = libList.get(0);
                        // A map value that is not a String makes this cast throw, which the outer
                        // catch turns into an empty result.
                        libNum = (String) record.getDataMap().get("group_num");
                    }
                    if (tempPaths != null && tempPaths.size() > 0) {
                        for (ActivateFunctionPath functionPath : tempPaths) {
                            if (libNum != null) {
                                // contains is a substring test, so a row with group_num "1" is
                                // kept when the first group is "12"; exact equality is not
                                // required.
                                if (libNum.contains(functionPath.getGroupNum())) {
                                    functionPath.setBrand(brand);
                                    functionPath.setCountry(country);
                                    activateFunctionPathList.add(functionPath);
                                }
                            } else {
                                functionPath.setBrand(brand);
                                functionPath.setCountry(country);
                                activateFunctionPathList.add(functionPath);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathList;
    }


    /**
     * modelNum、scope、country、brand的值确定的唯一的路径表
     *
     */
    public static List<ActivateFunctionPath> getVciPathsByModelNumAndScope(String vin, String modelNum, String scope, String country, String brand) {
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        if (vin != null && modelNum != null && scope != null && country != null && brand != null) {
            String curVds;
            try {
                // Here the substring sits inside the try, so a VIN shorter than eight characters
                // is caught and yields an empty list.
                curVds = vin.substring(0, 8);
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    QueryBuilder qb = db.query(ActivateFunctionPath.class);
                    // vds and model_num go into the condition and scope is appended with the
                    // builder's and(), so rows must match VDS, model and scope.
                    QueryCondition condition = QueryCondition.create("vds", "=", curVds);
                    condition.and("model_num", "=", modelNum);
                    qb.whereCondition(condition);
                    qb.and("scope", "=", scope);
                    List<ActivateFunctionPath> tempPaths = qb.findAll();
                    if (tempPaths != null && tempPaths.size() > 0) {
                        for (ActivateFunctionPath activateFunctionPath : tempPaths) {
                            activateFunctionPath.setCountry(country);
                            activateFunctionPath.setBrand(brand);
                            activateFunctionPathList.add(activateFunctionPath);
                        }
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathList;
    }

    /**
     * modelNum、scope、country、brand的值确定的路径表(不包括vin码的)
     *
     */
    public static List<ActivateFunctionPath> getVciPathsByModelNumAndScopeNoVin(String modelNum, String scope, String country, String brand) {
        // Like getVciPathsByModelNumAndScope but without a VDS filter; rows are deduplicated on
        // actionPath.
        List<ActivateFunctionPath> activateFunctionPathList = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        ActivateFunctionPath activateFunctionPath;
        if (modelNum != null && scope != null && country != null && brand != null) {
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    QueryBuilder qb = db.query(ActivateFunctionPath.class);
                    qb.whereCondition(QueryCondition.create("model_num", "=", modelNum));
                    qb.and("scope", "=", scope);
                    List<ActivateFunctionPath> tempPaths = qb.findAll();
                    if (tempPaths != null && tempPaths.size() > 0) {
                        for (ActivateFunctionPath temPath : tempPaths) {
                            if (paths.contains(temPath.getActionPath()))
                                continue;
                            activateFunctionPath = temPath;
                            activateFunctionPath.setCountry(country);
                            activateFunctionPath.setBrand(brand);
                            activateFunctionPathList.add(activateFunctionPath);
                            // Recording each kept actionPath makes later rows with the same path
                            // skip, so rows A("x"), B("x"), C("y") give A and C, keeping the first
                            // of each path.
                            paths.add(activateFunctionPath.getActionPath());
                        }
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathList;
    }

    /**
     * 根据逗号分隔的系统ID精确搜索对应的路径
     */
    public static List<ActivateFunctionPath> getVciPathsByID(String ids, String country, String brand) {
        // Exact lookup by system code in the activepath database; country and brand only locate
        // the file and are stamped on the results.
        List<ActivateFunctionPath> activateFunctionPathArrayList = new ArrayList<>();
        if (ids != null) {
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    // The comma split does no trimming: "12,34" runs two queries, while "12, 34"
                    // queries " 34" with its space; matches from all codes are concatenated,
                    // duplicates included.
                    for (String systemCode : Arrays.asList(ids.split(","))) {
                        QueryBuilder qb = db.query(FunctionPathFromId.class);
                        qb.where("system_code", "=", systemCode);
                        List<FunctionPathFromId> pathFromIds = qb.findAll();
                        if (pathFromIds != null && pathFromIds.size() > 0) {
                            for (FunctionPathFromId pathFromId : pathFromIds) {
                                // Only caption, actionPath, country, brand and modelNum are
                                // filled; vds, scope and functionPath stay unset on these results.
                                ActivateFunctionPath activateFunctionPath = new ActivateFunctionPath();
                                activateFunctionPath.setCaption(pathFromId.getSystemName());
                                activateFunctionPath.setActionPath(pathFromId.getVciPath());
                                activateFunctionPath.setCountry(country);
                                activateFunctionPath.setBrand(brand);
                                activateFunctionPath.setModelNum(pathFromId.getModelNum());
                                activateFunctionPathArrayList.add(activateFunctionPath);
                            }
                        }
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathArrayList;
    }

    /**
     * 只根据ID去搜索对应的路径
     */
    public static List<ActivateFunctionPath> getVciPathsLikeID(String id, String country, String brand) {
        List<ActivateFunctionPath> activateFunctionPathArrayList = new ArrayList<>();
        if (id != null) {
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    QueryBuilder qb = db.query(FunctionPathFromId.class);
                    // The id is wrapped in % on both sides, so "12" matches codes such as "123"
                    // and "512"; a % or _ inside id also acts as a LIKE wildcard.
                    qb.where("system_code", "like", "%" + id + "%");
                    List<FunctionPathFromId> pathFromIds = qb.findAll();
                    ActivateFunctionPath activateFunctionPath;
                    if (pathFromIds != null && pathFromIds.size() > 0) {
                        for (FunctionPathFromId pathFromId : pathFromIds) {
                            activateFunctionPath = new ActivateFunctionPath();
                            activateFunctionPath.setCaption(pathFromId.getSystemName());
                            activateFunctionPath.setActionPath(pathFromId.getVciPath());
                            activateFunctionPath.setCountry(country);
                            activateFunctionPath.setBrand(brand);
                            activateFunctionPath.setModelNum(pathFromId.getModelNum());
                            activateFunctionPathArrayList.add(activateFunctionPath);
                        }
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activateFunctionPathArrayList;
    }

    /**
     * 获取品牌下所有车型（按型号去重）
     */
    public static List<ModelCaptionInfo> getVehicleAllModelList(String country, String brand) {
        // Keeps the first caption row for each modelNum and drops later ones, e.g. rows for models
        // 7, 7, 9 give two entries.
        List<ModelCaptionInfo> modelCaptionInfos = new ArrayList<>();
        List<String> modelNums = new ArrayList<>();
        try {
            DbManager db = getActivePathDB(country, brand);
            if (db != null) {
                List<ModelCaptionInfo> tempInfos = db.query(ModelCaptionInfo.class).findAll();
                if (tempInfos != null && tempInfos.size() > 0) {
                    for (ModelCaptionInfo info : tempInfos) {
                        if (!modelNums.contains(info.getModelNum())) {
                            modelNums.add(info.getModelNum());
                            info.setCountry(country);
                            info.setBrand(brand);
                            modelCaptionInfos.add(info);
                        }
                    }
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modelCaptionInfos;
    }

    /**
     * 存储功能路径
     */
    public static boolean saveVciPaths(String country, String brand,
                                       List<ActivateFunctionPath> activateFunctionPaths) {
        // Returns false before locking when country, brand or the list is null, or the list is
        // empty.
        if (country == null || brand == null || activateFunctionPaths == null || activateFunctionPaths.size() == 0) {
            return false;
        }
        boolean flag = false;
        synchronized (VciDBManager.class) {
            try {
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    db.save(activateFunctionPaths);
                }
                if (db != null) {
                    db.close();
                }
                // flag becomes true whenever no exception is thrown, including when the activepath
                // database can't be opened and nothing was saved.
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }





    /**
     * Reads every SpecialFunctionPath row from test.db under the class lock; any failure leaves
     * the list empty.
     */
    public static List<SpecialFunctionPath> getSpecialFunctionPaths() {
        List<SpecialFunctionPath> specialFunctionPathList = new ArrayList<>();
        synchronized (VciDBManager.class) {
            DbManager mainDB = null;
            try {
                mainDB = getTestDB();
                if (mainDB != null) {
                    specialFunctionPathList.addAll(mainDB.findAll(SpecialFunctionPath.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mainDB != null) {
                    try {
                        mainDB.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return specialFunctionPathList;
    }


    /**
     * 获取要显示扫描的车辆系统信息列
     */
    public static List<VehicleInfoItem> getVehicleItemInfoList
    (String vin) {
        // Returns an empty list for a blank VIN or a cache file that can't be opened; otherwise
        // the cached rows for this exact VIN.
        List<VehicleInfoItem> vehicleInfoItems = new ArrayList<>();
        if (TextUtils.isEmpty(vin)) {
            return vehicleInfoItems;
        }
        DbManager db = getScanPathCacheDB();
        if (db == null) {
            return vehicleInfoItems;
        }
        try {
            QueryBuilder queryBuilder = db.query(VehicleInfoItem.class);
            queryBuilder.where("vin", "=", vin);
            List<VehicleInfoItem> vehicleInfoItemArrayList = queryBuilder.findAll();
            if (vehicleInfoItemArrayList != null && vehicleInfoItemArrayList.size() > 0) {
                vehicleInfoItems.addAll(vehicleInfoItemArrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vehicleInfoItems;
    }

    /**
     * 保存扫描后显示的车辆系统信息列
     */
    public static void saveVehicleInfoItemInfo(String vin, List<VehicleInfoItem> vehicleInfoItem) {

        // Empty or null input returns early, so old rows for the VIN stay; a non-empty list
        // replaces them.
        if (TextUtils.isEmpty(vin) || vehicleInfoItem == null || vehicleInfoItem.size() <= 0) {
            return;
        }
        DbManager db = null;
        try {
            db = getScanPathCacheDB();
            if (db != null) {
                // from == 1 的项不保存
                int value = 1;
                // All rows for the VIN are removed first, so the cache reflects only the latest
                // call, minus the items skipped below.
                db.delete(VehicleInfoItem.class, QueryCondition.create("vin", "=", vin));
                for (VehicleInfoItem item : vehicleInfoItem) {
                    if(item.getFrom()!= value) {
                        db.save(item);
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the whole cache file is deleted, which drops the cached rows of every
            // VIN, not only this one.
            try {
                FileUtils2.deleteFile(new File(getScanPathCacheDBPath()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 获取VIN对应的抓取的扫描路径
     */
    public static List<ScanPathCacheInfo> getScanPathCacheInfo
    (String vin, String country, String brand) {
        // country and brand are optional filters: a null skips that filter, so passing both null
        // returns every row cached for the VIN.
        List<ScanPathCacheInfo> scanPathCacheInfos = new ArrayList<>();
        if (TextUtils.isEmpty(vin)) {
            return scanPathCacheInfos;
        }
        DbManager db = getScanPathCacheDB();
        if (db == null) {
            return scanPathCacheInfos;
        }
        try {
            QueryBuilder queryBuilder = db.query(ScanPathCacheInfo.class);
            queryBuilder.where("vin", "=", vin);
            if (country != null) {
                queryBuilder.and("country", "=", country);
            }
            if (brand != null) {
                queryBuilder.and("brand", "=", brand);
            }
            List<ScanPathCacheInfo> tempScanPathCacheInfo = queryBuilder.findAll();
            if (tempScanPathCacheInfo != null && tempScanPathCacheInfo.size() > 0) {
                scanPathCacheInfos.addAll(tempScanPathCacheInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return scanPathCacheInfos;

    }

    /**
     * 保存扫描路径信息
     */
    public static void saveScanPathInfo(String vin, List<ScanPathCacheInfo> scanPathCacheInfos) {
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        if (scanPathCacheInfos == null || scanPathCacheInfos.size() <= 0) {
            return;
        }
        DbManager db = null;
        try {
            db = getScanPathCacheDB();
            if (db != null) {
                // Delete-then-save replaces this VIN's rows; the saved items' own vin values are
                // not compared with the argument.
                db.delete(ScanPathCacheInfo.class, QueryCondition.create(
                        "vin",
                        "=", vin));
                db.save(scanPathCacheInfos);
            }
        } catch (Exception e) {
            // Same recovery as saveVehicleInfoItemInfo: deleting the file clears the cached rows
            // of every VIN.
            try {
                FileUtils2.deleteFile(new File(getScanPathCacheDBPath()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the ExtendDbVersion row under id_extend in route.db, the row getExtendPathDbVersion
     * reads back.
     */
    public static void saveExtendDbVersion(long version) {
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    ExtendDbVersion extendDBVersions = new ExtendDbVersion();
                    extendDBVersions.setExtendVersionId(ID_EXTEND_PATH_VERSION);
                    extendDBVersions.setExtendVersion(version);
                    routeDB.saveOrUpdate(extendDBVersions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Two fixed row ids share the ExtendDbVersion table: this one for the extend path version,
     * ID_VIN_VEHICLE_VERSION for the VIN vehicle library.
     */
    public static final String ID_EXTEND_PATH_VERSION = "id_extend";

    public static long getExtendPathDbVersion() {
        return getExtendDBVersion(ID_EXTEND_PATH_VERSION);
    }

    public static final String ID_VIN_VEHICLE_VERSION = "id_vin_vehicle";

    public static long getVinVehicleDbVersion() {
        return getExtendDBVersion(ID_VIN_VEHICLE_VERSION);
    }

    /**
     * Same upsert as saveExtendDbVersion, but under id_vin_vehicle.
     */
    public static void saveVinVehicleDbVersion(long version) {
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    ExtendDbVersion extendDBVersions = new ExtendDbVersion();
                    extendDBVersions.setExtendVersionId(ID_VIN_VEHICLE_VERSION);
                    extendDBVersions.setExtendVersion(version);
                    routeDB.saveOrUpdate(extendDBVersions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static long getExtendDBVersion(String libId) {
        // Zero is returned when the row is absent, route.db can't be opened or the query throws,
        // so callers see all three as version 0.
        long version = 0;
        DbManager routeDB = null;

        try {
            // Here the lock covers only the query; closing in finally runs after it is released.
            synchronized (VciDBManager.class) {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    QueryBuilder qb = routeDB.query(ExtendDbVersion.class);
                    qb.where("version_id", "=", libId);
                    ExtendDbVersion extendDBVersion = (ExtendDbVersion) qb.findFirst();
                    if (extendDBVersion != null) {
                        version = extendDBVersion.getExtendVersion();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (routeDB != null) {
                try {
                    routeDB.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }


    /**
     * 获取从Vin码扫描出来的的车系、地区、品牌
     */
    public static RouteRow checkContainsVin(String vin) {
        // Needs only eight characters, unlike the ten required by the VIN path lookups; returns
        // the first route row for the VDS, or null.
        RouteRow routeRow = null;
        if (vin != null && vin.length() >= 8) {
            String curVds = vin.substring(0, 8);
            synchronized (VciDBManager.class) {
                try {
                    DbManager routeDB = getRouteDB();
                    if (routeDB != null) {
                        QueryBuilder routeRowQB = routeDB.query(RouteRow.class);
                        routeRowQB.where("vds", "=", curVds);
                        routeRow = (RouteRow) routeRowQB.findFirst();
                    }
                    if (routeDB != null) {
                        routeDB.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return routeRow;
    }

    /**
     * 根据品牌检查资源是否需要更新
     */
    public static boolean checkVehicleBrandUpdate(String cnBrand, String enBrand, String version) {
        // Reports true only when the brand appears in route.db's menu table, a version was
        // supplied and the stored ResourceVersion is missing or differs, e.g. stored "1.2" checked
        // with "1.3" gives true, with "1.2" gives false, and an unknown brand gives false.
        synchronized (VciDBManager.class) {
            try {
                DbManager routeDB = getRouteDB();
                // The open manager is kept in mRouteDB and not closed here; closeVehicleVersionDb
                // must be called to release it.
                mRouteDB = routeDB;
                if (routeDB == null || cnBrand == null || enBrand == null) {
                    return false;
                }
                QueryBuilder menuQB = routeDB.query(RouteMenuTable.class);
                menuQB.where("cnBrand", "=", cnBrand);
                // A menu row matching either cnBrand or enBrand is enough to count as a known
                // brand.
                menuQB.or("enBrand", "=", enBrand);
                if (menuQB.findFirst() == null) {
                    return false;
                }
                QueryBuilder versionQB = mRouteDB.query(ResourceVersion.class);
                versionQB.where("vehicleBrand", "=", cnBrand);
                // LIKE with a leading % means clientPath must end with enBrand, e.g. "res/ABC"
                // matches "ABC"; the vehicleBrand test uses cnBrand instead.
                versionQB.or("clientPath", "LIKE", "%" + enBrand);
                ResourceVersion resourceVersion = (ResourceVersion) versionQB.findFirst();
                // A null version is rejected only after the queries have run, and still gives
                // false.
                if (version == null) {
                    return false;
                }
                if (resourceVersion != null && version.equals(resourceVersion.getVersion())) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 根据车型号检查资源是否需要更新
     */
    public static boolean checkVehicleUpdate(String vehicleNum, String version) {
        // Defaults the other way from checkVehicleBrandUpdate: null arguments, no route.db or an
        // exception all report true.
        synchronized (VciDBManager.class) {
            try {
                DbManager routeDB = getRouteDB();
                mRouteDB = routeDB;
                if (routeDB == null || vehicleNum == null || version == null) {
                    return true;
                }
                QueryBuilder versionQB = routeDB.query(ResourceVersion.class);
                versionQB.where("vehicleNum", "=", vehicleNum);
                // Looks for a stored row with exactly this model and version, e.g. stored ("V100",
                // "2.0") checked with "2.1" finds nothing and returns true; checked with "2.0" it
                // returns false.
                versionQB.and("version", "=", version);
                List<ResourceVersion> versions = versionQB.findAll();
                if (versions == null) {
                    return true;
                }
                if (versions.size() <= 0) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
    }

    /**
     * Returns a manager the caller must close, or null when DBUtils.getManager can't open the
     * file.
     */
    public static DbManager getActivePathDB(String country, String brand) {
        String activePathDBPath = getVciDBPath(country, brand);
        DbManager activePathDB = DBUtils.getManager(activePathDBPath,getPwd());
        // When the activepath file can't be opened, the brand's DiagnosePathInfo rows are deleted
        // from route.db, matching brand only, so every country with that brand loses its record
        // and checkExtendUpdateList can list the brand again.
        if (activePathDB == null) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    QueryCondition condition = QueryCondition.create("brand", "=", brand);
                    routeDB.delete(DiagnosePathInfo.class, condition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return activePathDB;
    }

    /**
     * Returns true whenever no exception occurs, including when route.db can't be opened.
     */
    public static boolean saveRouteRow(RouteRow routeRow) {
        boolean flag;
        synchronized (VciDBManager.class) {
            try {
                DbManager routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.save(routeRow);
                }
                if (routeDB != null) {
                    routeDB.close();
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Each call returns a new manager for route.db; callers close it themselves, usually in
     * finally.
     */
    public static DbManager getRouteDB() {
        return DBUtils.getManager(getRouteDBPath(),getPwd());
    }

    /**
     * e.g. a root of R/VCIPATH/ gives R/VCIPATH/route.db.
     */
    public static String getRouteDBPath() {
        return getRootDir() + DB_ROUTE_NAME;
    }

    /**
     * Per-brand counterpart of getExtendDB(); the caller closes the result.
     */
    public static DbManager getExtendDB(String country, String brand) {
        String extendDBPath = getExtendDBPath(country, brand);
        DbManager extendDB = DBUtils.getManager(extendDBPath,getPwd());
        if (extendDB == null) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    // Route version rows are named country_brand, e.g. country "EU" and brand
                    // "ABC" give "EU_ABC", and that row is deleted when the brand's extend file
                    // can't be opened.
                    QueryCondition condition = QueryCondition.create("name", "=", country + "_" + brand);
                    routeDB.delete(RouteVersionInfo.class, condition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return extendDB;
    }

    /**
     * Returns whatever findAll produced, replacing the empty default; the empty list remains only
     * when route.db can't be opened or the query throws.
     */
    public static List<RouteVersionInfo> getRouteInfos() {
        List<RouteVersionInfo> infos = new ArrayList<>();
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    infos = routeDB.query(RouteVersionInfo.class).findAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Same shape as getRouteInfos, for the menu table.
     */
    public static List<RouteMenuTable> getRouteMenus() {
        List<RouteMenuTable> vins = new ArrayList<>();
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    vins = routeDB.query(RouteMenuTable.class).findAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return vins;
    }

    /**
     * Matches enCountry and enBrand exactly; only SdkException is caught, so other runtime
     * exceptions propagate after finally closes route.db.
     */
    public static RouteMenuTable getRouteMenusFromCountryAndBrandName(String country,String brand) {
        RouteMenuTable res = null;
        DbManager routeDB = null;
        synchronized (VciDBManager.class) {
            try {
                routeDB = getRouteDB();
                if (routeDB != null && country != null && brand != null) {
                    QueryBuilder routeRowQB = routeDB.query(RouteMenuTable.class);
                    routeRowQB.where("enCountry", "=", country);
                    routeRowQB.and("enBrand", "=", brand);
                    res = (RouteMenuTable) routeRowQB.findFirst();
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Builds a brand menu for several countries: countries are searched in list order and each
     * enBrand is added at most once.
     */
    public static List<RouteMenuTable> getRouteMenusFromCountryList(List<String> countryList,String imagePath) {
        List<RouteMenuTable> ret = new ArrayList<>();
        List<String> brands = new ArrayList<>();
        DbManager routeDB = null;
        synchronized (VciDBManager.class) {
            try {
                routeDB = getRouteDB();
                if (routeDB != null && countryList != null && countryList.size() > 0) {
                    for (String country : countryList) {
                        QueryBuilder routeRowQB = routeDB.query(RouteMenuTable.class);
                        routeRowQB.where("enCountry", "=", country);
                        List<RouteMenuTable> routeRows = routeRowQB.findAll();
                        if (routeRows != null && routeRows.size() > 0) {
                            //应品牌名为唯一值，有重复的直接去重
                            for (RouteMenuTable temp : routeRows) {
                                // A brand is recorded only once its icon file exists, so a row
                                // without an icon is skipped and a later country's row for the
                                // same brand can still be added, e.g. countries [A, B] where only
                                // B has the icon give B's row.
                                if (!brands.contains(temp.getEnBrand())) {
                                    File file = new File(getIconPath(temp.getEnCountry(),temp.getEnBrand(),imagePath));
                                    if(file.exists()){
                                        brands.add(temp.getEnBrand());
                                        // The stored iconPath is the absolute form of the path
                                        // getIconPath chose.
                                        temp.setIconPath(file.getAbsolutePath());
                                        ret.add(temp);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    private static String getIconPath(String country,String brand,String region){
        // The brand is trimmed before use, e.g. " ABC " becomes "ABC" in both the folder and the
        // fallback file name.
        String img = getPathToCountry(country, brand.trim(), region) + brand.trim() + File.separator;
        File imgFile = new File(img);
        if(!imgFile.exists()){
            return "";
        }
        // The first PNG the folder lists is returned; File.listFiles guarantees no order, so with
        // several PNGs the choice is not fixed.
        File[] imgs = imgFile.listFiles(new ResourceUpdatePresenter.PngFilter());
        if(imgs != null && imgs.length>0){
            return imgs[0].getAbsolutePath();
        }
        // The fallback names <folder>/<brand>.png although no PNG was found in the folder, so the
        // caller's exists check decides whether it is used.
        return img + brand.trim() + ".png";
    }

    @NonNull
    private static String getPathToCountry(String country, String brand, String region) {
        // Three layouts: a brand containing "OBDII" uses menuDir/DIAGNOSIS/<brand>/<country>/, an
        // empty region uses menuDir/DIAGNOSIS/Function/<country>/, and any other region uses
        // menuDir, a separator, the region and the country.
        if(brand.contains("OBDII")){
            return   StoragePaths.menuDir  + "DIAGNOSIS" +File.separator + brand + File.separator + country + File.separator  ;
        }
        if(TextUtils.isEmpty(region)){
            return   StoragePaths.menuDir  + "DIAGNOSIS" + File.separator + "Function" + File.separator + country + File.separator  ;
        }else {
            return   StoragePaths.menuDir  + File.separator + region + File.separator + country + File.separator  ;
        }
    }

    /**
     * Upserts the RouteVersionInfo record in route.db; updateVciDb and updateVinLibDB call it only
     * after their file swap succeeds.
     */
    public static void saveVinDbVersionInfo(RouteVersionInfo routeVersionInfo) {

        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.saveOrUpdate(routeVersionInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deprecated overload doing the same upsert for a DsResourceDownloadInfo record.
     */
    @Deprecated
    public static void saveVinDbVersionInfo(DsResourceDownloadInfo routeVersionInfo) {

        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.saveOrUpdate(routeVersionInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the ResourceVersion rows that checkVehicleBrandUpdate and checkVehicleUpdate compare
     * versions against.
     */
    public static void saveResourceDbVersionInfo(ResourceVersion routeVersionInfo) {

        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.saveOrUpdate(routeVersionInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Ignore records are read per brand by getRouteVersionIgnoreByBrand and removed together by
     * clearRouteVersionIgnoreInfo.
     */
    public static void saveRouteVersionIgnoreInfo(RouteVersionIgnoreInfo routeVersionIgnoreInfo) {

        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                //更新表
                routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.saveOrUpdate(routeVersionIgnoreInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole RouteVersionInfo table: deleteAll first, then the given list is upserted.
     */
    public static void saveRouteInfos(List<RouteVersionInfo> routeVersionInfo) {

        synchronized (VciDBManager.class) {
            try {
                //更新表
                DbManager routeDB = getRouteDB();
                if (routeDB != null) {
                    routeDB.deleteAll(RouteVersionInfo.class);
                    routeDB.saveOrUpdate(routeVersionInfo);
                    routeDB.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearRouteVersionIgnoreInfo() {

        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    // Drops the whole table rather than deleting rows, and only when getTable
                    // finds it, so a missing table is left alone.
                    SingleResult table = (SingleResult) routeDB.getTable(RouteVersionIgnoreInfo.class);
                    if(table != null){
                        routeDB.dropTable(RouteVersionIgnoreInfo.class);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the first ignore record for the brand, or null when none exists or route.db can't be
     * read.
     */
    public static RouteVersionIgnoreInfo getRouteVersionIgnoreByBrand(String brand) {
        RouteVersionIgnoreInfo last = null;
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    QueryBuilder routeRowQB = routeDB.query(RouteVersionIgnoreInfo.class);
                    routeRowQB.where("brand", "=", brand);
                    last = (RouteVersionIgnoreInfo) routeRowQB.findFirst();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return last;
    }

    /**
     * Returns the incoming items that need installing: items with blank country or brand, or a
     * null version, are skipped, and the rest are kept when route.db has no record for the brand
     * or a different version, e.g. stored "3" with incoming "4" is kept, incoming "3" is not.
     */
    public static ArrayList<DiagnosePathInfo> checkExtendUpdateList(List<DiagnosePathInfo> allDiagnoses){
        ArrayList<DiagnosePathInfo> diagnoses = new ArrayList<>();
        synchronized (VciDBManager.class) {
            DbManager routeDB = getRouteDB();
            if(routeDB == null || allDiagnoses == null || allDiagnoses.size() <= 0){
                return diagnoses;
            }
            try {
                for(DiagnosePathInfo info : allDiagnoses){
                    if(TextUtils.isEmpty(info.getCountry())||TextUtils.isEmpty(info.getBrand())){
                        continue;
                    }
                    QueryBuilder extendQB = routeDB.query(DiagnosePathInfo.class);
                    // The lookup is by brand only, so two countries sharing a brand compare
                    // against the same stored record.
                    extendQB.where("brand", "=", info.getBrand());
                    DiagnosePathInfo old = (DiagnosePathInfo) extendQB.findFirst();
                    if(info.getVersion() == null){
                        continue;
                    }
                    if(old == null || !info.getVersion().equals(old.getVersion())){
                        diagnoses.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return diagnoses;
    }

    /**
     * Installs a downloaded per-brand extend database: copies it to extend-en.db, moves its rows
     * into the live extend.db vehicle by vehicle, deletes the copy and finally records
     * diagnosePathInfo in route.db.
     */
    public static boolean updateExtendDb(DiagnosePathInfo diagnosePathInfo, String srcPath) {
        DbManager oldDb = null,srcDB = null;
        synchronized (VciDBManager.class) {
            try {
                String country = diagnosePathInfo.getCountry();
                String brand = diagnosePathInfo.getBrand();
                String newDBPath = srcPath + DB_NAME_EXTEND;
                String destPath = getExtendDBDir(country,brand) + "extend-en.db";
                getExtendDBPath(country, brand);
                // A failed copy returns false before any database is touched.
                boolean used = FileUtils.copyFile(newDBPath, destPath);
                if(!used){
                    return false;
                }

                srcDB = DBUtils.getManager(destPath,"");
                oldDb = getExtendDB(country, brand);
                if(srcDB != null && oldDb != null){
                    SQLiteDatabase database = oldDb.getDatabase();
                    List<ExtendPathInfo> extendPathInfos = srcDB.query(ExtendPathInfo.class).findAll();
                    if(extendPathInfos != null && extendPathInfos.size() > 0){
                        // If the live table is missing it is created and nothing is deleted;
                        // otherwise the rows of every incoming vehicle number are deleted before
                        // any save, so two incoming rows for vehicle 7 both survive the replace.
                        if (!DBUtils.isTableExist(database, TABLE_EXTEND_PATH)) {
                            database.execSQL("CREATE TABLE IF NOT EXISTS \"activePath\"(  \"vehicle_number\" INTEGER,   \"system_name\" TEXT,   \"vci_path\" TEXT,   \"attachment\" TEXT,   \"mask_code\" TEXT)");
                        } else {
                            for(ExtendPathInfo pathInfo : extendPathInfos){
                                oldDb.delete(ExtendPathInfo.class, QueryCondition.create(
                                        "vehicle_number",
                                        "=", pathInfo.getVehicleNumber()));
                            }
                        }

                        // Vehicles absent from the download keep their existing rows; only
                        // incoming vehicle numbers are replaced.
                        oldDb.save(extendPathInfos);
                    }
                    // The temporary copy is deleted only when both databases opened.
                    FileUtils.deleteFile(destPath);
                }

                //存入新诊断路径数据
                saveExtendPathInfo(diagnosePathInfo);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // true is also returned when either database couldn't be opened, since that branch is then
        // skipped; only a failed copy or an exception gives false.
        return true;
    }

    /**
     * Installs a downloaded activepath database for the record's country and brand, then adds
     * indexes, merges its menu row into route.db and records the version.
     */
    public static boolean updateVciDb(RouteVersionInfo routeVersionInfo, String path) {
        synchronized (VciDBManager.class) {
            try {
                String country = routeVersionInfo.getCountry();
                String brand = routeVersionInfo.getBrand();
                String vciDBPath = VciDBManager.getVciDBPath(country, brand);
                String newDBPath = path + "activepath.db";
                String destPath = VciDBManager.getVciDBDir(country, brand) + "activepath-en.db";
                // The download is copied to activepath-en.db with getPwd() as destination key;
                // only after the copy succeeds is the live file deleted and the copy renamed over
                // it, so a failed copy leaves the old file in place.
                boolean needUpdate = DBUtils.copyDataBase(newDBPath, "", destPath, getPwd());
                if (needUpdate) {
                    FileUtils.deleteFile(vciDBPath);
                    FileUtils.renameTo(destPath, vciDBPath);
                } else {
                    return false;
                }
                DbManager db = getActivePathDB(country, brand);
                if (db != null) {
                    // Indexes on groupIndex.vds and activePath.group_num serve lookups by those
                    // columns, including the group_num grouping in getVciPathsByModelNumNoVin; IF
                    // NOT EXISTS lets the step run again on a file that already has them.
                    db.execSql("CREATE INDEX IF NOT EXISTS 'index' ON groupIndex('vds')");
                    db.execSql("CREATE INDEX IF NOT EXISTS 'group_num_index' ON activePath('group_num')");
                    db.close();
                }
                //merge route.db
                boolean merged = mergeVciRouteDb(country, brand);
                // A failed menu merge returns false after the new file is already in place, so the
                // version record still shows the previous release.
                if (!merged) {
                    return false;
                }
                saveVinDbVersionInfo(routeVersionInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Upserts every ExtendVinInfo row of a downloaded VIN vehicle database into the live
     * extend_vin.db instead of replacing the file, so rows not in the download remain.
     */
    public static boolean updateVinVehicleDB(String srcPath) {
        synchronized (VciDBManager.class) {
            try {

                String newDBPath = srcPath + DB_NAME_VIN_VEHICLE;
                String destPath = getVinVehicleDBPath() + "activepath-en.db";
                boolean result = DBUtils.copyDataBase(newDBPath, "", destPath, getPwd());
                DbManager srcDb = DBUtils.getManager(destPath,getPwd());
                // When the copy can't be opened the result is forced to false; the temporary file
                // is deleted only on the success path.
                if(srcDb != null){
                    List<ExtendVinInfo> extendVinInfos = srcDb.query(ExtendVinInfo.class).findAll();
                    DbManager vinVuhicleDb = getVinVehicleDB();
                    if(vinVuhicleDb != null && extendVinInfos!= null && extendVinInfos.size() > 0){
                        for(ExtendVinInfo vinInfo : extendVinInfos){
                            vinVuhicleDb.saveOrUpdate(vinInfo);
                        }
                    }

                }else{
                    result = false;
                }
                if (!result){
                    return false;
                }
                FileUtils.deleteFile(destPath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return  true;
    }

    /**
     * Swaps in a downloaded brandfromvin.db: copy to a temporary file, delete the live file,
     * rename the copy over it, then record the version.
     */
    public static boolean updateVinLibDB(RouteVersionInfo routeVersionInfo,String srcPath) {
        synchronized (VciDBManager.class) {
            try {

                String newDBPath = srcPath + DB_NAME_BRAND_FROM_VIN;
                String destPath = getVinLibDBPath() + "activepath-en.db";
                boolean result = DBUtils.copyDataBase(newDBPath, "",destPath, getPwd());
                String destVinLibDbPath = VciDBManager.getVinLibDBPath();
                if(result){
                    FileUtils.deleteFile(destVinLibDbPath);
                    FileUtils.renameTo(destPath, destVinLibDbPath);
                }else{
                    return false;
                }
                FileUtils.deleteFile(destPath);
                saveVinDbVersionInfo(routeVersionInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return  true;
    }

    /**
     * Copies the first menu row of the brand's activepath database into route.db, first deleting
     * route.db's menu rows with the same enCountry and enBrand so the brand appears once.
     */
    public static boolean mergeVciRouteDb(String country, String brand) {
        synchronized (VciDBManager.class) {
            boolean result = true;
            RouteMenuTable row = null;
            DbManager db = null, destDB = null;
            try {
                db = getActivePathDB(country, brand);
                destDB = getRouteDB();
                if (db != null) {
                    row = (RouteMenuTable) db.query(RouteMenuTable.class).findFirst();
                }
                if (row != null&&destDB != null) {
                    String brandName = row.getEnBrand();
                    String countryName = row.getEnCountry();
                    if(brandName != null && countryName != null) {
                        QueryCondition condition = QueryCondition.create("enCountry", "=", countryName);
                        condition.and("enBrand", "=", brandName);
                        destDB.delete(RouteMenuTable.class, condition);
                    }
                    destDB.saveOrUpdate(row);
                } else {
                    // false when the activepath database has no menu row or either database
                    // couldn't be opened.
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 表结构不一致时重建菜单表，只有重建成功才算合并成功
                boolean recovered = false;
                // Only a message starting with "table menu has no column", a column mismatch
                // between the two menu tables, starts recovery; any other exception leaves the
                // result false.
                if(e.getMessage() != null && e.getMessage().startsWith("table menu has no column") && destDB != null){
                    try {
                        // Dropping route.db's menu table removes the menu rows of every other
                        // brand along with it.
                        destDB.dropTable(RouteMenuTable.class);
                        if(row != null){
                            destDB.saveOrUpdate(row);
                        }else{
                            result = false;
                        }
                        recovered = result;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                result = recovered;
            } finally {
                if (destDB != null) {
                    try {
                        destDB.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (db != null) {
                        try {
                            db.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Merges a downloaded route-format database at path into route.db: it is attached as
     * sourceLib, this country/brand's menu and route rows are replaced inside one transaction,
     * then it is detached.
     */
    public static boolean mergeRouteDB(String country, String brand, String path) {
        synchronized (VciDBManager.class) {
            boolean result = false;
            DbManager db = null;
            try {
                db = getRouteDB();
                // A null route manager throws here and is reported as false.
                SQLiteDatabase database = db.getDatabase();
                // SQLite refuses ATTACH inside an open transaction, so attaching happens before
                // beginTransaction; the path is placed inside single quotes in the SQL.
                database.execSQL(String.format("attach '%s' as sourceLib key '';", path));
                database.beginTransaction();
                mergeRouteMenu(database, country, brand);
                result = mergeRoute(database, country, brand);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.execSQL("Detach 'sourceLib';");
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }


    /**
     * 逐表更新
     */
    private static boolean mergeRouteMenu(SQLiteDatabase database, String country, String brand) {
        try {
            if (DBUtils.isTableExist(database, TABLE_ROUTE_MENU)) {
                // Bound parameters supply country and brand, so only that brand's menu rows are
                // removed before the insert.
                database.execSQL(String.format("delete from %s where %s=? and %s=?;", TABLE_ROUTE_MENU, "enCountry", "enBrand"), new Object[]{country, brand});
                // Every row of sourceLib.menu is inserted with SELECT *, not only those for this
                // country and brand, and both tables need the same columns in the same order.
                database.execSQL(String.format("insert into %s select * from sourceLib.%s ;", TABLE_ROUTE_MENU, TABLE_ROUTE_MENU));
            } else {
                // A missing table is created by CREATE TABLE AS SELECT, which copies columns and
                // rows but no primary key, constraints or indexes.
                database.execSQL(String.format("CREATE TABLE if not exists '%s' AS SELECT * FROM sourceLib.'%s'", TABLE_ROUTE_MENU, TABLE_ROUTE_MENU));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean mergeRoute(SQLiteDatabase database, String country, String brand) {
        try {
            if (DBUtils.isTableExist(database, TABLE_ROUTE)) {
                // Route rows are keyed by name country_brand, e.g. "EU" and "ABC" delete rows
                // named "EU_ABC" before the source rows are inserted.
                database.execSQL(String.format("delete from %s where %s=?;", TABLE_ROUTE, "name"), new Object[]{country + "_" + brand});
                database.execSQL(String.format("insert into %s select * from sourceLib.%s ;", TABLE_ROUTE, TABLE_ROUTE));
            } else {
                database.execSQL(String.format("CREATE TABLE if not exists '%s' AS SELECT * FROM sourceLib.'%s'", TABLE_ROUTE, TABLE_ROUTE));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For each comma-separated mask, copies the VIN and puts '*' wherever the mask has '*'; other
     * mask characters are ignored, e.g. VIN "AB1CD2EF" with mask "**C,A*" gives ["**1CD2EF",
     * "A*1CD2EF"].
     */
    protected static List<String> getMaskVin(String vin, String mask) {
        List<String> maskVins = new ArrayList<>();
        // A null mask gives an empty list.
        if (mask != null) {
            String[] maskBuilders = mask.split(",");
            for (String str : maskBuilders) {
                char[] temp = str.toCharArray();
                StringBuilder tempVin = new StringBuilder(vin);
                for (int i = 0; i < temp.length; i++) {
                    // A '*' at an index equal to the VIN's length appends one, and one further out
                    // makes StringBuilder.replace throw StringIndexOutOfBoundsException, so masks
                    // must not run past the VIN.
                    if (temp[i] == '*') {
                        String t = "*";
                        tempVin = tempVin.replace(i, i + 1, t);
                    }
                }
                maskVins.add(tempVin.toString());
                tempVin.reverse();
            }
        }
        return maskVins;
    }

    private static List<String> sortMaskVin(List<String> maskVins) {

        List<String> temp = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        if (maskVins != null && maskVins.size() > 0) {
            for (int i = 0; i < maskVins.size(); i++) {
                int count = 0;
                // counts holds the number of '*' in each entry at the same index, e.g. "**1CD2EF"
                // counts 2.
                String str = maskVins.get(i);
                char[] c = str.toCharArray();
                for (int j = 0; j < c.length; j++) {
                    if (c[j] != '*') {
                        continue;
                    }
                    count++;
                }
                counts.add(count);
            }
            for (int i = 0; i < counts.size(); i++) {
                int currentNum = Collections.min(counts);
                for (int j = 0; j < maskVins.size(); j++) {
                    if (currentNum == counts.get(i)) {
                        temp.add(maskVins.get(j));
                        maskVins.remove(j);
                        j = 0;
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Refreshes the incremental extend database from the extend.db in the given folder.
     */
    public static boolean updateIncrementDB(String path) {
        synchronized (VciDBManager.class) {
            try {
                String newDBPath = path + DB_NAME_EXTEND;
                String destPath = getIncrementDir() + "activepath-en.db";
                File file = new File(destPath);
                // A leftover temporary copy is deleted first so copyDataBase starts from no file.
                if (file.exists()) {
                    FileUtils.deleteFile(destPath);
                }
                boolean needUpdate = DBUtils.copyDataBase(newDBPath, "", destPath, getPwd());
                if (!needUpdate) {
                    return false;
                }
                // The merge attaches the downloaded file at newDBPath itself; the copy at destPath
                // only decides whether merging happens and is deleted afterwards, and since
                // mergeIncrementDB returns nothing, a failed merge still yields true.
                mergeIncrementDB(newDBPath);
                FileUtils.deleteFile(destPath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Attaches the source as sourceLib and merges extend_schema keyed by vds, then
     * extend_activepath keyed by schema_hash_key, in one transaction; errors are only printed.
     */
    public static void mergeIncrementDB(String path) {
        synchronized (VciDBManager.class) {
            DbManager db = null;
            try {
                // getExtendDB() is the incremental file under Extend; a null manager throws here
                // and is printed.
                db = getExtendDB();
                SQLiteDatabase database = db.getDatabase();
                database.execSQL(String.format("attach '%s' as sourceLib key '';", path));
                database.beginTransaction();
                mergeIncrementTable(database, TABLE_EXTEND_SCHEMA, COLUMN_VDS_FROM_SCHEMA);
                mergeIncrementTable(database, TABLE_EXTEND_ACTIVE_PATH, COLUMN_HASH_KEY_FROM_SCHEMA);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.execSQL("Detach 'sourceLib';");
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static boolean mergeIncrementTable(SQLiteDatabase database, String tableName, String column) {
        try {
            if (DBUtils.isTableExist(database, tableName)) {
                // Rows whose key value occurs in both tables are deleted from the live table, then
                // all source rows are inserted, e.g. live vds V1, V2 and source V2, V3 end as V1,
                // the new V2 and V3.
                database.execSQL(String.format("DELETE FROM %s WHERE %s IN (SELECT s.%s FROM sourceLib.%s as s INNER JOIN %s as e ON s.%s = e.%s) ",
                        tableName, column, column, tableName, tableName, column, column));
                // SELECT * inserts positionally, so the live and source tables need matching
                // column order.
                database.execSQL(String.format("insert into %s select * from sourceLib.%s ;", tableName, tableName));
            } else {
                database.execSQL(String.format("CREATE TABLE if not exists '%s' AS SELECT * FROM sourceLib.'%s'", tableName, tableName));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Keeps a one-row version table in the incremental extend database.
     */
    public static void saveOrUpdateIncrementVersion(String version) {
        try {
            synchronized (VciDBManager.class) {
                SQLiteDatabase database = getExtendDB().getDatabase();
                if (database == null) {
                    return;
                }
                if (DBUtils.isTableExist(database, TABLE_EXTEND_DB_VERSION)) {
                    // The UPDATE has no WHERE, so every row takes the new version; on an existing
                    // but empty table it changes nothing and no version is stored.
                    database.execSQL(String.format("update %s set %s = ?", TABLE_EXTEND_DB_VERSION, "version"), new Object[]{version});
                } else {
                    // A new table gets one row holding the version.
                    database.execSQL(String.format("create table if not exists %s (%s text)", TABLE_EXTEND_DB_VERSION,
                            "version"));
                    database.execSQL(String.format("insert into %s (%s) values (?)", TABLE_EXTEND_DB_VERSION, "version"), new Object[]{version});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************以下为扩展/增量********************************************/

    public static String getIncrementDir() {
        // e.g. a root of R/VCIPATH/ gives R/VCIPATH/Extend/.
        String result = getRootDir() + EXTEND_DIR_NAME + File.separator;
        System.out.println("###getIncrementDir:" + result);
        return result;
    }

    public static String getExtendDBDir(String country, String brand) {
        // Same folder as getVciDBDir, so a brand's extend.db and activepath.db sit side by side,
        // e.g. R/VCIPATH/EU/ABC/extend.db.
        return getRootDir() + country + File.separator + brand + File.separator;
    }

    public static String getExtendDBPath(String country, String brand) {
        return getExtendDBDir(country, brand) + DB_NAME_EXTEND;
    }

    public static String getExtendDBPath() {
        // The no-argument form points at the incremental file under Extend, not at a brand folder.
        return getIncrementDir() + DB_NAME_EXTEND;
    }

    public static DbManager getExtendDB() {
        return DBUtils.getManager(getExtendDBPath(),getPwd());
    }

    /************************************以下为VIN库相关路径********************************************/

    public static String getRootDir() {
        // StoragePaths.customerDir is read on every call rather than cached here, so every path
        // built from the root follows its current value.
        String result = StoragePaths.customerDir + ROOT_DIR_NAME + File.separator;
        System.out.println("###getRootDir:" + result);
        return result;
    }

    public static String getVciDBDir(String country, String brand) {
        return getRootDir() + country + File.separator + brand + File.separator;
    }

    public static String getVciDBPath(String country, String brand) {
        return getVciDBDir(country, brand) + DB_ACTIVE_NAME;
    }

    public static DbManager getTestDB() {
        return DBUtils.getManager(getTestDBPath(), "");
    }

    public static String getTestDBPath() {
        return getRootDir() + DB_TEST_NAME;
    }

    public static DbManager getScanPathCacheDB() {
        return DBUtils.getManager(getScanPathCacheDBPath(), "");
    }

    public static String getScanPathCacheDBPath() {
        return getRootDir() + DB_SCAN_PATH_CACHE_NAME;
    }

    public static DbManager getVinLibDB() {
        return DBUtils.getManager(getVinLibDBPath(), getPwd());
    }

    public static String getVinLibDBPath(){
        return  getRootDir() + DB_NAME_BRAND_FROM_VIN;
    }

    public static DbManager getVinVehicleDB() {
        return DBUtils.getManager(getVinVehicleDBPath(), getPwd());
    }

    public static String getVinVehicleDBPath(){
        return  getRootDir() + DB_NAME_VIN_VEHICLE;
    }

    /**
     * Declared after its first use; as a compile-time constant its value is inlined, so the order
     * does not matter.
     */
    public static final String DB_NAME_VIN_VEHICLE = "extend_vin.db";

    public static final String TABLE_VIN_VEHICLE_VERSION = "VinVehicleVersion";
    //数据库版本信息表
    public static final String TABLE_VEHICLE_VERSION = "ResourceVersion";
    //VIN识别表
    public static final String TABLE_VIN_2_BRAND = "vin2brand";

    /**
     * Closes the manager kept by the update checks; the field still holds the closed manager
     * afterwards, and the method does not take the class lock.
     */
    public static void closeVehicleVersionDb() {
        if (mRouteDB != null) {
            try {
                mRouteDB.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<RouteVersionIgnoreInfo> getRouteVersionIgnoreInfos() {
        List<RouteVersionIgnoreInfo> infos = new ArrayList<>();
        DbManager vinDB = null;
        synchronized (VciDBManager.class) {
            try {
                vinDB = getRouteDB();
                if (vinDB != null) {
                    infos = vinDB.query(RouteVersionIgnoreInfo.class).findAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (vinDB != null) {
                    try {
                        vinDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Unlike getRouteInfos, copies the rows into a new list, so the result is never null.
     */
    public static ArrayList<RouteVersionInfo> getVinDbVersionInfo() {
        ArrayList<RouteVersionInfo> allDiagnoses = new ArrayList<>();
        synchronized (VciDBManager.class) {
            DbManager routeDB = null;
            try {
                routeDB = getRouteDB();
                if (routeDB != null) {
                    List<RouteVersionInfo> infos = routeDB.query(RouteVersionInfo.class).findAll();
                    if(infos != null){
                        allDiagnoses.addAll(infos);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (routeDB != null) {
                    try {
                        routeDB.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return allDiagnoses;
    }

}
