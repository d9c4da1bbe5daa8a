/*
 * Maps one row of the firmware table: the file name is the key, alongside the file type, the base
 * version and the file's path on disk. FirmwareDao stores and loads these records, and
 * FirmwareUtils.selectLatestFirmware matches baseVersion against the device's pcbVersion for SDK
 * files and orders candidates by file name.
 */
package com.jallalor.mds.sdk.upgrade.model;

import com.jallalor.mds.sdk.dbutils.db.annotation.Column;
import com.jallalor.mds.sdk.dbutils.db.annotation.Table;

@Table(name = "firmware")
public class FirmwareInfo {

    /**
     * Primary key supplied by the caller (autoGen = false); because selectLatestFirmware ranks
     * records by this string, names must sort in version order.
     */
    @Column(name = "fileName", isId = true, autoGen = false)
    private String fileName;

    @Column(name = "fileType")
    private String fileType;

    @Column(name = "baseVersion")
    private String baseVersion;

    @Column(name = "filePath")
    private String filePath;

    public String getBaseVersion() {
        return baseVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "VciFirmware{" +
                "fileVersion='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", baseVersion='" + baseVersion + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
