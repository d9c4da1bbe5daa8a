/*
 * Reads, saves and deletes advertisement order records. Each public method asks getAdvertiseDB for
 * a manager, returns early when it is null, makes one call and closes the manager in a finally
 * block. Errors are logged and swallowed, so callers get an empty list, null or no effect instead
 * of an exception.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;
import com.jallalor.mds.sdk.vin.bean.AdvertiseOrderInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The advertisement orders whose pictures are on the device, kept in advertise.db. Each method
 * opens the database and closes it before returning.
 */
public class AdvertiseOrderDbManager {

    private static DbManager getAdvertiseDB() {
        // customerDir is joined to the file name as a plain string, so it must end with a
        // separator.
        return DBUtils.getManager(StoragePaths.customerDir + "advertise.db", "");
    }

    private static void close(DbManager manager) {
        // A close that fails is only logged; the caller's result is not affected.
        try {
            manager.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<AdvertiseOrderInfo> getAllOrderList() {
        // The result is never null: a database that does not open, or a failed query, gives an
        // empty list.
        List<AdvertiseOrderInfo> orders = new ArrayList<>();
        DbManager manager = getAdvertiseDB();
        if (manager == null) {
            return orders;
        }
        try {
            List<AdvertiseOrderInfo> list = manager.findAll(AdvertiseOrderInfo.class);
            if (list != null) {
                orders.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(manager);
        }
        return orders;
    }

    public static AdvertiseOrderInfo getOrderByFilePath(String filePath) {
        DbManager manager = getAdvertiseDB();
        if (manager == null) {
            return null;
        }
        try {
            // The return value is worked out before the finally block closes the database.
            return manager.query(AdvertiseOrderInfo.class).where("file_path", "=", filePath).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(manager);
        }
    }

    public static void saveOrUpdateOrder(AdvertiseOrderInfo order) {
        DbManager manager = getAdvertiseDB();
        if (manager == null) {
            return;
        }
        try {
            manager.saveOrUpdate(order);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(manager);
        }
    }

    public static void saveOrderList(List<AdvertiseOrderInfo> orders) {
        // The database is opened and closed once per order. A failure on one order is logged and
        // the rest are still saved, and orders must not be null.
        for (AdvertiseOrderInfo order : orders) {
            saveOrUpdateOrder(order);
        }
    }

    public static void deleteOrderByContent(String content) {
        DbManager manager = getAdvertiseDB();
        if (manager == null) {
            return;
        }
        try {
            manager.delete(AdvertiseOrderInfo.class, QueryCondition.create("content", "=", content));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(manager);
        }
    }
}
