/*
 * Stores VehicleAuthorData rows, each a VCI serial with an authorization number, in
 * VehicleAuthor.db. open must be called before the other methods do anything: until then, or after
 * a null folder, each sees a null database and does nothing, and queryAuthorNumbers returns an
 * empty list. Every exception is printed and swallowed, so callers cannot tell a failed write from
 * a successful one.
 */
package com.jallalor.mds.sdk.data;

import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.database.query.QueryBuilder;
import com.jallalor.mds.sdk.database.query.condition.QueryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆授权数据库管理
 */
public class VehicleAuthorManager {
    private static VehicleAuthorManager instance;
    private DbManager database;

    /**
     * Creates the shared instance on first call; it keeps its database reference for every caller,
     * so one open serves all users of the singleton.
     */
    public static VehicleAuthorManager getInstance() {
        if (instance == null) {
            synchronized (VehicleAuthorManager.class) {
                instance = new VehicleAuthorManager();
            }
        }
        return instance;
    }

    /**
     * 保存数据
     */
    public void saveAll(List<VehicleAuthorData> mList) {
        try {
            if (database != null) {
                database.saveAll(mList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按Vci序列号查询授权码
     */
    public List<String> queryAuthorNumbers(String sn) {
        List<String> nums = new ArrayList<>();
        try {
            if (database != null) {
                // Collects the authorization numbers of rows whose vciSn equals sn, in the order
                // findAll returns them, keeping duplicates; a null result gives an empty list.
                QueryBuilder qb = database.selector(VehicleAuthorData.class);
                qb.where("vciSn", "==", sn);
                List list = qb.findAll();
                if (list != null) {
                    for (VehicleAuthorData b : (List<VehicleAuthorData>) list) {
                        nums.add(b.getVehicleAuthorNumber());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nums;
    }

    /**
     * 删除vci
     */
    public void deleteBySn(String sn) {
        try {
            if (database != null) {
                database.delete(VehicleAuthorData.class, QueryCondition.create("vciSn", "=", sn));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空数据
     */
    public void deleteAll() {
        try {
            if (database != null) {
                database.deleteAll(VehicleAuthorData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    public void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数据库。
     *
     * @param dir 数据库文件最终保存的路径
     */
    public void open(String dir) {
        try {
            // If openDatabase throws, database keeps its previous value; a null dir sets it to
            // null.
            database = DatabaseOpener.openDatabase(dir, "VehicleAuthor.db", "VehicleAuthor_db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
