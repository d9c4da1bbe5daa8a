/*
 * Downloads an encrypted vehicle-database archive described by a VinLibInfo, then verifies,
 * decrypts and unzips it and installs it through VciDBManager. The Builder keys each task by the
 * archive URL and reuses any Progress saved for that URL in OkHttpDownloadDB, including its stored
 * folder, file name and unzip path. Requests go through VinService's main OkHttp client, so
 * VinService.init must already have run. unzipFile, the post-download step, reports the outcome
 * through postOnFinish or postOnError, then deletes the downloaded file and the unzip folder.
 */
package com.jallalor.mds.sdk.vin.network;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadRequest;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.exception.JbtOkHttpException;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.vin.FileUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.DsTarget;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;

import security.crypto.codec.util.CryptoUtils;
import security.crypto.codec.util.SaltUtils;

import okhttp3.Response;

import java.io.File;
import java.io.IOException;

@Deprecated
public class VinVehicleDownloadTask extends DownloadTask {
    /**
     * Copy of progress.url, set by Builder.build and otherwise read only through getUrl.
     */
    private String url;


    /**
     * Supplies the expected MD5 and the version used to derive the decryption salt; run and
     * unzipFile dereference it, so it must be non-null by then.
     */
    private VinLibInfo mVinLibInfo;

    private VinVehicleDownloadTask(Progress progress, ProgressListener listener) {
        super(progress, listener);
    }

