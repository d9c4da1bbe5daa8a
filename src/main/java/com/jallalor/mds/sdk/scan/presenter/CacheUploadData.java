/*
 * Stores report JSON as files in a per-project folder, optionally AES-encrypted with a fixed key,
 * and reads them back. saveReport(ScanResult) turns the object into JSON on a worker thread and
 * then runs the same path as saveReport(String). That path encrypts, names the file after the
 * content's MD5, skips names already present, writes the file and reads it back through
 * loadReport. The encrypt flag is shared state: the two-argument overloads change it for every
 * later call. The folder path is built from mProjectName, so setProjectName has to run before any
 * save or load.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.FileReader;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.AESUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传缓存实现类[将数据缓存到本地]
 */

public class CacheUploadData implements ICacheUploadData {
    /**
     * 加密秘钥
     */
    private final static String ENCRYPT_PWD = "ENCRYPT_PASSWORD_PLACEHOLDER";
    /**
     * 是否加密
     */
    private boolean encrypt = true;
    /**
     * Fixed pool sized to the processor count; only saveReport(ScanResult) submits work to it.
     */
    private final ExecutorService mThreadPool;
    private final AESUtils mAesUtils;
    private String mProjectName;
    private String projectFolderName;

    public CacheUploadData(String projectFolderName) {
        this.projectFolderName = projectFolderName;
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        mAesUtils = new AESUtils();
    }

    private void saveScanResult(ScanResult data) {
        if (data != null) {
            String jsonStr = GsonUtils.toJsonStr(data);
            saveReport(jsonStr);
        }
    }

    /**
     * Creates the folder if it is missing, then returns false when any filtered file name ends
     * with the given name. Because names come from the content's MD5, saving identical content
     * twice writes one file.
     */
    private boolean checkLocalFile(String xmlFileName) {
        File file = new File(getUploadFilePath(projectFolderName));
        if (!file.exists()) file.mkdirs();
        File[] files = file.listFiles(new FileUtils2.FileNameFilter());
        for (File f : files) {
            if (f.getName().endsWith(xmlFileName)) {
                Logger.d("TAG", "文件已存在，不需要重新存储");
                return false;
            }
        }
        return true;
    }

    @Override
    public String getUploadFilePath(String projectFolderName) {
        // Built from StoragePaths.customerDir and mProjectName: for project "P" this gives
        // customerDir + "P_DIAGNOSIS_UPLOAD" + separator.
        return StoragePaths.customerDir + mProjectName + "_DIAGNOSIS_UPLOAD" + File.separator;
    }


    /**
     * The flag stays set after this call, so later one-argument loads and saves use it too.
     */
    public String loadReport(String fileName, boolean encrypt) {
        this.encrypt = encrypt;
        return loadReport(fileName);
    }

    @Override
    public void saveReport(ScanResult data) {
        // Runs asynchronously; the caller gets no result, and exceptions inside saveReport(String)
        // are only printed.
        mThreadPool.execute(() -> {
            saveScanResult(data);
        });
    }

    @Override
    public void setProjectFolderName(String projectFolderName) {
        this.projectFolderName = projectFolderName;
    }

    @Override
    public void setProjectName(String projectName) {
        this.mProjectName = projectName;
    }


    public void saveReport(String json, boolean encrypt) {
        this.encrypt = encrypt;
        saveReport(json);
    }

    @Override
    public String loadReport(String fileName) {
        try {
            String fileContent = FileReader.readText(getUploadFilePath(projectFolderName), fileName);
            Logger.d("TAG", "loadFileContent : " + fileContent);
            // Decryption uses the same fixed key as encryption, so only files written while
            // encrypt was true decrypt correctly.
            return encrypt ? mAesUtils.decryptFromBase64ByDefault(fileContent, ENCRYPT_PWD) : fileContent;
        } catch (Exception e) {
            // Any read or decrypt failure deletes only this file, and the method then returns null.
            try {
                new File(getUploadFilePath(projectFolderName), fileName).delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存上传数据到文件
     */

    @Override
    public void saveReport(String json) {
        // A null input writes nothing. A null result from encryption is also treated as nothing to
        // write.
        if (json == null) return;
        try {
            Logger.d("TAG", "reportJson : " + json);
            if (encrypt) {
                json = mAesUtils.encryptFromBase64ByDefault(json, ENCRYPT_PWD);
                Logger.d("TAG", "encrypt : " + json);
            }
            if (json == null) {
                return;
            }
            // The hash covers the stored text, which is the ciphertext when encrypting: 32 hex
            // characters plus ".ds".
            String fileName = MD5Utils.getMd5Hex(json.getBytes()) + ".ds";
            Logger.d("TAG", "fileName : " + fileName);
            checkLocalFile(fileName);
            if (checkLocalFile(fileName)) {
                FileReader.writeFile(json, fileName, getUploadFilePath(projectFolderName));
                // The read-back goes through loadReport, so a read or decrypt failure here also
                // deletes the written file.
                Logger.d("TAG", "loadReport : " + loadReport(fileName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
