/*
 * Builds the app's folder tree under an external MDS directory, creates the folders and publishes
 * each path as a public static string. initialize must run first. It records the context, customer
 * id, diagnosis tag, gallery-hide flag and scan type, resolves the root, creates each folder and
 * saves the root back to PreferenceStore. Most paths embed customerId, and the upload folder also
 * embeds diagnosisTag, so another initialize with other values repoints the fields while earlier
 * folders stay on disk. Every derived folder path ends with a separator, so callers append file
 * names directly.
 */
package com.jallalor.mds.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util.StorageDirs;

import java.io.File;

/**
 * 文件存放路径
 */
public class StoragePaths {
    /**
     * 文件路径
     */
    public static String rootDir;
    /**
     * Null until initialize succeeds; createDirectories assigns this and the other paths below.
     */
    public static String customerDir;
    public static String menuDir;
    public static String diagnosisProgramDir;
    public static String downloadDir;
    /** OBD check records (checkRecords.db) and waiting vehicles live in the download directory. */
    public static String obdDataPath;
    /**
     * Holds the same string as downloadDir and obdDataPath; the three are assigned together.
     */
    public static String DOWNLOAD_DIR;
    public static String vciDir;
    public static String scanDownloadDir;
    public static String apkDir;
    public static String watcherApkDir;
    /**
     * scanApkOutputDir is the same path as scanApkDir, and scanApkFile is IMS_SCAN.apk inside it.
     */
    public static String scanApkOutputDir;
    public static String scanApkDir;
    public static String scanApkFile;
    public static String logDir;
    public static String diagnosisLogDir;
    public static String photoSaveDir;
    public static String appLogDir;
    public static String spareLogDir;
    public static String debugLogDir;
    public static String spareDir;
    public static String userDir;
    public static String userImageDir;
    public static String userIconDir;
    public static String storeIconDir;
    public static String storeImageDir;
    public static String diagnosisUploadDir;
    public static String caseCacheDir;
    public static String dataSavePath;
    public static String cacheDir;
    /**
     * These start empty rather than null, so a read before initialize yields a bare relative name.
     */
    public static String adImageDir = "";
    public static String adDbDir = "";
    public static String adDownloadDir = "";

    public static String dataStreamDbName = "DATA_STREAM_DB";

    /**
     * Names caseCacheDir, which sits directly under rootDir rather than under customerDir and so
     * is shared by all customers.
     */
    public static String caseCacheName = "CaseCache";
    /**
     * Prefix of the upload folder customerDir + tag + _DIAGNOSIS_UPLOAD; a null tag concatenates
     * as the text null.
     */
    public static String diagnosisTag;
    private static Context appContext;
    public static String customerId;
    public static String scanType;

    /**
     * Read by setNoMedia to decide whether .nomedia markers are created or removed.
     */
    private static boolean hideFromGallery;

    /**
     * Returns false only when the resolved root is null or empty, and then creates no folders and
     * leaves the preference unchanged. The five arguments are stored before that check either way.
     */
    public static boolean initialize(Context ctx, PreferenceStore prefs, String customerId, String tagFromDiag, boolean isHide, String scanType) {
        // Must be stored before obtainBaseDir, which passes appContext to
        // StorageDirs.getExternalDir.
        StoragePaths.appContext = ctx;
        StoragePaths.customerId = customerId;
        diagnosisTag = tagFromDiag;
        hideFromGallery = isHide;
        StoragePaths.scanType = scanType;
        rootDir = obtainBaseDir(prefs.getMdsPath());
        if (TextUtils.isEmpty(rootDir)) {
            return false;
        }

        createDirectories();
        prefs.setMdsPath(rootDir);
        return true;
    }

    private static String obtainBaseDir(String data) {

        String path;
        path = StorageDirs.getExternalDir(appContext, "", "MDS").getPath();

        "IMS_SCAN".equals(scanType);
        return path;
    }

