/*
 * Downloads an encrypted VCI resource package for one country, brand and version, then verifies,
 * decrypts, unpacks and registers it. The nested Builder turns a RouteVersionInfo into a Progress
 * record, or reuses the record stored in OkHttpDownloadDB under the same URL, and creates the task
 * with the route info attached. DownloadTask drives the transfer, and doRequest sends it through
 * the OkHttpClient held by VinService. The unzipFile override, given the downloaded file, checks
 * the MD5 from the route info, decrypts into a ZIP_PATH subfolder, unpacks, hands the folder to
 * VciDBManager and deletes the files afterwards.
 */
package com.jallalor.mds.sdk.vin.network;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadRequest;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.exception.JbtOkHttpException;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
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

public class VciPathDownLoadTask extends DownloadTask {
    private String url;
    /**
     * Supplies the version, country, brand and expected MD5 read in unzipFile; it must be set
     * before unzipFile runs, because it is dereferenced there without a null check.
     */
    private RouteVersionInfo mRouteInfo;

    public String getUrl() {
        return this.url;
    }

    public void setRouteInfo(RouteVersionInfo routeInfo) {
        this.mRouteInfo = routeInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public VciPathDownLoadTask(Progress progress, ProgressListener progressListener) {
        super(progress, progressListener);
    }

    @Override
    protected Response doRequest(DownloadRequest downloadRequest, long j) throws IOException {
        // Passes j through unchanged but uses the shared client from VinService, so downloads
        // follow that client's configuration.
        return downloadRequest.execute(VinService.getInstance().getOkHttpClient(), j);
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    public void unzipFile(com.jallalor.mds.sdk.okhttp.model.Progress progress, File file) {
        // The unzipping stage is announced before any check, so listeners see it even when the
        // method ends in an error.
        postUnzippingFile(progress);
        File zipFile = file;
        // The regex \\\\ matches one literal backslash, so a path such as VCI_UNZIP\CN_X\ becomes
        // VCI_UNZIP/CN_X/ where the separator is a slash.
        String replaceAll = progress.unzipPath.toString().replaceAll("\\\\", File.separator);
        // Returning here skips the cleanup at the end of the method, so the downloaded file stays
        // on disk.
        if (getResponse() == null) {
            System.out.println("###VciDBManager.getResponse():" + getResponse());
            postOnError(progress, new JbtOkHttpException("文件更新失败"));
            return;
        }

        String version = mRouteInfo.getVersion();
        String country = mRouteInfo.getCountry();
        String brand = mRouteInfo.getBrand();
        String fileMd5 = mRouteInfo.getMd5();
        String zipMd5 = MD5Utils.getMd5Hex(zipFile);
        // The salt depends only on version, while the password string below combines country,
        // brand and version, so the key material changes whenever any of the three changes.
        String salt = SaltUtils.buildSalt(version, false);

        // Decryption runs only when both hashes exist and match ignoring case; a null MD5 on
        // either side takes the verification-failure branch.
        if (fileMd5 != null && zipMd5 != null && fileMd5.equalsIgnoreCase(zipMd5)) {
            try {
                // 先解密下载的资源包，再解压到目标目录
                byte[] data = CryptoUtils.decrypt(FileUtils2.readBytes(file), String.format("RES_PASSWORD_PLACEHOLDER^%s%s@%s", country, brand, version), String.format("RES_SALT_PLACEHOLDER^%s", salt), "IV_PLACEHOLDER16", 20202);
                // The decrypted bytes are written to a ZIP_PATH folder beside the download, under
                // the same file name; the encrypted original is deleted first, so a failure after
                // that deletion leaves neither copy.
                String outPath = file.getParent() + File.separator + "ZIP_PATH" + File.separator;
                String fileName = file.getName();
                FileUtils2.deleteFile(file);
                FileUtils2.writeBytes(data, outPath, fileName);
                // Reassigning zipFile makes the final cleanup remove the decrypted copy; on any
                // earlier failure, zipFile still points at the download.
                zipFile = new File(outPath, fileName);
                unzipFile(zipFile, replaceAll);
                // The database update reads the unpacked folder, so it has to finish before that
                // folder is deleted at the end of this method; a false result is posted as an
                // error even though unpacking succeeded.
                boolean isUpdate = VciDBManager.updateVciDb(mRouteInfo, replaceAll);
                System.out.println("###VciDBManager.updateVciDB:" + isUpdate);

                if (!isUpdate) {
                    postOnError(progress, new JbtOkHttpException("文件更新失败"));
                } else {
                    // The listener receives the decrypted zip File, which is deleted a few lines
                    // later, so the File it is handed may no longer exist when it is used.
                    postOnFinish(progress, zipFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postOnError(progress, e);
            }
        } else {
            postOnError(progress, new JbtOkHttpException(file.toString() + "文件校验失败!"));
        }

        // This cleanup runs after success, a checksum mismatch or a caught exception, removing
        // both the package file and the unpacked directory.
        FileUtils.deleteFile(zipFile);
        FileUtils.deleteFile(replaceAll);
        System.out.println("###VciDBManager.delete cache:" + progress.tag);
    }

    /**
     * Every derived value is recomputed from mRouteInfo on each getter call and falls back to an
     * empty string when mRouteInfo is null.
     */
    public static class Builder {
        private RouteVersionInfo mRouteInfo;
        private ProgressListener mProgressListener;

        public Builder setRouteInfo(RouteVersionInfo routeInfo) {
            this.mRouteInfo = routeInfo;
            return this;
        }

        public Builder setProgressListener(ProgressListener progressListener) {
            this.mProgressListener = progressListener;
            return this;
        }

        public String getUrl() {
            if (mRouteInfo != null)
                return mRouteInfo.getUrl();

            return "";
        }

        public String getVersion() {
            if (mRouteInfo != null)
                return mRouteInfo.getVersion();

            return "";
        }

        public String getFileName() {
            if (mRouteInfo != null) {
                // For example, country CN, brand X and version 1.2 give CN_X_1.2.zip.
                String name = String.format("%s_%s_%s.zip", mRouteInfo.getCountry(), mRouteInfo.getBrand(), mRouteInfo.getVersion());
                requireInside(getDownLoadDir(), getDownLoadDir() + name);
                return name;
            }

            return "";
        }

        /**
         * Both paths are resolved canonically, so .. segments and links are followed, and the
         * target must sit strictly below baseDir. The base itself, a sibling such as
         * VCI_DOWNLOAD2, or a name that climbs out with ../ fails with IllegalArgumentException,
         * which propagates out of build.
         */
        private static void requireInside(String baseDir, String path) {
            try {
                String base = new File(baseDir).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                if (!target.startsWith(base + File.separator)) {
                    throw new IllegalArgumentException("Path outside of " + baseDir + ": " + path);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("Invalid path: " + path, e);
            }
        }

        /**
         * 多国家和多品牌，解压到单独的文件夹
         */
        public String getUnzipPath() {

            // A separate folder per country and brand is used only when both are non-null;
            // otherwise every package shares the VCI_UNZIP root and the path check is skipped.
            if (mRouteInfo != null && mRouteInfo.getCountry() != null && mRouteInfo.getBrand() != null) {
                String path = StoragePaths.customerDir + "VCI_UNZIP" + File.separator + mRouteInfo.getCountry() + "_" + mRouteInfo.getBrand() + File.separator;
                requireInside(StoragePaths.customerDir + "VCI_UNZIP", path);
                return path;
            }

            return StoragePaths.customerDir + "VCI_UNZIP" + File.separator;
        }

        public String getDownloadTarget() {
            if (mRouteInfo != null) {
                DsTarget target = new DsTarget();
                target.setCountry(mRouteInfo.getCountry());
                target.setBrand(mRouteInfo.getBrand());
                target.setVersion(mRouteInfo.getVersion());
                return GsonUtils.toJsonStr(target);
            }

            return "";
        }

        public String getDownLoadDir() {
            return StoragePaths.customerDir + "VCI_DOWNLOAD" + File.separator;
        }

        public RouteVersionInfo getRouteInfo() {
            return this.mRouteInfo;
        }

        public ProgressListener getProgressListener() {
            return this.mProgressListener;
        }

        /**
         * The stored record is looked up by URL, so route infos that share a URL share one
         * Progress; when no record exists, mRouteInfo must be set, because its country and brand
         * are read directly.
         */
        public VciPathDownLoadTask build() {
            String url = getUrl();
            Progress transitdownLoad = OkHttpDownloadDB.getInstance().get(url);
            if (transitdownLoad == null) {
                Progress progress = new Progress();
                // tag and url both hold the route URL used for the lookup above; a fresh record
                // starts with status NONE and totalSize -1.
                progress.tag = url;
                progress.url = url;
                progress.status = Progress.NONE;
                progress.totalSize = -1;
                progress.folder =  getDownLoadDir();
                progress.fileName = getFileName();
                progress.unzipPath = getUnzipPath();
                progress.downloadTarget = getDownloadTarget();
                progress.country = mRouteInfo.getCountry();
                progress.brand = mRouteInfo.getBrand();
                progress.fileVersion = getVersion();
                VciPathDownLoadTask vciTask = new VciPathDownLoadTask(progress, getProgressListener());
                vciTask.setRouteInfo(getRouteInfo());
                vciTask.setUrl(progress.url);

                return vciTask;
            } else {

                // Statuses for an unfinished or interrupted transfer are reset to NONE so the new
                // task starts it again; any other status, and the stored folder, file name and
                // unzip path, are kept as recorded rather than recomputed from the current route
                // info.
                if (transitdownLoad.status == Progress.WAITING ||
                        transitdownLoad.status == Progress.LOADING ||
                        transitdownLoad.status == Progress.NET_ERROR ||
                        transitdownLoad.status == Progress.PAUSE) {
                    // 未完成的记录重新置为初始状态
                    transitdownLoad.status = Progress.NONE;
                }

                VciPathDownLoadTask vciTask = new VciPathDownLoadTask(transitdownLoad, getProgressListener());
                vciTask.setRouteInfo(getRouteInfo());
                vciTask.setUrl(transitdownLoad.url);

                return vciTask;
            }
        }
    }
}
