/*
 * Stores and reads white-name entries in one database file under metadata/mConfig/properties/DB.
 * Each public method opens a fresh DbManager through getWhiteNameDB and closes it either in a
 * finally block or in the matching else branch, so no connection stays open between calls. The
 * read methods copy rows into a new list, so callers get an empty list, never null, when opening
 * or querying fails. SdkException and other exceptions thrown inside the try blocks are printed
 * and then swallowed.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.database.DbManager;
import com.jallalor.mds.sdk.exception.SdkException;
import com.jallalor.mds.sdk.vin.bean.DsWhiteNameItemInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DsWhiteNameDbManager {

    private static final String DB_NAME = "whiteName.db";
    public static final String TABLE_NAME = "whiteName";
    public static final String DB_DIR_NAME = "DB";

    /**
     * Builds a relative directory with a trailing separator so getWhiteNamePath can append DB_NAME
     * directly, e.g. "metadata/mConfig/properties/DB/" where the separator is '/'. Because it
     * prints on every call, a line appears each time a database is opened.
     */
    private static String geWhiteNameDir() {
        String rootDir = "metadata" + File.separator +
                "mConfig" + File.separator + "properties" + File.separator +
                DB_DIR_NAME + File.separator;

        System.out.println("###getRootDir:" + rootDir);
        return rootDir;
    }

    private static String getPwd() {
        String pwd = "DB_PASSWORD_PLACEHOLDER";
        return pwd;
    }

    /**
     * With '/' separators this gives metadata/mConfig/properties/DB/whiteName.db, relative to the
     * process working directory.
     */
    private static String getWhiteNamePath() {
        return geWhiteNameDir() + DB_NAME;
    }

    /**
     * The process names only gate the query: a null or empty list returns an empty list, and any
     * non-empty list returns every stored row, because the names are not used as a filter. Every
     * path that opened a manager closes it, either in finally or in the else branch.
     */
    @Deprecated
    public static List<DsWhiteNameItemInfo> getWhiteNameByPackageInfo(List<String> appProcessList) {
        DbManager manager = getWhiteNameDB();
        List<DsWhiteNameItemInfo> whiteNameList = new ArrayList<>();
        if (manager != null && appProcessList != null) {
            try {
                if (appProcessList.size() > 0) {

                    List<DsWhiteNameItemInfo> list = manager.query(DsWhiteNameItemInfo.class).findAll();
                    if (list != null && list.size() > 0) {
                        whiteNameList.addAll(list);
                    }
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (manager != null) {
                        manager.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (manager != null) {
            try {
                manager.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return whiteNameList;
    }

    /**
     * Writes items one by one through saveOrUpdate on a single manager. If one write throws, the
     * loop stops: earlier items stay written, later ones are skipped, and the error is only
     * printed. A null or empty list just opens and closes the database.
     */
    public static void saveOrUpdateWhiteNameList(List<DsWhiteNameItemInfo> list) {
        DbManager manager = getWhiteNameDB();
        if (manager != null && list != null) {
            try {
                if (list.size() > 0) {
                    for (DsWhiteNameItemInfo whiteNameItemInfo : list) {
                        manager.saveOrUpdate(whiteNameItemInfo);
                    }
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (manager != null) {
                        manager.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (manager != null) {
            try {
                manager.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same full-table read as the method above without the list gate. It returns an empty list
     * when the manager cannot be opened or the query throws.
     */
    public static List<DsWhiteNameItemInfo> getWhiteNameAllList() {
        DbManager manager = getWhiteNameDB();
        List<DsWhiteNameItemInfo> whiteNameList = new ArrayList<>();
        if (manager != null) {
            try {
                List<DsWhiteNameItemInfo> list = manager.query(DsWhiteNameItemInfo.class).findAll();
                if (list != null && list.size() > 0) {
                    whiteNameList.addAll(list);
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (manager != null) {
                        manager.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return whiteNameList;
    }

    /**
     * Returns true when every delete succeeded, when the list is null or empty, and also when no
     * manager could be opened, because that case lands in the else branch. It returns false only
     * when a delete threw, and by then the items before the failing one are already deleted.
     */
    public static boolean deleteWhiteName(List<DsWhiteNameItemInfo> list) {
        DbManager manager = getWhiteNameDB();
        boolean result = false;
        if (manager != null && list != null) {
            try {
                if (list.size() > 0) {
                    for (DsWhiteNameItemInfo whiteNameItemInfo : list) {
                        manager.delete(whiteNameItemInfo);
                    }
                    result = true;
                } else {
                    result = true;
                }
            } catch (SdkException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (manager != null) {
                        manager.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = true;
            if (manager != null) {
                try {
                    manager.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Opens a new manager on every call, so the caller owns it and must close it, which every
     * public method here does.
     */
    private static DbManager getWhiteNameDB() {
        return DBUtils.getManager(getWhiteNamePath(), getPwd());
    }

}
