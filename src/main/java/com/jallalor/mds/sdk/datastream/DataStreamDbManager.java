/*
 * Records, per data-stream item id, the lowest and highest numeric values seen, in a database
 * opened through DatabaseFactory, and copies those bounds back onto display items. One lazily
 * created instance holds the DbManager handle. openDatabase must run before updateMinMaxValues or
 * fillMinMaxValues, because both use that handle and it starts out null. updateMinMaxValues writes
 * bounds from live values matched to tree leaves by caption, and fillMinMaxValues sets the stored
 * bounds as strings on each group's stream items with the same id.
 */
package com.jallalor.mds.sdk.datastream;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.model.DataStreamDBInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DataStreamDbManager {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance. The second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    private static volatile DataStreamDbManager        instance;
    /**
     * Null until openDatabase runs, and replaced with a new handle on each later call.
     */
    private        DbManager database;

    public static DataStreamDbManager getInstance() {
        if (instance == null) {
            synchronized (DataStreamDbManager.class) {
                if (instance == null) {
                    instance = new DataStreamDbManager();
                }
            }
        }
        return instance;
    }

    public static boolean isNumeric(String str) {
        try {
            // Any text BigDecimal accepts counts as numeric, e.g. "12.5" or "1e3". "12a", text
            // with surrounding spaces such as " 5", and null all throw, so they give false.
            BigDecimal bigDecimal = new BigDecimal(str);
            bigDecimal.toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void openDatabase(String dbPath) {
        try {
            if (database != null) {
                database.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so that a failed close of the old handle does not stop the new
            // database from being opened.
            database = DatabaseFactory.createDatabase(dbPath, getPassword());
        }
    }

    public void updateMinMaxValues(DataStreamInfo streamInfo, ArrayList<TreeNode> treeNodeList) {
        for (int i = 0; i < treeNodeList.size(); i++) {
            TreeNode node = treeNodeList.get(i);
            // Only leaf nodes are checked, and the loop does not stop at the first match. Repeat
            // leaves with the same caption find the saved record and write nothing, because the
            // value is no longer strictly above the max or below the min.
            if (!node.getHasChild()) {
                if (node.getChildInfo().getStrCaption().equals(streamInfo.getStrCaption())) {
                    // Trimmed because isNumeric rejects padded text.
                    String strValue = streamInfo.getStrValue().trim();
                    String strMIN = streamInfo.getStrValue().trim();
                    if (isNumeric(strValue)) {
                        try {
                            DataStreamDBInfo info = database.findById(DataStreamDBInfo.class, Integer.valueOf(streamInfo.getStrID()));
                            // On the first sighting of an id, the record starts with min and max
                            // both equal to this value.
                            if (info == null) {
                                info = new DataStreamDBInfo();
                                info.setId(Integer.valueOf(streamInfo.getStrID()));
                                info.setCaption(streamInfo.getStrCaption());
                                info.setMaxValue(Double.valueOf(strValue));
                                info.setMinValue(Double.valueOf(strMIN));
                                database.save(info);
                            } else {
                                double dbMIN = info.getMinValue();
                                double dbMax = info.getMaxValue();
                                // Each bound is written to its own column only when it moves. With
                                // a stored min of 2 and max of 8, a value of 10 raises max to 10,
                                // 1 lowers min to 1, and 5 writes nothing.
                                if (dbMax < Double.valueOf(streamInfo.getStrValue())) {
                                    info.setMaxValue(Double.valueOf(streamInfo.getStrValue()));
                                    database.update(info, "MAXVALUE");
                                }
                                if (dbMIN > Double.valueOf(streamInfo.getStrValue())) {
                                    info.setMinValue(Double.valueOf(streamInfo.getStrValue()));
                                    database.update(info, "MINVALUE");
                                }
                            }
                        } catch (SdkException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void fillMinMaxValues(List<GroupInfo> groupInfosList) {
        List<DataStreamDBInfo> infoList = null;
        try {
            infoList = database.findAll(DataStreamDBInfo.class);
        } catch (SdkException e) {
            e.printStackTrace();
        }
        // A failed or empty read leaves every stream item unchanged.
        if (infoList != null && infoList.size() != 0) {
            for (int i = 0; i < groupInfosList.size(); i++) {
                GroupInfo goupinfo = groupInfosList.get(i);
                if (goupinfo.getListDataStream() != null) {
                    List<DataStreamInfo> stringInfos = goupinfo.getListDataStream();
                    for (int j = 0; j < stringInfos.size(); j++) {
                        DataStreamInfo streamInfo = stringInfos.get(j);
                        for (int k = 0; k < infoList.size(); k++) {
                            // Every stored record is scanned for each item. On a match, both
                            // bounds are set by concatenating the double with an empty string, so
                            // 2.0 becomes "2.0".
                            if (isNumeric(streamInfo.getStrID())
                                    && Integer.valueOf(streamInfo.getStrID()).equals(infoList.get(k).getId())) {
                                streamInfo.setStrMinValue(infoList.get(k).getMinValue() + "");
                                streamInfo.setStrMaxValue(infoList.get(k).getMaxValue() + "");
                            }
                        }
                    }
                }
            }
        }
    }

    public static String getPassword() {
        return "DB_PASSWORD_PLACEHOLDER";
    }
}
