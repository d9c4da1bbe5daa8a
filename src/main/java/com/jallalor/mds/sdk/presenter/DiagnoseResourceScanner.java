/*
 * Scans the unpacked diagnosis program folders on disk and mirrors them into the
 * DsDownloadResourceDB resource table. scanDiagnoseResourcesAsync runs loadDiagnoseResources on a
 * background executor. That method first drops database rows whose unzip folder lost its version
 * file. It then walks the Function root as country/brand folders, reads each brand's
 * Car_Type_Num.txt and saves one country, brand, path, tag and version record for each readable
 * brand. Brand folders without that file are removed from the table by country and brand, and
 * readCarTypeVersion parses the same first-line format for a single folder.
 */
package com.jallalor.mds.sdk.presenter;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.db.DsDownloadResourceDB;
import com.jallalor.mds.sdk.util.FileLineReader;
import com.jallalor.mds.sdk.vin.bean.DsDiagnoseResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class DiagnoseResourceScanner {

    /**
     * Returns the third comma-separated field of the first line of Car_Type_Num.txt under
     * unzipPath. Returns "" when the file is missing or that line has fewer than three fields.
     */
    public static String readCarTypeVersion(String unzipPath) {
        // Worked cases: a first line "X,T01,V10.20" splits into three fields and yields "V10.20";
        // "X,T01" has two fields and yields ""; an empty file gives a first line of "", which
        // splits into one field, so the result is "" again.
        String tempXmlPath = unzipPath + File.separator + "Car_Type_Num.txt";
        File tempXmlFile = new File(tempXmlPath);
        if (tempXmlFile.exists()) {
            List<String> csvLines = FileLineReader.readLinesAsCsv(tempXmlFile);
            String firstLine = csvLines.isEmpty() ? "" : csvLines.get(0);
            String[] params = firstLine.split(",");
            if (params.length > 2) {
                String tag = params[1];
                String version = params[2];
                return version;
            }
        }
        return "";
    }


    /**
     * 扫描本地诊断资源目录,并缓存到数据库
     */
    private void loadDiagnoseResources() {
        // 清理已经被删除的车型资源
        removeStaleResources();

        // The expected layout is <root>/<country>/<brand>/Car_Type_Num.txt. When the root is
        // absent the method returns with nothing saved, although stale rows were already cleared
        // above.
        String resourceRootDir = StoragePaths.diagnosisProgramDir + "DIAGNOSIS" + File.separator + "Function";
        File resourceDir = new File(resourceRootDir);
        if (!resourceDir.exists()) {
            return;
        }
        List<DsDiagnoseResourceInfo> updateInfoList = new ArrayList<>();
        String absolutePath = resourceDir.getAbsolutePath();
        String countryName;
        String brandName;
        // listFiles returns null when the path can't be listed, so both directory levels check for
        // null as well as for an empty array.
        File[] countryFiles = resourceDir.listFiles();
        if (countryFiles != null && countryFiles.length > 0) {
            for (File countryDir : countryFiles) {
                if (!countryDir.isDirectory()) {
                    continue;
                }
                countryName = countryDir.getName();
                File countryFile = new File(resourceRootDir + File.separator + countryName);
                String countryAbsolutePath = countryFile.getAbsolutePath();
                //brandPaths
                File[] brandFiles = countryFile.listFiles();
                if (brandFiles != null && brandFiles.length > 0) {
                    // Brand entries aren't checked to be directories; a plain file has no
                    // Car_Type_Num.txt beneath it, so it takes the removal branch below.
                    for (File brandDir : brandFiles) {
                        brandName = brandDir.getName();
                        String brandAbsPath = new File(countryAbsolutePath + File.separator + brandName).getAbsolutePath();
                        String carTypeVersionFilePath = brandAbsPath + File.separator + "Car_Type_Num.txt";
                        File carTypeVersionFile = new File(carTypeVersionFilePath);
                        if (carTypeVersionFile.exists()) {
                            List<String> carTypeVersionLines = FileLineReader.readLinesAsCsv
                                    (carTypeVersionFile);
                            String[] carTypeLineItems = null;
                            if (carTypeVersionLines != null && carTypeVersionLines.size() > 0 &&
                                    carTypeVersionLines.get(0) != null) {
                                carTypeLineItems = carTypeVersionLines.get(0).split(",");
                            }
                            // The first line needs at least three fields. Otherwise the brand is
                            // skipped and its database rows stay as they are.
                            if (carTypeLineItems == null || carTypeLineItems.length <= 2) {
                                continue;
                            }
                            // Field 0 is ignored; for example "X,T01,V10.20" stores tag "T01" and
                            // version "V10.20".
                            String programTag = carTypeLineItems[1];
                            String versionStr = carTypeLineItems[2];
                            DsDiagnoseResourceInfo updateInfo = new DsDiagnoseResourceInfo();
                            updateInfo.setCountry(countryName);
                            updateInfo.setBrand(brandName);
                            updateInfo.setUnzipPath(brandAbsPath);
                            updateInfo.setTag(programTag);
                            updateInfo.setVersion(versionStr);
                            updateInfoList.add(updateInfo);
                        } else {
                            // A brand folder without its version file has its rows deleted by
                            // country and brand, even when a Car_Type_Num_Debug.txt is present.
                            DsDownloadResourceDB.removeDsDiagnoseResourceInfoByBrand(countryName, brandName);
                        }
                    }
                }
            }
        }

        // 缓存到数据库
        if (updateInfoList.size() > 0) {
            // Only brands with a valid first line reach this save; an empty list skips the
            // database call.
            DsDownloadResourceDB.saveDsDiagnoseResourceInfoList(updateInfoList);
        }
    }


    /**
     * Keeps a row while either Car_Type_Num.txt or Car_Type_Num_Debug.txt exists in its unzip
     * path, although the scan itself reads only the former. It assumes the database returns a
     * non-null list.
     */
    private void removeStaleResources() {
        List<DsDiagnoseResourceInfo> dsDiagnoseResourceInfoList = DsDownloadResourceDB.getDsDiagnoseResourceInfoList();
        if(dsDiagnoseResourceInfoList.size() > 0){
            for(DsDiagnoseResourceInfo resourceInfo : dsDiagnoseResourceInfoList){
                String carTypePath = resourceInfo.getUnzipPath() + File.separator + "Car_Type_Num.txt";
                String carTypDebugPath = resourceInfo.getUnzipPath() + File.separator + "Car_Type_Num_Debug.txt";
                boolean exist = new File(carTypePath).exists() || new File(carTypDebugPath).exists();
                if(!exist){
                    DsDownloadResourceDB.removeDsDiagnoseResourceInfo(resourceInfo);
                }
            }
        }
    }


    public void scanDiagnoseResourcesAsync() {
        // Each call builds its own single-thread executor, so two calls can scan and write the
        // database at the same time.
        Executors.newSingleThreadExecutor().execute(() -> loadDiagnoseResources());
    }
}
