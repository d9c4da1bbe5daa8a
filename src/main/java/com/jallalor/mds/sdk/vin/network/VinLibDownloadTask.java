/*
 * Runs the download of one VIN library package. Builder.build reuses or creates the Progress
 * record stored under the package URL, and the inherited DownloadTask fetches the file through
 * doRequest. unzipFile then checks, decrypts, unpacks and installs the package. The route info
 * given to the Builder is shared with the task and supplies the expected MD5, the parts of the key
 * and the version. Every outcome is reported through postOnFinish or postOnError, and the working
 * files are removed afterwards in every case.
 */
package com.jallalor.mds.sdk.vin.network;

import com.jallalor.mds.sdk.config.StoragePaths;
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
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;

import security.crypto.codec.util.CryptoUtils;
import security.crypto.codec.util.SaltUtils;

import okhttp3.Response;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the VIN library package of a RouteVersionInfo, checks its MD5, decrypts and unpacks it
 * (as VciPathDownLoadTask does) and hands it to VciDBManager.updateVinLibDB.
 */
public class VinLibDownloadTask extends DownloadTask {
    /**
     * Copied from the Progress record in build, so it always matches the key that record is stored
     * under.
     */
    private String url;
    /**
     * Set only by Builder.build; unzipFile reads it without a null check, so tasks must be created
     * through the Builder.
     */
    private RouteVersionInfo mRouteInfo;

    public VinLibDownloadTask(Progress progress, ProgressListener progressListener) {
        super(progress, progressListener);
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected Response doRequest(DownloadRequest downloadRequest, long j) throws IOException {
        return downloadRequest.execute(VinService.getInstance().getOkHttpClient(), j);
    }

    @Override
    public void unzipFile(Progress progress, File file) {
        postUnzippingFile(progress);
        File zipFile = file;
        // Backslashes in the stored path are turned into the platform separator before the path is
        // used.
        String unzipPath = progress.unzipPath.replaceAll("\\\\", File.separator);
        String version = mRouteInfo.getVersion();
        // The hash is taken from the file as downloaded, before decryption; a null on either side
        // counts as a mismatch and leads to the else branch.
        String md5 = MD5Utils.getMd5Hex(file);
        if (mRouteInfo.getMd5() != null && md5 != null && mRouteInfo.getMd5().equalsIgnoreCase(md5)) {
            try {
                String salt = SaltUtils.buildSalt(version, false);
                // The key text combines country, brand and version, and the salt is derived from
                // the version, so decryption depends on all three route values.
                byte[] data = CryptoUtils.decrypt(FileUtils2.readBytes(file), String.format("RES_PASSWORD_PLACEHOLDER^%s%s@%s", mRouteInfo.getCountry(), mRouteInfo.getBrand(), version), String.format("RES_SALT_PLACEHOLDER^%s", salt), "IV_PLACEHOLDER16", 20202);
                String outPath = file.getParent() + File.separator + "ZIP_PATH" + File.separator;
                // The encrypted download is deleted first, then the decrypted bytes are written
                // under ZIP_PATH next to it with the same name. zipFile then points at this new
                // copy so the final cleanup removes it.
                FileUtils2.deleteFile(file);
                FileUtils2.writeBytes(data, outPath, file.getName());
                zipFile = new File(outPath, file.getName());
                unzipFile(zipFile, unzipPath);
                // The database update reads from unzipPath, so it has to finish before the cleanup
                // below deletes that folder.
                if (VciDBManager.updateVinLibDB(mRouteInfo, unzipPath)) {
                    postOnFinish(progress, zipFile);
                } else {
                    postOnError(progress, new JbtOkHttpException("文件更新失败"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                postOnError(progress, e);
            }
        } else {
            postOnError(progress, new JbtOkHttpException(file + "文件校验失败!"));
        }
        // Runs on every path; after a hash mismatch zipFile is still the downloaded file, so a
        // download that fails the check is removed as well.
        FileUtils.deleteFile(zipFile);
        FileUtils.deleteFile(unzipPath);
    }

    public static class Builder {
        private RouteVersionInfo mRouteInfo;
        private ProgressListener mProgressListener;

        public Builder setRouteInfo(RouteVersionInfo routeInfo) {
            mRouteInfo = routeInfo;
            return this;
        }

        public Builder setProgressListener(ProgressListener progressListener) {
            mProgressListener = progressListener;
            return this;
        }

        private String getDownLoadDir() {
            return StoragePaths.customerDir + "VCI_DOWNLOAD" + File.separator;
        }

        /**
         * setRouteInfo must be called first. The route URL is the lookup key in OkHttpDownloadDB,
         * so building twice for the same URL picks up the same stored record.
         */
        public VinLibDownloadTask build() {
            String url = mRouteInfo.getUrl();
            Progress progress = OkHttpDownloadDB.getInstance().get(url);
            if (progress == null) {
                progress = new Progress();
                progress.tag = url;
                progress.url = url;
                progress.status = Progress.NONE;
                // totalSize starts at -1 until a response reports the real size.
                progress.totalSize = -1;
                progress.folder = getDownLoadDir();
                // getName keeps only the last path part; for example, the name CN/VW with version
                // 2.1 gives VW_2.1.zip.
                progress.fileName = new File(String.format("%s_%s.zip", mRouteInfo.getName(), mRouteInfo.getVersion())).getName();
                progress.unzipPath = StoragePaths.customerDir + "VCI_UNZIP" + File.separator + "VIN_LIB" + File.separator;
                DsTarget target = new DsTarget();
                target.setName(mRouteInfo.getName());
                target.setVersion(mRouteInfo.getVersion());
                // The name and version are also stored on the record as DsTarget JSON.
                progress.downloadTarget = GsonUtils.toJsonStr(target);
                progress.country = mRouteInfo.getCountry();
                progress.brand = mRouteInfo.getBrand();
                progress.fileVersion = mRouteInfo.getVersion();
            } else if (progress.status == Progress.WAITING || progress.status == Progress.LOADING || progress.status == Progress.NET_ERROR || progress.status == Progress.PAUSE) {
                // An unfinished record starts again
                progress.status = Progress.NONE;
            }
            // Records in any other state, for example finished or failed ones, keep their stored
            // status.
            VinLibDownloadTask task = new VinLibDownloadTask(progress, mProgressListener);
            task.mRouteInfo = mRouteInfo;
            task.url = progress.url;
            return task;
        }
    }
}
