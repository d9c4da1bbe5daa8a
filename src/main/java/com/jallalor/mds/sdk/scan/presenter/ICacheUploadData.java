/*
 * Saves reports to disk and loads them back until upload, under a project folder and name that are
 * set beforehand. Overloads take an encrypt flag.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.scan.bean.ScanResult;

/**
 * Reports kept on disk until they are uploaded.
 */
public interface ICacheUploadData {

    String getUploadFilePath(String projectFolderName);

    String loadReport(String fileName);

    /**
     * The encrypt flag must match the one used when the report was saved.
     */
    String loadReport(String fileName, boolean encrypt);

    void saveReport(ScanResult data);

    void saveReport(String json);

    void saveReport(String json, boolean encrypt);

    void setProjectFolderName(String projectFolderName);

    void setProjectName(String projectName);
}