    /**
     * The early levels use mkdir, which makes only the last segment and fails if the parent is
     * missing, so their parent-first order matters; later folders use mkdirs, which also creates
     * missing parents. Each path field is assigned whether or not creation succeeds.
     */
    private static void createDirectories() {
        File file;
        file = new File(rootDir);
        if (!file.exists()) {
            file.mkdir();
        }
        customerDir = rootDir + File.separator + customerId + File.separator;
        file = new File(customerDir);
        if (!file.exists()) {
            file.mkdir();
        }
        downloadDir = customerDir + "Download" + File.separator;
        file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdir();
        }
        obdDataPath = downloadDir;
        DOWNLOAD_DIR = downloadDir;
        scanDownloadDir = downloadDir + "ScanDownload" + File.separator;
        file = new File(scanDownloadDir);
        if (!file.exists()) {
            file.mkdir();
        }
        apkDir = scanDownloadDir + "APK" + File.separator;
        file = new File(apkDir);
        if (!file.exists()) {
            file.mkdir();
        }
        watcherApkDir = apkDir + "WatcherApk" + File.separator;
        file = new File(watcherApkDir);
        if (!file.exists()) {
            file.mkdir();
        }
        scanApkDir = apkDir + "ScanApk" + File.separator;
        scanApkFile = apkDir + "ScanApk" + File.separator + "IMS_SCAN.apk";
        file = new File(scanApkDir);
        if (!file.exists()) {
            file.mkdir();
        }
        scanApkOutputDir = apkDir + "ScanApk" + File.separator;
        file = new File(scanApkOutputDir);
        if (!file.exists()) {
            file.mkdir();
        }
        menuDir = customerDir + "menu" + File.separator;
        file = new File(menuDir);
        if (!file.exists()) {
            file.mkdir();
        }
        diagnosisProgramDir = customerDir + "DiagnosisProgram" + File.separator;
        file = new File(diagnosisProgramDir);
        if (!file.exists()) {
            file.mkdir();
        }

        vciDir = downloadDir + "VCI" + File.separator;
        file = new File(vciDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        //日志路径
        logDir = customerDir + File.separator + "LOG" + File.separator;
        diagnosisLogDir = logDir + File.separator + "DiagnosisLog" + File.separator;
        file = new File(diagnosisLogDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        photoSaveDir = logDir + File.separator + "PhotoSave" + File.separator;
        file = new File(photoSaveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        appLogDir = logDir + File.separator + "AppLog" + File.separator;
        file = new File(appLogDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        debugLogDir = logDir + File.separator + "DebugLog" + File.separator;
        file = new File(debugLogDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        //用户路径
        userDir = customerDir + File.separator + "User" + File.separator;
        file = new File(userDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        userImageDir = userDir + "UserImage" + File.separator;
        file = new File(userImageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        userIconDir = userDir + "UserIcon" + File.separator;
        file = new File(userIconDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        storeIconDir = userDir + "StoreIcon" + File.separator;
        storeImageDir = userDir + "StoreImage" + File.separator;
        file = new File(storeIconDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(storeImageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        diagnosisUploadDir = customerDir + diagnosisTag + "_DIAGNOSIS_UPLOAD" + File.separator;
        file = new File(diagnosisUploadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        caseCacheDir = rootDir + File.separator + caseCacheName + File.separator;
        file = new File(caseCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The three AD folders share customerDir/AD, which mkdirs creates along with the first of
        // them.
        adImageDir = customerDir + "AD" + File.separator + "AD_IMAGE" + File.separator;
        file = new File(adImageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        adDbDir = customerDir + "AD" + File.separator + "DB" + File.separator;
        file = new File(adDbDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        adDownloadDir = customerDir + "AD" + File.separator + "Download" + File.separator;
        file = new File(adDownloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Runs last because it writes into rootDir, customerDir, diagnosisProgramDir and menuDir,
        // which exist by now.
        setNoMedia(hideFromGallery);
    }

    /**
     * Creates or deletes an empty .nomedia file in the root, customer, diagnosis-program and menu
     * folders; the Android media scanner skips folders holding one, so true hides their files from
     * gallery apps. A folder already in the wanted state is left alone, and the first IO failure
     * is printed and skips the remaining folders.
     */
    private static void setNoMedia(boolean noMedia) {
        try {
            File nomedia = new File(rootDir + File.separator + ".nomedia");
            if (noMedia) {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } else {
                if (nomedia.exists()) {
                    nomedia.delete();
                }
            }
            nomedia = new File(customerDir + ".nomedia");
            if (noMedia) {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } else {
                if (nomedia.exists()) {
                    nomedia.delete();
                }
            }
            nomedia = new File(diagnosisProgramDir + ".nomedia");
            if (noMedia) {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } else {
                if (nomedia.exists()) {
                    nomedia.delete();
                }
            }
            nomedia = new File(menuDir + ".nomedia");
            if (noMedia) {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } else {
                if (nomedia.exists()) {
                    nomedia.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
