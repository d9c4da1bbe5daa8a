/*
 * Static lookups over a VIN library database, a separate vehicle database and per
 * country-and-brand path databases. They resolve a VIN to a brand route and group indices, fetch
 * caption rows and active paths, and list one caption column at a time, narrowed by the columns
 * chosen before it. Methods taking a DbManager query a connection the caller owns. The overloads
 * taking country and brand open a database through getActivePathDb, delegate to those methods,
 * close it in a finally block via closeDb, and return null instead of throwing. Most lookups, and
 * closeDb itself, lock the PathDBManager.class monitor, so database work from different threads
 * runs one call at a time, and nested calls re-enter the same lock.
 */
package com.jallalor.mds.sdk.vin;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.db.query.table.DbRecord;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.AttachmentBean;
import com.jallalor.mds.sdk.vin.bean.MatchVin.ActivePathTable;
import com.jallalor.mds.sdk.vin.bean.MatchVin.BrandRoute;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CaptionTable;
import com.jallalor.mds.sdk.vin.bean.MatchVin.ExtendVinInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.GroupIndex;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VincRouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VincVciPathTable;
import com.jallalor.mds.sdk.vin.bean.VincVdsIndex;
import com.jallalor.mds.sdk.vin.bean.VincVehicleModelTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends VciDBManager to reuse its database openers (getVinLibDB, getVinVehicleDB,
 * getActivePathDB) and its getMaskVin helper; every member declared here is static.
 */
public class PathDBManager extends VciDBManager {

