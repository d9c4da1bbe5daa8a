/*
 * Extracts a zip archive into a target directory and reports percent progress, errors and
 * completion through the IDsUnzipProgress callback. getZipSize sums the uncompressed sizes of all
 * entries, which unzipFile can take as its contentLength so the per-entry progress reaches 100 at
 * the last file. unzipFile first wipes the target directory, rejects any entry whose path resolves
 * outside it, and deletes the source zip if anything fails. finishUnzipFile then marks a finished
 * extraction by creating marker files and removing the zip. Every public mutating method is static
 * synchronized, so extractions on the class lock run one at a time.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Environment;
import android.text.TextUtils;

import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.IOUtils;
import com.jallalor.mds.sdk.util.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import org.apache.tools.zip.ZipFile;

public class DsUnzipManager {

    /**
     * Callbacks fire on the thread that called unzipFile. After the existence check, errors reach
     * unzipError with the exception message.
     */
    public interface IDsUnzipProgress {

        void unzipProgress(int percent);

        void unzipError(String errorMsg);

        void unzipFinish();
    }

    /**
     * Returns 0 for a null or empty path. If opening or reading the archive throws, it returns the
     * sum gathered up to that point. Entry names are read as UTF-8.
     */
    public static synchronized long getZipSize(String zipFilePath) {
        long contentLength = 0;
        if (TextUtils.isEmpty(zipFilePath)) {
            return contentLength;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath, "UTF-8");
            Enumeration enumeration = zipFile.getEntries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipElement = (ZipEntry) enumeration.nextElement();
                contentLength += zipElement.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return contentLength;
    }

    /**
     * 解压文件
     */
    public static synchronized void unzipFile(String srcFile, String destDirPath, long contentLength,
                                              IDsUnzipProgress unzipProgress) {
        //确保文件存在
        if (!FileUtils2.isFileExist(srcFile)) {
            unzipProgress.unzipError("zip不存在 " + srcFile);
            return;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fileOutputStream = null;
        ZipFile zipFile = null;
        try {
            File destDir = new File(destDirPath);
            if (destDir.exists()) {
                // Removing the old tree first means files from an earlier extraction of a
                // different archive cannot survive alongside the new ones.
                FileUtils2.deleteFile(destDir); //解压前先删除遗留文件
            }
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            zipFile = new ZipFile(srcFile, "UTF-8");     //支持中文
            Enumeration emu = zipFile.getEntries();
            long completeProgress = 0;
            while (emu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) emu.nextElement();
                // Normalizing separators lets entries stored with Windows paths become nested
                // directories and lets the lastIndexOf below find the parent folder.
                String zipEntryName = entry.getName().replaceAll("\\\\", "/");    //将反斜杠替换为路径分隔符
                String realPath = destDirPath + "/" + zipEntryName;
                // Runs before anything is written. A rejected entry throws IOException, which
                // lands in the catch below and deletes the source zip.
                checkEntryInsideDir(destDir, zipEntryName);
                if (entry.isDirectory()) {
                    //文件夹
                    File f = new File(realPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    continue;
                } else {
                    //文件
                    String dirPath = realPath.substring(0, realPath.lastIndexOf("/"));
                    // Archives need not contain explicit directory entries, so each file's parent
                    // directory is created on demand.
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(destDirPath + File.separator + zipEntryName);
                    bos = new BufferedOutputStream(fileOutputStream);
                    bis = new BufferedInputStream(zipFile.getInputStream((org.apache.tools.zip.ZipEntry) entry));
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = bis.read(bytes)) != -1) {

                        bos.write(bytes, 0, len);
                        bos.flush();
                    }
                    bis.close();
                    bos.close();
                    // Clearing the references stops the finally block from closing these streams a
                    // second time. The file stream was already closed through bos.
                    bis = null;
                    bos = null;
                    fileOutputStream = null;
                    completeProgress += entry.getSize();
                    // Percent is cumulative, based on uncompressed sizes. With contentLength 2000
                    // and entries of 500 and 1500 bytes, the callback receives 25 and then 100.
                    // The value comes from 64-bit arithmetic before the int cast.
                    final int progress = (int) (100 * completeProgress / contentLength);
                    unzipProgress.unzipProgress(progress);
                }
            }
            unzipProgress.unzipFinish();
        } catch (Exception e) {
            try {
                // The inner finally guarantees unzipError is still called when deleting the zip
                // itself throws.
                FileUtils2.deleteFile(new File(srcFile));
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                unzipProgress.unzipError(e.getMessage());
            }
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                unzipProgress.unzipError(e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Canonical paths resolve "..", so an entry such as "../x" maps outside destDir and fails both
     * tests. Comparing against destCanonical plus a separator stops a sibling like "dest2" from
     * passing as a child of "dest".
     */
    private static void checkEntryInsideDir(File destDir, String entryName) throws IOException {
        String destCanonical = destDir.getCanonicalPath();
        String entryCanonical = new File(destDir, entryName).getCanonicalPath();
        if (!entryCanonical.equals(destCanonical)
                && !entryCanonical.startsWith(destCanonical + File.separator)) {
            throw new IOException("zip entry outside target dir: " + entryName);
        }
    }

    /***
     * 获取扫描OBD解压的路径
     */
    public static String getScanObdFilePath() {
        // Builds the fixed OBDII folder under the external storage root, joined with the platform
        // separator.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "MDS" + File.separator + "HJG" + File.separator + "DiagnosisProgram"
                + File.separator + "DIAGNOSIS" + File.separator + "Function" + File.separator + "China" + File.separator + "OBDII";
    }

    /**
     * 标记已完成解压文件
     */
    public static synchronized void finishUnzipFile(Progress progress) {
        // Backslashes in the stored unzip path are turned into the platform separator before the
        // marker files are written.
        String destPath = progress.unzipPath.replaceAll("\\\\", File.separator);
        //1.创建生命周期文件
        if (progress.lifeCycle == 0) DownloadTask.createLifeCycleFile(destPath);
        //2.删除zip文件
        IOUtils.delFileOrFolder(progress.filePath);
        //3.创建验证文件
        if (progress.fileSecret != null) {
            DownloadTask.createAuthenticationFile(destPath, progress.fileSecret);
        }
    }
}