    @Override
    protected Response doRequest(DownloadRequest request, long range) throws IOException {
        // Fetches the client on every request instead of storing it, so a client set later through
        // VinService.setOkHttpClient applies to later requests.
        return request.execute(VinService.getInstance().getOkHttpClient(), range);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void run() {
        System.out.println("###VciPathDownLoadTask run:" + mVinLibInfo.getName() + " " + mVinLibInfo.getVersion());
        super.run();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVinLibInfo(VinLibInfo mDsVersion) {
        this.mVinLibInfo = mDsVersion;
    }

    @Override
    public void unzipFile(Progress progress, File file) {
        postUnzippingFile(progress);
        // The regex matches one backslash, so a stored path such as "a\b\c" becomes "a/b/c" on
        // Android, where the separator is "/".
        String unzipPath = progress.unzipPath.replaceAll("\\\\", File.separator);

        // With no response it fails at once and returns before the cleanup at the end, so the
        // downloaded file and unzip folder are left in place.
        if (getResponse() == null) {
            System.out.println(String.format("###VciDBManager.getResponse():%s", getResponse()));
            postOnError(progress, new JbtOkHttpException("文件更新失败"));
            return;
        } else {
            String md5Str = mVinLibInfo.getMd5();

            String fileMd5 = MD5Utils.getMd5Hex(file);
            String generateSaltNum = SaltUtils.generateSaltNum(mVinLibInfo.getVersion(), false);
            // A null expected or computed digest counts as a mismatch; the comparison ignores
            // case, so upper- and lower-case hex digests match.
            if (md5Str != null && fileMd5 != null && md5Str.equalsIgnoreCase(fileMd5)) {
                // The key text combines the device code with the currently installed vin vehicle
                // DB version, and the IV text uses a salt derived from the library's version.
                String aesKey = String.format("KEY_PLACEHOLDER^%s@%s", DeviceInfo.getDeviceCode(), String.valueOf(VciDBManager.getVinVehicleDbVersion()));
                String aesIv = String.format("SALT_PLACEHOLDER^%s", generateSaltNum);
                try {
                    // Decrypt the downloaded archive into ZIP_PATH before unpacking it
                    byte[] decodeData = CryptoUtils.decrypt(FileUtils2.readBytes(file), aesKey, aesIv, "IV_PLACEHOLDER", 20202);
                    String zipSavePath = file.getParent() + File.separator + "ZIP_PATH" + File.separator;
                    String zipFileName = file.getName();
                    // The encrypted original is deleted before the decrypted bytes are written
                    // under ZIP_PATH with the same name; file then points at that copy, so
                    // unzipping and the final cleanup act on it.
                    FileUtils2.deleteFile(file);
                    FileUtils2.writeBytes(decodeData, zipSavePath, zipFileName);
                    file = new File(zipSavePath, zipFileName);
                    DownloadTask.unzipFile(file, unzipPath);
                    boolean updateSuccess = VciDBManager.updateVinVehicleDB(unzipPath);
                    System.out.println(String.format("###VciDBManager.updateVciDB:%s", Boolean.valueOf(updateSuccess)));
                    // A failed database update calls remove() before reporting the error, the same
                    // as the checksum failure below.
                    if (!updateSuccess) {
                        remove();
                        postOnError(progress, new JbtOkHttpException("文件更新失败"));
                    } else {
                        postOnFinish(progress, file);
                    }
                } catch (JbtOkHttpException e) {
                    // Errors already of the download library's type are passed on unchanged; any
                    // other exception becomes a generic update failure.
                    e.printStackTrace();
                    postOnError(progress, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    postOnError(progress, new JbtOkHttpException("文件更新失败"));
                }

            } else {
                remove();
                postOnError(progress, new JbtOkHttpException(file.toString() + "文件校验失败!"));
            }
        }
        // Runs after both success and failure, so the file given to postOnFinish has been deleted
        // by the time this method returns.
        FileUtils.deleteFile(file);
        FileUtils.deleteFile(unzipPath);
        System.out.println(String.format("###VciDBManager.delete cache:%s", progress.tag));

    }

    /**
     * Collects a listener and a VinLibInfo; the URL, file name and target JSON derived from them
     * fall back to "", and the unzip path to the shared VCI_UNZIP folder, when no info is set.
     */
    public static class Builder {
        private ProgressListener mProgressListener;
        private VinLibInfo mVinLibInfo;


        /**
         * JSON of a DsTarget holding only the name and version, or "" when no info is set.
         */
        private String getDownloadTarget() {
            String downloadTarget = "";
            if (mVinLibInfo != null) {
                DsTarget resTarget = new DsTarget();
                resTarget.setName(mVinLibInfo.getName());
                resTarget.setVersion(mVinLibInfo.getVersion());
                downloadTarget = GsonUtils.toJsonStr(resTarget);
            }

            return downloadTarget;
        }

        public VinVehicleDownloadTask build() {
            String url = getUrl();
            VinVehicleDownloadTask task;
            // A saved entry keeps its stored folder, file name, unzip path and target even if the
            // new info differs; only the listener and info are taken from this builder.
            Progress progress = OkHttpDownloadDB.getInstance().get(url);
            if (progress != null) {
                // Waiting, loading, network-error and paused entries are reset to NONE so the task
                // can start again; any other stored status is kept.
                if (progress.status == Progress.WAITING
                    || progress.status == Progress.LOADING
                    || progress.status == Progress.NET_ERROR
                    || progress.status == Progress.PAUSE) {
                    progress.status = Progress.NONE;
                }
                task = new VinVehicleDownloadTask(progress, getProgressListener());
                task.setVinLibInfo(getVinLibInfo());
                task.setUrl(progress.url);
            } else {
                progress = new Progress();
                progress.tag = url;
                progress.url = url;
                progress.status = Progress.NONE;
                // -1 marks the total size as not yet known.
                progress.totalSize = -1;
                progress.folder = getDownLoadDir();
                progress.fileName = getFileName();
                progress.unzipPath = getUnzipPath();
                progress.downloadTarget = getDownloadTarget();
                task = new VinVehicleDownloadTask(progress, getProgressListener());
                task.setVinLibInfo(getVinLibInfo());
                task.setUrl(progress.url);
            }
            return task;
        }

        public String getDownLoadDir() {
            return StoragePaths.customerDir + "VCI_DOWNLOAD" + File.separator + "EXTEND" + File.separator;
        }

        public String getFileName() {
            return mVinLibInfo != null ? mVinLibInfo.getName() : "";
        }

        public ProgressListener getProgressListener() {
            return mProgressListener;
        }

        public String getUnzipPath() {
            if (mVinLibInfo != null && (mVinLibInfo.getName() != null && mVinLibInfo.getVersion() != null)) {
                // Example: name "A" with version "2" gives customerDir + "VCI_UNZIP/EXTEND/A/".
                // The version must be non-null even though it is not part of the path.
                return StoragePaths.customerDir + "VCI_UNZIP" + File.separator + "EXTEND" + File.separator + mVinLibInfo.getName() + File.separator;
            }
            return StoragePaths.customerDir + "VCI_UNZIP" + File.separator;
        }

        public String getUrl() {
            return mVinLibInfo != null ? mVinLibInfo.getUrl() : "";
        }

        public VinLibInfo getVinLibInfo() {
            return mVinLibInfo;
        }

        public Builder setProgressListener(ProgressListener progressListener) {
            mProgressListener = progressListener;
            return this;
        }

        public Builder setVinLibInfo(VinLibInfo dsVersion) {
            mVinLibInfo = dsVersion;
            return this;
        }
    }
}
