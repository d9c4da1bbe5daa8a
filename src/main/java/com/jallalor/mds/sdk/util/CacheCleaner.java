/*
 * Deletes and measures the app's private storage areas: the internal and external cache, files,
 * databases and shared preferences, the last two located by building /data/data/<package>/ paths
 * from the package name. Each clear method delegates to deleteRecursive, and getTotalCacheSize
 * sums getDirSize over cache, external cache, shared_prefs and databases before formatting the
 * total with formatSize.
 */
package com.jallalor.mds.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.jallalor.mds.sdk.scan.bean.ScanResult;

import java.io.File;
import java.math.BigDecimal;

public class CacheCleaner {

    /** 清除本应用内部缓存(/data/data/com.xxx.xxx/cache) **/
    public static boolean clearCache(Context context) {
        File dir = context.getCacheDir();
        return deleteRecursive(dir);
    }

    /** 清除本应用所有数据库(/data/data/com.xxx.xxx/databases) **/
    public static boolean clearDatabases(Context context) {
        File dir = new File("/data/" + "data/" + context.getPackageName() + "/databases");
        return deleteRecursive(dir);
    }

    /** SharedPreference(/data/data/com.xxx.xxx/shared_prefs) **/
    public static boolean clearSharedPrefs(Context context) {
        File dir = new File("/data/" + "data/" + context.getPackageName() + "/shared_prefs");
        return deleteRecursive(dir);
    }

    /** 清除本应用内部文件(/data/data/com.xxx.xxx/files) **/
    public static boolean clearFiles(Context context) {
        File dir = context.getFilesDir();
        return deleteRecursive(dir);
    }
    public interface ClearCallback{
        void onCleared(boolean result);
    }
    /** 清空所有*/
    public static void clearAll(Context context, ClearCallback callback){
        // Each clear result is ignored, so the callback always receives true, synchronously on the
        // caller's thread; shared preferences go first and databases last.
        clearSharedPrefs(context);
        clearCache(context);
        clearExternalCache(context);
        clearFiles(context);
        clearDatabases(context);
        callback.onCleared(true);

    }


    /** 清除外部cache下的内容(数据):(/mnt/sdcard/android/data/<application package>/cache) **/
    public static boolean clearExternalCache(Context context) {
        // Returns false without touching anything when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalCacheDir();
            return deleteRecursive(dir);
        } else {
            return false;
        }
    }

    /**
     * 递归删除
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        // Depth-first: children are deleted before their parent, and the first failing child
        // aborts with false, leaving its remaining siblings; null yields false. The directory
        // passed in is itself deleted, not just emptied.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean result = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (result) {

                } else {
                    return false;
                }
            }
        }
        return fileOrDirectory != null && fileOrDirectory.delete();
    }

    public static long getDirSize(File dir) {
        long dirSize = 0;
        // Any exception, such as iterating a null dir or a missing dir whose listFiles gives null,
        // is caught and the sum so far is returned, so such a dir counts as 0.
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    dirSize += getDirSize(file);
                } else {
                    dirSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    public static String formatSize(double size) {
        // Each unit is 1024 times the previous one, and values below 1024 bytes return "0K".
        // Example: 1536 bytes is 1.5 KB, printed "1.50K", and 5242880 bytes gives "5.00M", rounded
        // half-up to two places.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static String getTotalCacheSize(Context context) {
        // The files directory, which clearAll also deletes, is not included in this total.
        long cacheSize = getDirSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getDirSize(context.getExternalCacheDir());
        }
        cacheSize+=getDirSize(new File("/data/" + "data/" + context.getPackageName() + "/shared_prefs"));
        cacheSize+=getDirSize(new File("/data/" + "data/" + context.getPackageName() + "/databases"));
        return formatSize(cacheSize);
    }
public static ScanResult scanResult;
}
