/*
 * Keeps scan counts per vehicle brand and series in a database file under the app cache directory.
 * Each operation opens its own DbManager through DBUtils and closes it in a finally block.
 * saveVehicleModelCount reduces a model code to brand and series, then creates that row or
 * increments it; getScanCount sums all counts, getScanCountJson groups the rows by brand into a
 * JSON statistics object, and clearScanCountData deletes every row. The first save also records a
 * first-scan time in PreferenceStore.
 */
package com.jallalor.mds.sdk.scan.manager;

import android.content.Context;
import android.database.Cursor;

import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.model.scan.ScanCountTable;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ScanBrandCount;
import com.jallalor.mds.sdk.scan.bean.ScanDetectionStatistics;
import com.jallalor.mds.sdk.scan.bean.ScanSeriesCount;
import com.jallalor.mds.sdk.vin.DBUtils;

import vehicle.code.DataStreamEntry;
import vehicle.code.DataStreamKind;
import vehicle.code.DataStreamView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanCountDbManager {

    /**
     * Sixteen hours in milliseconds, 57,600,000, subtracted from the current time when the first
     * scan time is recorded.
     */
    public static final long MILLIS_OF_SIXTEEN_CLOCK = 16 * 60 * 60 * 1000;

    /**
     * One day in milliseconds, 86,400,000.
     */
    public static final long MILLIS_DAY_OF = 60 * 60 * 24 * 1000;

    /**
     * Password that getScanCountDbManager passes to DBUtils.getManager when opening the database.
     */
    public static String getPwd() {
        return "";
    }

    public static final String DB_NAME_SCAN_COUNT = "scancount.db";

    public static final String TABLE_SCAN_COUNT = "ScanCount";

    /**
     * Sums the count column over every row, e.g. rows with 3 and 5 give 8. Returns 0 when the
     * database cannot be opened or the query fails.
     */
    public static synchronized int getScanCount(Context context) {
        int count = 0;
        DbManager manager = getScanCountDbManager(context);
        if (manager != null) {
            try {
                String sql = String.format("select %s from %s", "count", TABLE_SCAN_COUNT);
                Cursor cursor = manager.rawQuery(sql);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int rowCount = cursor.getInt(cursor.getColumnIndex("count"));
                        count += rowCount;
                    }
                    cursor.close();
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing in finally means every call releases the manager it opened, even
                    // after a failed query.
                    manager.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    public static String getScanCountJson(Context context, int activeError) {
        ScanDetectionStatistics detectionStatistics = new ScanDetectionStatistics();
        // activeError is set before any database access, so it appears in the JSON even if the
        // query fails or there are no rows.
        detectionStatistics.setVciSeriesActiveError(activeError);
        DbManager manager = getScanCountDbManager(context);
        if (manager != null) {
            try {
                List<ScanCountTable> scanCountTables = manager.query(ScanCountTable.class).findAll();
                if (scanCountTables != null && scanCountTables.size() > 0) {
                    // Groups rows by brand, e.g. (brand 1, series 2, count 3), (1, 4, 1) and (7,
                    // 2, 5) give brand 1 with [2:3, 4:1] and brand 7 with [2:5]. HashMap does not
                    // keep brand order.
                    Map<Integer, List<ScanSeriesCount>> map = new HashMap<>();
                    Iterator<ScanCountTable> iterator = scanCountTables.iterator();
                    while (iterator.hasNext()) {
                        ScanCountTable scanCountTable = iterator.next();
                        int brand = scanCountTable.getBrandNum();
                        int series = scanCountTable.getSeriesNum();
                        int count = scanCountTable.getCount();
                        List<ScanSeriesCount> seriesCounts = map.get(brand);
                        ScanSeriesCount seriesCount = new ScanSeriesCount();
                        seriesCount.setSeries(series);
                        seriesCount.setCount(count);
                        if (seriesCounts == null) {
                            seriesCounts = new ArrayList<>();
                        }
                        seriesCounts.add(seriesCount);
                        map.put(brand, seriesCounts);
                    }

                    List<ScanBrandCount> brandCounts = new ArrayList<>();
                    for (int brand : map.keySet()) {
                        ScanBrandCount brandCount = new ScanBrandCount();
                        brandCount.setBrand(brand);
                        List<ScanSeriesCount> seriesCounts = map.get(brand);
                        brandCount.setCount(seriesCounts);
                        brandCounts.add(brandCount);
                    }

                    // The total comes from a separate query through getScanCount, which opens and
                    // closes its own manager while this one is still open.
                    detectionStatistics.setTotal(getScanCount(context));
                    // With no rows, total and brand are never set and only the default statistics
                    // object is serialized.
                    detectionStatistics.setBrand(brandCounts);
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } finally {
                try {
                    manager.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return GsonUtils.toJsonStr(detectionStatistics);
    }

    public static void clearScanCountData(Context context) {
        DbManager manager = getScanCountDbManager(context);
        if (manager != null) {
            try {
                // Removes every ScanCountTable row; errors are logged and the manager is still
                // closed.
                manager.deleteAll(ScanCountTable.class);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    manager.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveVehicleModelCount(Context context, PreferenceStore sharedFileUtils, long dsModel) {
        DbManager manager = getScanCountDbManager(context);
        if (manager != null) {
            // Unboxing the map values throws NullPointerException if BRAND or SERIES is missing;
            // this happens outside the try block, so it reaches the caller.
            Map<DataStreamKind, Integer> vehicleInfo = DataStreamView.decode(dsModel);
            int bNum = vehicleInfo.get(DataStreamKind.BRAND);
            int sNum = vehicleInfo.get(DataStreamKind.SERIES);
            List<DataStreamEntry> vehicleKeys = new ArrayList<>();
            vehicleKeys.add(new DataStreamEntry(DataStreamKind.BRAND, bNum));
            vehicleKeys.add(new DataStreamEntry(DataStreamKind.SERIES, sNum));
            // The key is rebuilt from brand and series only, so all models of one series share a
            // row.
            long scanKey = DataStreamView.encode(vehicleKeys);
            // The first-scan time is written before the database update, so it is set even if the
            // update fails.
            saveScanCountFirstTime(sharedFileUtils);
            try {
                QueryBuilder queryBuilder = manager.query(ScanCountTable.class);
                String tempScanKey="";
                // The filter uses the column named by tempScanKey compared with scanKey; findFirst
                // returns null when no row matches.
                queryBuilder.where(tempScanKey, "=", scanKey);
                ScanCountTable table = (ScanCountTable) queryBuilder.findFirst();
                if (table != null) {
                    int count = table.getCount();
                    count += 1;
                    table.setCount(count);
                } else {
                    // First scan of this series: the row id is the encoded key and the count
                    // starts at 1.
                    table = new ScanCountTable();
                    table.setId(scanKey);
                    table.setBrandNum(bNum);
                    table.setSeriesNum(sNum);
                    table.setCount(1);
                }
                // Inserts the new row or writes back the incremented count.
                manager.saveOrUpdate(table);
            } catch (SdkException e) {
                e.printStackTrace();
            } finally {
                try {
                    manager.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void saveScanCountFirstTime(PreferenceStore preferenceStore) {
        if (preferenceStore != null) {
            long firstTime = preferenceStore.getScanCountFirstTime();
            // Only an unset (0) value is replaced, so later saves keep the first time. Example: a
            // current time of 100,000,000 stores 42,400,000.
            if (firstTime == 0) {
                preferenceStore.setScanCountFirstTime(System.currentTimeMillis() - MILLIS_OF_SIXTEEN_CLOCK);
            }
        }
    }

    private static DbManager getScanCountDbManager(Context context) {
        // The database lives at cacheDir/scanCount/scancount.db; without a context the cache path
        // cannot be built, and the string is passed to DBUtils as is.
        String scanCountDbPath = context == null ? ""
                : new File(context.getCacheDir(), "scanCount" + File.separator + DB_NAME_SCAN_COUNT).getAbsolutePath();

        return DBUtils.getManager(scanCountDbPath, getPwd());
    }

}