    /**
     * Returns true when vin, with each position where the mask has '*' overwritten by '*', equals
     * the mask exactly, so every other character must match and the lengths must agree. Example:
     * vin "LSV123" against mask "LS*1**" becomes "LS*1**" and matches. A '*' at index vin.length()
     * appends a star instead, so stars running past the end of a shorter vin still match: "AB"
     * against "AB**" gives true. Null or empty inputs give false.
     */
    private static boolean compareVinAndMaskVin(String vin, BrandRoute brandRoute) {
        if (TextUtils.isEmpty(vin) || brandRoute == null || TextUtils.isEmpty(brandRoute.getVin())) {
            return false;
        }
        String maskVin = brandRoute.getVin();
        char[] chars = maskVin.toCharArray();
        StringBuilder sb = new StringBuilder(vin);
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '*' && i <= sb.length()) {
                sb.replace(i, i + 1, "*");
            }
        }
        return sb.toString().equals(maskVin);
    }

    /**
     * Counts the wildcards in a route's mask, which filterBrandList uses as its score (fewer is
     * more specific); a null route or mask counts as 0.
     */
    private static int getIgnoreLength(BrandRoute stageA) {
        int frequency = 0;
        if (stageA != null && stageA.getVin() != null) {
            frequency = frequency(stageA.getVin());
        }
        return frequency;
    }

    /**
     * Loads every caption row from the given database; a null db yields an empty list rather than
     * null, unlike most lookups here.
     */
    public static ArrayList<CaptionTable> getCaptionTableList(DbManager db) throws SdkException {
        synchronized (PathDBManager.class) {
            ArrayList<CaptionTable> captionTableList = new ArrayList<>();
            if (db != null) {
                QueryBuilder<CaptionTable> sql = db.query(CaptionTable.class);
                List<CaptionTable> list = sql.findAll();
                captionTableList.addAll(list);
            }
            return captionTableList;
        }
    }

    /**
     * Counts '*' characters by searching again from just past each hit until indexOf returns -1,
     * so "A**B*" gives 3; str must not be null.
     */
    private static int frequency(String str) {
        int i = 0;
        int count = 0;
        while (true) {
            i = str.indexOf("*", i);
            if (i == -1) {
                return count;
            }
            // Stepping past the found star keeps the next search from finding the same one and
            // looping forever.
            i++;
            count++;
        }
    }

    /**
     * Pulls the column named key out of each raw record. It drops values containing "VIN" and, for
     * the series column only, empty or null values; null values of other columns are kept, and
     * duplicates are not removed. Because && binds before ||, the "VIN" test applies to non-null
     * values of any column. Returns null only when list is null.
     */
    @Nullable
    private static ArrayList<String> formatCaptionInfoList(List<DbRecord> list, String key) {
        if (list != null) {
            ArrayList<String> resList = new ArrayList<>();
            for (DbRecord record : list) {

                // The selected column is cast to String, so key must name a text column.
                String value = (String) record.getDataMap().get(key);
                if (value != null && value.contains("VIN") || (TextUtils.equals("series", key) && TextUtils.isEmpty(value))) {
                    continue;
                }
                resList.add(value);
            }
            return resList;
        }
        return null;
    }

    /**
     * Collects series names across several caption rows by querying each row's model number.
     * removeAll drops names already gathered before appending, so order is first-seen across rows,
     * but repeats inside one row's own result stay: [A, A, B] followed by [B, C] gives [A, A, B,
     * C]. Returns null only when captionTableList is null.
     */
    public static ArrayList<String> getSeriesNameList(List<CaptionTable> captionTableList, DbManager db) throws SdkException {
        if (captionTableList != null) {
            ArrayList<String> nameList = new ArrayList<>();
            for (CaptionTable captionTable : captionTableList) {
                List<String> list = getSeriesNameList(captionTable.getModelNum(), db);
                if (list != null) {
                    list.removeAll(nameList);
                    nameList.addAll(list);
                }
            }
            return nameList;
        }
        return null;
    }

    /**
     * Series names of caption rows with the given model number; passing either excluded model
     * number yields no rows. Null when db is null.
     */
    public static ArrayList<String> getSeriesNameList(long number, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (db != null) {
                // The two placeholder model numbers are excluded from the series names
                QueryCondition condition = QueryCondition.create();
                condition.expr(String.format("%s NOT IN (%s , %s)", "model_num", 66666666666666666L, 88888888888888888L));
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("model_num", "=", number);
                queryBuilder.and(condition);
                List<DbRecord> list = queryBuilder.select("series").findAll();
                return formatCaptionInfoList(list, "series");
            }
            return null;
        }
    }

    /**
     * Same as the model-number form but filters on group_num; a null groupNum or db returns null.
     */
    public static ArrayList<String> getSeriesNameList(String groupNum, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (groupNum != null && db != null) {
                QueryCondition condition = QueryCondition.create();
                condition.expr(String.format("%s NOT IN (%s , %s)", "model_num", 66666666666666666L, 88888888888888888L));
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("group_num", "=", groupNum);
                queryBuilder.and(condition);
                List<DbRecord> list = queryBuilder.select("series").findAll();
                return formatCaptionInfoList(list, "series");
            }
            return null;
        }
    }

    /**
     * Series names of every caption row; here the model-number exclusion is the whole WHERE
     * clause.
     */
    public static ArrayList<String> getSeriesNameList(DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (db != null) {
                QueryCondition condition = QueryCondition.create();
                condition.expr(String.format("%s NOT IN (%s , %s)", "model_num", 66666666666666666L, 88888888888888888L));
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where(condition);
                List<DbRecord> list = queryBuilder.select("series").findAll();
                return formatCaptionInfoList(list, "series");
            }
            return null;
        }
    }

    /**
     * Distinct scopes from in-memory rows in first-seen order; null rows are skipped, while a null
     * scope is kept once because ArrayList.contains handles null.
     */
    public static ArrayList<String> getScopeList(List<CaptionTable> captionTableList) {
        if (captionTableList != null) {
            ArrayList<String> scopeList = new ArrayList<>();
            for (CaptionTable captionTable : captionTableList) {
                if (captionTable != null) {
                    String scope = captionTable.getScope();
                    if (!scopeList.contains(scope)) {
                        scopeList.add(scope);
                    }
                }
            }
            return scopeList;
        }
        return null;
    }

    /**
     * Scopes of rows in a series, optionally narrowed by engine capacity, with duplicates kept.
     * The capacity filter is appended as raw SQL text with each single quote doubled, so the value
     * stays one SQL string literal: 1.6'T becomes '1.6''T'. A null capacity appends an empty
     * expression and leaves only the series condition.
     */
    public static ArrayList<String> getScopeList(String series, String engCapacity, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (series != null && db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                List<DbRecord> list = queryBuilder.select("scope").findAll();
                return formatCaptionInfoList(list, "scope");
            }
            return null;
        }
    }


    /**
     * Distinct engine capacities from in-memory rows in first-seen order, skipping null rows.
     */
    public static ArrayList<String> getEngCapacityList(List<CaptionTable> captionTableList) {
        if (captionTableList != null) {
            ArrayList<String> engCapacityList = new ArrayList<>();
            for (CaptionTable captionTable : captionTableList) {
                if (!(captionTable == null)) {
                    String engCapacity = captionTable.getEngCapacity();
                    if (!engCapacityList.contains(engCapacity)) {
                        engCapacityList.add(engCapacity);
                    }
                }
            }
            return engCapacityList;
        }
        return null;
    }

    /**
     * Engine capacities of every row in a series, read straight from the table, so a capacity
     * shared by several rows appears once per row.
     */
    public static ArrayList<String> getEngCapacityList(String series, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (series != null && db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                List<DbRecord> list = queryBuilder.select("eng_capacity").findAll();
                return formatCaptionInfoList(list, "eng_capacity");
            }
            return null;
        }
    }

    /**
     * Distinct engine types from in-memory rows, following the same rules as the in-memory
     * capacity list.
     */
    public static ArrayList<String> getEngTypeList(List<CaptionTable> captionTableList) {
        if (captionTableList != null) {
            ArrayList<String> engTypeList = new ArrayList<>();
            for (CaptionTable captionTable : captionTableList) {
                if (!(captionTable == null)) {
                    String engType = captionTable.getEngType();
                    if (!engTypeList.contains(engType)) {
                        engTypeList.add(engType);
                    }
                }
            }
            return engTypeList;
        }
        return null;
    }

    /**
     * Engine types within a series. engCapacity and scope each add an AND clause only when
     * non-null, so callers can narrow the choice step by step.
     */
    public static ArrayList<String> getEngTypeList(String series, String engCapacity, String scope, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (series != null && db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                queryBuilder.expr(scope == null ? "" : String.format("AND \"%s\" = '%s'", "scope", scope.replaceAll("'", "''")));
                List<DbRecord> list = queryBuilder.select("eng_type").findAll();
                return formatCaptionInfoList(list, "eng_type");
            }
            return null;
        }
    }

    /**
     * Distinct reserve values from in-memory rows in first-seen order, skipping null rows.
     */
    public static ArrayList<String> getReserveValueList(List<CaptionTable> captionTableList) {
        if (captionTableList != null) {
            ArrayList<String> reserveValueList = new ArrayList<>();
            for (CaptionTable captionTable : captionTableList) {
                if (!(captionTable == null)) {
                    String reserveValue = captionTable.getReserveValue();
                    if (!reserveValueList.contains(reserveValue)) {
                        reserveValueList.add(reserveValue);
                    }
                }
            }
            return reserveValueList;
        }
        return null;
    }

    /**
     * Reserve values within a series, narrowed by each non-null capacity, scope and engine type;
     * the clauses follow the series condition in that order.
     */
    public static ArrayList<String> getReserveValueList(String series, String engCapacity, String scope, String engType, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (series != null && db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                queryBuilder.expr(scope == null ? "" : String.format("AND \"%s\" = '%s'", "scope", scope.replaceAll("'", "''")));
                queryBuilder.expr(engType == null ? "" : String.format("AND \"%s\" = '%s'", "eng_type", engType.replaceAll("'", "''")));
                List<DbRecord> list = queryBuilder.select("reserve_value").findAll();
                return formatCaptionInfoList(list, "reserve_value");
            }
            return null;
        }
    }

    /**
     * First caption row of a group; when several rows share a group_num, the one returned depends
     * on the query's result order.
     */
    public static CaptionTable getCaptionTable(String groupNum, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (groupNum != null && db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("group_num", "=", groupNum);
                return queryBuilder.findFirst();
            }
            return null;
        }
    }

    /**
     * All caption rows in one series; only db is checked for null here.
     */
    public static List<CaptionTable> getCaptionTableList(String series, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                return queryBuilder.findAll();
            }
            return null;
        }
    }

    /**
     * Rows in a series, narrowed by capacity when it is non-null.
     */
    public static List<CaptionTable> getCaptionTableList(String series, String engCapacity, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                return queryBuilder.findAll();
            }
            return null;
        }
    }

    /**
     * Rows in a series, narrowed by each of capacity and scope that is non-null.
     */
    public static List<CaptionTable> getCaptionTableList(String series, String engCapacity, String scope, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                queryBuilder.expr(scope == null ? "" : String.format("AND \"%s\" = '%s'", "scope", scope.replaceAll("'", "''")));
                return queryBuilder.findAll();
            }
            return null;
        }
    }

    /**
     * Rows in a series, narrowed by each of capacity, scope and engine type that is non-null.
     */
    public static List<CaptionTable> getCaptionTableList(String series, String engCapacity, String scope, String engType, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                queryBuilder.expr(scope == null ? "" : String.format("AND \"%s\" = '%s'", "scope", scope.replaceAll("'", "''")));
                queryBuilder.expr(engType == null ? "" : String.format("AND \"%s\" = '%s'", "eng_type", engType.replaceAll("'", "''")));
                return queryBuilder.findAll();
            }
            return null;
        }
    }

    /**
     * First route-menu row matching both the country and the brand column; null if any argument is
     * null or nothing matches.
     */
    public static RouteMenuTable getRouteMenuTable(String country, String brand, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            RouteMenuTable routeMenuTable = null;
            if (db != null && country != null && brand != null) {
                QueryBuilder<RouteMenuTable> queryBuilder = db.query(RouteMenuTable.class);
                queryBuilder.where("enCountry", "=", country);
                queryBuilder.and("enBrand", "=", brand);
                routeMenuTable = queryBuilder.findFirst();
            }
            return routeMenuTable;
        }
    }

    /**
     * Same lookup as getRouteMenuTable, run against the VincRouteMenuTable table.
     */
    public static VincRouteMenuTable getVincRouteMenuTable(String country, String brand, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            VincRouteMenuTable vincRouteMenuTable = null;
            if (db != null && country != null && brand != null) {
                QueryBuilder<VincRouteMenuTable> queryBuilder = db.query(VincRouteMenuTable.class);
                queryBuilder.where("enCountry", "=", country);
                queryBuilder.and("enBrand", "=", brand);
                vincRouteMenuTable = queryBuilder.findFirst();
            }
            return vincRouteMenuTable;
        }
    }

    /**
     * Active path rows for one group number; null when groupNum or db is null.
     */
    public static List<ActivePathTable> getActivePathTable(String groupNum, DbManager db) throws SdkException {
        if (groupNum != null && db != null) {
            QueryBuilder<ActivePathTable> queryBuilder = db.query(ActivePathTable.class);
            queryBuilder.where("group_num", "=", groupNum);
            return queryBuilder.findAll();
        }
        return null;
    }

    /**
     * Single caption row fixed by series plus any non-null further columns, taking the first match
     * when the filters still leave several. With only series given it returns the first row of
     * that series.
     */
    public static CaptionTable getCaptionTable(String series, String engCapacity, String scope, String engType, String reserveValue, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (series != null && db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("series", "=", series);
                queryBuilder.expr(engCapacity == null ? "" : String.format("AND \"%s\" = '%s'", "eng_capacity", engCapacity.replaceAll("'", "''")));
                queryBuilder.expr(scope == null ? "" : String.format("AND \"%s\" = '%s'", "scope", scope.replaceAll("'", "''")));
                queryBuilder.expr(engType == null ? "" : String.format("AND \"%s\" = '%s'", "eng_type", engType.replaceAll("'", "''")));
                queryBuilder.expr(reserveValue == null ? "" : String.format("AND \"%s\" = '%s'", "reserve_value", reserveValue.replaceAll("'", "''")));
                return queryBuilder.findFirst();
            }
            return null;
        }
    }

    /**
     * Two-step lookup: resolves the caption row for the full selection, then fetches active paths
     * by that row's group number. Series, capacity, scope and engine type are required here, while
     * reserveValue stays optional. Null comes back when a required value is missing or no caption
     * row matches.
     */
    public static List<ActivePathTable> getActivePathTable(String series, String engCapacity, String scope, String engType, String reserveValue, DbManager db) throws SdkException {
        if (series != null && engCapacity != null && scope != null && engType != null && db != null) {
            CaptionTable captionTable = getCaptionTable(series, engCapacity, scope, engType, reserveValue, db);
            if (captionTable != null) {
                return getActivePathTable(captionTable.getGroupNum(), db);
            }
        }
        return null;
    }

    /**
     * First VCI path row for a system code, or null when systemCode is null; db is dereferenced
     * without a null check, so it must be open.
     */
    public static VincVciPathTable vincGetVciPathTable(String systemCode, DbManager db) throws SdkException {
        VincVciPathTable vincVciPathTable = null;
        if (systemCode != null) {
            QueryBuilder<VincVciPathTable> queryBuilder = db.query(VincVciPathTable.class);
            queryBuilder.where("system_code", "=", systemCode);
            vincVciPathTable = queryBuilder.findFirst();
        }
        return vincVciPathTable;
    }

    /**
     * Every vehicle model row; db must not be null.
     */
    public static List<VincVehicleModelTable> vincGetVehicleModels(DbManager db) throws SdkException {
        QueryBuilder<VincVehicleModelTable> builder = db.query(VincVehicleModelTable.class);
        return builder.findAll();
    }

    /**
     * First VDS index row whose vds column equals the given value; null when db or vds is null.
     */
    public static VincVdsIndex getVincVdsIndexTable(String vds, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            VincVdsIndex vincVdsIndex = null;
            if (db != null && vds != null) {
                QueryBuilder<VincVdsIndex> queryBuilder = db.query(VincVdsIndex.class);
                queryBuilder.where("vds", "=", vds);
                vincVdsIndex = queryBuilder.findFirst();
            }
            return vincVdsIndex;
        }
    }

    /**
     * Picks, among the candidate routes that pass compareVinMask, the one with the fewest '*'
     * wildcards. Because the comparison is <=, a later route with an equal count replaces the
     * earlier one, so ties go to the last in the list. Masks with 4 and 6 stars yield the 4-star
     * route. Returns null when none pass, even for a non-empty list.
     */
    private static BrandRoute filterBrandList(String vin, List<BrandRoute> brandRouteList) {
        BrandRoute brandRoute = null;
        if (brandRouteList != null) {
            for (BrandRoute item : brandRouteList) {
                if (compareVinMask(vin, item.getVin())) {
                    if (brandRoute == null) {
                        brandRoute = item;
                    } else {
                        if (getIgnoreLength(item) <= getIgnoreLength(brandRoute)) {
                            brandRoute = item;
                        }
                    }
                }
            }
        }
        return brandRoute;
    }

    /**
     * True when comparedVin appears verbatim among the strings VciDBManager.getMaskVin builds from
     * the pair; null inputs or an empty list give false.
     */
    private static boolean compareVinMask(String vin, String comparedVin) {
        if (vin != null && comparedVin != null) {
            List<String> list = VciDBManager.getMaskVin(vin, comparedVin);
            if (list.size() > 0) {
                for (String str : list) {
                    if (comparedVin.equals(str)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Keeps the first ignoreLength characters and pads with '*' up to 17 characters
    private static String formatIgnoreVin(String vin, int ignoreLength) {
        String result = vin;
        // A null vin, or one no longer than ignoreLength, is returned unchanged. Example:
        // ignoreLength 5 keeps "LSVAB" and appends 12 stars for a 17-character mask.
        if (vin != null && vin.length() > ignoreLength) {
            result = vin.substring(0, ignoreLength);
            int delCount = 17 - ignoreLength;
            StringBuilder builder = new StringBuilder();
            while (delCount-- > 0) {
                builder.append("*");
            }
            result += builder.toString();
        }
        return result;
    }

    /**
     * Looks for routes stored under a prefix mask, trying 5, then 4, then 3 kept characters, and
     * returns the first non-empty result, or null after all three miss. vin is overwritten on each
     * pass, but each shorter prefix is still taken from original characters. "LSVAB..." becomes
     * "LSVAB" plus 12 stars, then "LSVA" plus 13, then "LSV" plus 14. Needs more than five
     * characters.
     */
    private static List<BrandRoute> queryBrandRoute(String vin, DbManager db) throws SdkException {
        if (vin != null && vin.length() > 5 && db != null) {
            int ignoreLength = 5;
            while (ignoreLength >= 3) {
                vin = formatIgnoreVin(vin, ignoreLength);
                QueryBuilder<BrandRoute> queryBuilder = db.query(BrandRoute.class);
                queryBuilder.where("vin", "=", vin);
                List<BrandRoute> list = queryBuilder.findAll();
                if (list != null && list.size() > 0) {
                    return list;
                }
                ignoreLength--;
            }
        }
        return null;
    }

    /**
     * Fetches routes whose stored mask starts with the VIN's first three characters through a LIKE
     * prefix, then keeps those that compareVinAndMaskVin accepts. A mask with '*' in its first
     * three positions does not fit that pattern for a VIN without stars there. Returns an empty
     * list, never null, when the VIN has three or fewer characters, db is null or nothing matches.
     */
    private static List<BrandRoute> matchVin(String vin, DbManager db) throws SdkException {
        List<BrandRoute> brandRouteList = new ArrayList<>();
        if (vin != null && vin.length() > 3 && db != null) {
            String sub = vin.substring(0, 3);
            QueryBuilder<BrandRoute> queryBuilder = db.query(BrandRoute.class);
            queryBuilder.where("vin", "LIKE", sub + "%");
            List<BrandRoute> list = queryBuilder.findAll();
            if (list != null && list.size() > 0) {
                Logger.d("TAG", "brandRouteList Size : " + list.size());
                for (BrandRoute brandRoute : list) {
                    if (!(brandRoute == null || brandRoute.getVin() == null)) {
                        if (compareVinAndMaskVin(vin, brandRoute)) {
                            brandRouteList.add(brandRoute);
                        }
                    }
                }
            }
        }
        return brandRouteList;
    }

    /**
     * Prefixes a digits-only year string with "19" when its numeric value exceeds 50 and "20"
     * otherwise: "98" gives "1998", "07" gives "2007", "50" gives "2050". Null, empty or non-digit
     * input yields "". So does a digit string too long for an int, because its
     * NumberFormatException is caught.
     */
    private static String addDataHead(String data) {
        try {
            if (data != null && data.matches("[\\d]+")) {
                if (Integer.valueOf(data) > 50) {
                    return "19" + data;
                }
                return "20" + data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Mask-based lookup; same as the four-argument form with isEqual false.
     */
    public static List<GroupIndex> getGroupIndexList(String vin, String maskVin, DbManager db) throws SdkException {
        return getGroupIndexList(vin, maskVin, db, false);
    }

    /**
     * Finds group indices for a VIN. Candidate keys are the VIN itself when isEqual is set,
     * otherwise the masks VciDBManager.getMaskVin derives from vin and maskVin. Keys are tried in
     * order, and the first one with any GroupIndex row by vds wins. Those rows are then filtered
     * by production-period scope. When some rows were found the result is non-empty, because each
     * fallback ends by taking them all; otherwise, or for a null argument, it is an empty list.
     */
    public static List<GroupIndex> getGroupIndexList(String vin, String maskVin, DbManager db, boolean isEqual) throws SdkException {
        synchronized (PathDBManager.class)  {
            List<GroupIndex> groudIndex = new ArrayList<>();
            if (db != null && vin != null && maskVin != null) {
                List<String> maskVinList = null;
                if (isEqual) {
                    maskVinList = new ArrayList<>();
                    maskVinList.add(vin);
                } else {
                    maskVinList = VciDBManager.getMaskVin(vin, maskVin);
                }
                // Production-period code from the VIN. It is matched as a string against each
                // row's scope pattern and later parsed as an int, so it must be numeric.
                String vinScope = VinParser.getCarProductionDateSub(vin);
                List<GroupIndex> indexList = null;
                if (maskVinList.size() > 0) {
                    for (String value : maskVinList) {
                        QueryBuilder<GroupIndex> queryBuilder = db.query(GroupIndex.class);
                        queryBuilder.where("vds", "=", value);
                        indexList = queryBuilder.findAll();
                        if (indexList != null && indexList.size() > 0) {
                            break;
                        }
                    }

                }
                if (indexList != null) {
                    for (GroupIndex groupIndex : indexList) {
                        // Each scope is a regular expression that must match the whole period
                        // string; rows without a scope are skipped in this first pass.
                        if (groupIndex != null && groupIndex.getScope() != null && vinScope.matches(groupIndex.getScope())) {
                            groudIndex.add(groupIndex);
                        }
                    }
                    // A period of zero or less is not narrowed further, so every found row is
                    // accepted.
                    if (groudIndex.size() == 0 && Integer.parseInt(vinScope) <= 0) {
                        groudIndex.addAll(indexList);
                    }
                    if (groudIndex.size() == 0) {
                        // Retry with the following production year
                        vinScope = String.format(Locale.CHINA, "%02d", Integer.parseInt(vinScope) + 1);
                        for (GroupIndex groupIndex : indexList) {
                            // Rows with no scope are accepted in this pass. Example: period "09"
                            // against scope "1[0-5]" fails at first, then "10" matches. If the
                            // next period still matches nothing, every found row is returned.
                            if (groupIndex != null && (groupIndex.getScope() == null || vinScope.matches(groupIndex.getScope()))) {
                                groudIndex.add(groupIndex);
                            }
                        }
                        if (groudIndex.size() == 0) {
                            groudIndex.addAll(indexList);
                        }
                    }
                }
            }
            return groudIndex;
        }
    }

    /**
     * Mask-based match; same as the three-argument form with isEqual false.
     */
    public static BrandRoute getBrandRoute(String vin, DbManager db) throws SdkException {
        return getBrandRoute(vin, db, false);
    }

    /**
     * Resolves a VIN to a route. An extended-VIN row with a non-zero model number wins outright
     * and becomes a new BrandRoute carrying the VIN, country, brand and model number, without
     * touching db. Otherwise candidates come from an exact vin match when isEqual is set, or from
     * matchVin. One candidate is returned as is, several go through filterBrandList, and none
     * gives null. VINs of three or fewer characters, or a null db, skip the table search.
     */
    public static BrandRoute getBrandRoute(String vin, DbManager db, boolean isEqual) throws SdkException {
        synchronized (PathDBManager.class)  {
            // getExtendVin opens and closes its own vehicle database, independent of db.
            ExtendVinInfo extendVinInfo = getExtendVin(vin);
            if (extendVinInfo != null) {
                if (extendVinInfo.getModelNum() != 0) {
                    BrandRoute brandRoute = new BrandRoute();
                    brandRoute.setVin(vin);
                    brandRoute.setCountry(extendVinInfo.getCountry());
                    brandRoute.setBrand(extendVinInfo.getBrand());
                    brandRoute.setModelNum(extendVinInfo.getModelNum());

                    return brandRoute;
                }
            }

            if (vin != null && vin.length() > 3 && db != null) {
                List<BrandRoute> brandRouteList = null;
                if (isEqual) {
                    QueryBuilder<BrandRoute> brandRouteQueryBuilder = db.query(BrandRoute.class);
                    brandRouteQueryBuilder.where("vin", "=", vin);
                    brandRouteList = brandRouteQueryBuilder.findAll();
                } else {
                    brandRouteList = matchVin(vin, db);
                }
                if (brandRouteList != null && brandRouteList.size() == 1) {
                    return brandRouteList.get(0);
                } else if (brandRouteList != null && brandRouteList.size() > 1) {
                    return filterBrandList(vin, brandRouteList);
                }
            }
            return null;
        }
    }

    /**
     * Opens the VIN library database through VciDBManager.getVinLibDB, printing any exception and
     * returning null; the caller owns the returned manager and must close it.
     */
    public static DbManager getVinLibDb() {
        synchronized (PathDBManager.class)  {
            try {
                return getVinLibDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Looks up the extended-VIN row for an exact VIN in the vehicle database, which this method
     * opens itself and closes in the finally block. A null vin, a missing row or any exception
     * gives null, and the exception is printed.
     */
    public static ExtendVinInfo getExtendVin(String vin) {
        synchronized (PathDBManager.class)  {
            if (vin != null) {
                DbManager db = null;
                try {
                    db = VciDBManager.getVinVehicleDB();
                    QueryBuilder<ExtendVinInfo> queryBuilder = db.query(ExtendVinInfo.class);
                    queryBuilder.where("vin", "=", vin);
                    return queryBuilder.findFirst();
                } catch (SdkException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }
    }

    public static BrandRoute getBrandRoute(String vin) {
        return getBrandRoute(vin, false);
    }

    /**
     * Opens the VIN library database, resolves the route and always closes the database in
     * finally. If opening fails, getVinLibDb returns null, and the delegate still checks the
     * extended-VIN table before skipping the route search.
     */
    public static BrandRoute getBrandRoute(String vin, boolean isEqual) {
        DbManager db = null;
        try {
            if (vin != null) {
                db = getVinLibDb();
                return getBrandRoute(vin, db, isEqual);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDb skips a null manager, so a failed open needs no separate handling here.
            closeDb(db);
        }
        return null;
    }

    /**
     * Opens the path database for country and brand, resolves active paths for a full selection
     * and closes it afterwards. Country, brand, series, capacity, scope and engine type must all
     * be non-null; reserveValue may be null to leave that column unfiltered. Failures are printed
     * and give null.
     */
    public static List<ActivePathTable> getActivePathTableList(String country, String brand, String series, String engCapacity,
                                                               String scope, String engType, String reserveValue) {

        DbManager db = null;
        try {
            if (country != null && brand != null && series != null && engCapacity != null && scope != null && engType != null) {
                db = getActivePathDb(country, brand);
                return getActivePathTable(series, engCapacity, scope, engType, reserveValue, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Opens the active path database for a country and brand through VciDBManager.getActivePathDB;
     * exceptions are printed and give null, and the caller must close the result, usually through
     * closeDb.
     */
    public static DbManager getActivePathDb(String country, String brand) {
        synchronized (PathDBManager.class)  {
            DbManager db = null;
            try {
                db = getActivePathDB(country, brand);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return db;
        }
    }

    // Turns "prefix[from-to]|..." scopes into readable date ranges, two per line
    public static String getDateScopeName(String dateScope) {
        // Example: "9[5-8]|0[1-3]" gives "1995", the separator character, "1998", a comma, then
        // "2001", the separator, "2003". A piece without brackets is passed whole to addDataHead,
        // and a bracket holding one bound yields a single year.
        if (dateScope != null) {
            StringBuilder builder = new StringBuilder();
            String[] array = dateScope.split("\\|");
            int count = 0;
            for (int i = 0; i < array.length; i++) {
                String[] parts = array[i].split("\\[");
                if (parts.length > 0) {
                    String head = parts[0];
                    if (parts.length > 1) {
                        // The text after '[' up to the first ']' holds one bound, or two bounds
                        // split by '-'; each bound is appended to head before the century is
                        // added.
                        String[] bounds = parts[1].split("]")[0].split("-");
                        addDataHead(bounds[0]);
                        if (bounds.length > 1) {
                            builder.append(addDataHead(head + bounds[0]));
                            builder.append("\u81f3");
                            builder.append(addDataHead(head + bounds[1]));
                        } else {
                            builder.append(addDataHead(head + bounds[0]));
                        }
                    } else {
                        builder.append(addDataHead(head));
                    }

                    // Commas go only between pieces. count numbers the commas, and a newline
                    // follows each even-numbered one, so pieces A, B, C, D give "A,B,\nC,D".
                    if ((i + 1) < array.length) {
                        count++;
                        builder.append(",");
                        if (!(i != 0 && count % 2 == 0)) {
                            continue;
                        }
                        builder.append("\n");
                    }
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Opens the path database, returns the default VIN from the first attachment of that country
     * and brand's route menu, and closes the database. Missing arguments, no data or any failure
     * give null.
     */
    public static String matchBrandDefaultVin(String country, String brand) {
        DbManager db = null;
        try {
            if (country != null && brand != null) {
                db = getActivePathDb(country, brand);
                return matchBrandDefaultVin(country, brand, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Reads the route-menu row for country and brand, parses its attachment field with GsonUtils
     * as a JSON array of AttachmentBean, and returns the first element's default VIN. No row, an
     * empty attachment or an empty array gives null.
     */
    public static String matchBrandDefaultVin(String country, String brand, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            if (country != null && brand != null && db != null) {
                RouteMenuTable routeMenuTable = getRouteMenuTable(country, brand, db);
                if (routeMenuTable != null) {
                    String attch = routeMenuTable.getAttachment();
                    if (!TextUtils.isEmpty(attch)) {
                        List<AttachmentBean> attchList = GsonUtils.jsonToArrayList(attch, AttachmentBean.class);
                        if (attchList != null && attchList.size() > 0) {
                            return attchList.get(0).getDefaultVin();
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Opens the country and brand path database, gathers series names for the given caption rows
     * and closes it. Like the other wrappers below, it prints exceptions and returns null instead
     * of throwing.
     */
    public static List<String> getSeriesNameList(String country, String brand, List<CaptionTable> captionTableList) {
        DbManager db = null;
        try {
            if (country != null && brand != null && captionTableList != null) {
                db = getActivePathDb(country, brand);
                return getSeriesNameList(captionTableList, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Series names for one group number in the country and brand database, using the same open,
     * delegate and close pattern.
     */
    public static List<String> getSeriesNameList(String country, String brand, String groupNum) {
        DbManager db = null;
        try {
            if (country != null && brand != null && groupNum != null) {
                db = getActivePathDb(country, brand);
                return getSeriesNameList(groupNum, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Series names for one model number; either excluded model number gives an empty list.
     */
    public static List<String> getSeriesNameList(String country, String brand, long number) {
        DbManager db = null;
        try {
            if (country != null && brand != null) {
                db = getActivePathDb(country, brand);
                return getSeriesNameList(number, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Series names of every caption row in the country and brand database, outside the excluded
     * model numbers.
     */
    public static List<String> getSeriesNameList(String country, String brand) {
        DbManager db = null;
        try {
            if (country != null && brand != null) {
                db = getActivePathDb(country, brand);
                return getSeriesNameList(db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Scopes for a series and engine capacity; capacity is required here, although the delegate
     * would accept null.
     */
    public static List<String> getScopeList(String country, String brand, String series, String engCapacity) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null && engCapacity != null) {
                db = getActivePathDb(country, brand);
                return getScopeList(series, engCapacity, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Engine types for a series, capacity and scope, all of which are required here.
     */
    public static List<String> getEngTypeList(String country, String brand, String series, String engCapacity, String scope) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null && engCapacity != null && scope != null) {
                db = getActivePathDb(country, brand);
                return getEngTypeList(series, engCapacity, scope, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Closes a manager, ignoring null and printing any exception. As a static synchronized method
     * it holds the PathDBManager.class monitor, the same lock as the synchronized blocks, so a
     * close waits for any lookup running on another thread.
     */
    public static synchronized void closeDb(DbManager db) {
        if (db != null) {
            try {
                db.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Engine capacities for a series; series is not checked here, and a null series makes the
     * delegate return null.
     */
    public static List<String> getEngCapacityList(String country, String brand, String series) {
        DbManager db = null;
        try {
            if (country != null && brand != null) {
                db = getActivePathDb(country, brand);
                return getEngCapacityList(series, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * All caption rows with one model number, without the model-number exclusion that the
     * series-name queries apply; a null db gives an empty list rather than null.
     */
    public static ArrayList<CaptionTable> getCaptionTableList(long number, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            ArrayList<CaptionTable> list = new ArrayList<>();
            if (db != null) {
                QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                queryBuilder.where("model_num", "=", number);
                list.addAll(queryBuilder.findAll());
            }
            return list;
        }
    }

    /**
     * Concatenates the caption rows for each group index's model number, one query per index, so
     * indices sharing a model number add the same rows again. A null list or db gives an empty
     * list.
     */
    public static ArrayList<CaptionTable> getCaptionTableList(List<GroupIndex> groupIndexList, DbManager db) throws SdkException {
        synchronized (PathDBManager.class)  {
            ArrayList<CaptionTable> list = new ArrayList<>();
            if (groupIndexList != null && db != null) {
                for (GroupIndex groupIndex : groupIndexList) {
                    QueryBuilder<CaptionTable> queryBuilder = db.query(CaptionTable.class);
                    queryBuilder.where("model_num", "=", groupIndex.getModelNum());
                    list.addAll(queryBuilder.findAll());
                }
            }
            return list;
        }
    }

    /**
     * Every caption row in the country and brand database, or null on missing arguments or
     * failure.
     */
    public static ArrayList<CaptionTable> getCaptionTableList(String country, String brand) {
        DbManager db = null;
        try {
            if (country != null && brand != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Caption rows of one series in the country and brand database.
     */
    public static List<CaptionTable> getCaptionTableList(String country, String brand, String series) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(series, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Caption rows for one model number in the country and brand database.
     */
    public static ArrayList<CaptionTable> getCaptionTableListByModelNum(String country, String brand, long modelNum) {
        DbManager db = null;
        try {
            if (country != null && brand != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(modelNum, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Caption rows of a series, with engCapacity optional.
     */
    public static List<CaptionTable> getCaptionTableList(String country, String brand, String series, String engCapacity) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(series, engCapacity, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Caption rows of a series, with capacity and scope each optional.
     */
    public static List<CaptionTable> getCaptionTableList(String country, String brand, String series, String engCapacity, String scope) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(series, engCapacity, scope, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Caption rows of a series, with capacity, scope and engine type each optional.
     */
    public static List<CaptionTable> getCaptionTableList(String country, String brand, String series, String engCapacity, String scope, String engType) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(series, engCapacity, scope, engType, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * First caption row for a full selection; every argument except reserveValue must be non-null
     * here.
     */
    public static CaptionTable getCaptionTable(String country, String brand, String series, String engCapacity, String scope, String engType, String reserveValue) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null && engCapacity != null && scope != null && engType != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTable(series, engCapacity, scope, engType, reserveValue, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }

    /**
     * Caption rows of a series narrowed by optional capacity and scope, through the same delegate
     * as the five-argument getCaptionTableList.
     */
    public static List<CaptionTable> filterCaptionTableList(String country, String brand, String series, String engCapacity, String scope) {
        DbManager db = null;
        try {
            if (country != null && brand != null && series != null) {
                db = getActivePathDb(country, brand);
                return getCaptionTableList(series, engCapacity, scope, db);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(db);
        }
        return null;
    }
}
