/*
 * Downloads one encrypted extension package described by a DiagnosePathInfo, then verifies it,
 * decrypts it, unpacks it and applies it to the extension database. The Builder derives the URL,
 * file name, folders and target JSON from the path info and reuses a stored Progress for that URL
 * when one exists. It is the only way to create a task, because the constructor is private.
 * unzipFile checks the file's MD5 against the path info and decrypts the file with keys built from
 * country, brand and version. It then writes the plain archive next to the original, unpacks it,
 * passes the folder to VciDBManager and deletes the working files.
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
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.DsTarget;

import security.crypto.codec.util.CryptoUtils;
import security.crypto.codec.util.SaltUtils;

import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public class ExtendDownloadTask extends DownloadTask {
    /**
     * Must be set before run, which dereferences it; Builder.build always sets it.
     */
    private DiagnosePathInfo mPathInfo;


    private String url;



    @Override
    protected Response doRequest(DownloadRequest downloadRequest, long start) throws IOException {
        return downloadRequest.execute(VinService.getInstance().getOkHttpClient(), start);
    }


    public String getUrl() {
        return url;
    }

    @Override
    public void run() {
        System.out.println("###ExtendDownloadTask run:"+mPathInfo.getBrand()+ " "+mPathInfo.getVersion());
        super.run();
    }

    public void setPathInfo(DiagnosePathInfo pathInfo) {
        mPathInfo = pathInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void unzipFile(Progress progress, File cacheFile) {//文件解压
        postUnzippingFile(progress);//提示正在更新VCI文件
        // Single backslashes in the stored unzip path become the platform separator.
        String unzipPath = progress.unzipPath.toString().replaceAll("\\\\", File.separator);
        // The response is only checked for presence; the expected digest comes from the path info,
        // not from a header.
        if (getResponse() == null) {
            System.out.println("###VciDBManager.getResponse():" + getResponse());
            postOnError(progress, new JbtOkHttpException("文件更新失败"));
            return;
        }

        String header_md5 = mPathInfo.getMd5();//获取下载文件的md5
        String file_md5 = MD5Utils.getMd5Hex(cacheFile);//计算本地文件的md5
        String decodeVersion = SaltUtils.decode(mPathInfo.getVersion(), false);

        // A null digest on either side or a case-insensitive mismatch reports an error that names
        // the file, and the encrypted download is then deleted below.
        if (header_md5 == null || file_md5 == null || !header_md5.equalsIgnoreCase(file_md5)) {
            postOnError(progress, new JbtOkHttpException(cacheFile.toString()+"文件校验失败!"));
        } else {
            // The source key is built from country, brand and the raw version, and the salt from
            // the version after SaltUtils.decode.
            String sourceKey = String.format("YOUR_KEY_PREFIX^%s%s@%s", mPathInfo.getCountry()
                    ,mPathInfo.getBrand(),mPathInfo.getVersion());
            String saltKey = String.format("YOUR_SALT_PREFIX^%s",decodeVersion);
            // 出错时删除原下载文件，否则删除解密后的文件
            File file = cacheFile;
            try {
                byte[] encodeFileByte = CryptoUtils.decrypt(FileUtils2.readBytes(cacheFile),
                        sourceKey, saltKey,  "YOUR_CIPHER_SECRET", 20202);
                // Example: a cache file /d/EXTEND/x.zip is decrypted to /d/EXTEND/ZIP_PATH/x.zip
                // under the same name.
                String encodePath = file.getParent()+File.separator+"ZIP_PATH"+File.separator;
                String fileName = file.getName();
                // The encrypted original is deleted before the decrypted copy is written, so a
                // failure after this point leaves nothing of the original.
                FileUtils2.deleteFile(file);
                FileUtils2.writeBytes(encodeFileByte, encodePath,fileName);
                file = new File(encodePath, fileName);
                unzipFile(file, unzipPath);
                boolean isSuccess = VciDBManager.updateExtendDb(mPathInfo,unzipPath);//更新扩展数据库
                if (!isSuccess)
                    postOnError(progress, new JbtOkHttpException("文件更新失败"));
                else {
                    postOnFinish(progress, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postOnError(progress, e);
            }
            // From here cacheFile names whichever file the try reached: the decrypted copy if it
            // was written, otherwise the original.
            cacheFile = file;
        }


        // The unzip directory is removed after both a successful and a failed update.
        FileUtils.deleteFile(cacheFile);//删除缓存文件
        FileUtils.deleteFile(unzipPath);//删除解压文件
        System.out.println("###VciDBManager.delete cache:"+progress.tag);
    }

    /**
     * Private, so tasks come only from Builder, which always attaches the path info.
     */
    private ExtendDownloadTask(Progress progress, ProgressListener progressListener) {
        super(progress, progressListener);
    }



    public static class Builder {
        private ProgressListener mProgressListener;

        private DiagnosePathInfo mPathInfo;


        public ExtendDownloadTask build() {

            String url = getUrl();

            // The path-info URL is the record key, so a package already in the download database
            // reuses its stored Progress, with in-progress or paused states reset to NONE.
            Progress progress = OkHttpDownloadDB.getInstance().get(url);
            ExtendDownloadTask downloadTask = null;
            if (progress != null) {
                if (progress.status == Progress.WAITING
                        || progress.status == Progress.LOADING
                        || progress.status == Progress.NET_ERROR
                        || progress.status == Progress.PAUSE) {

                    progress.status = Progress.NONE;

                }
                downloadTask = new ExtendDownloadTask(progress, getProgressListener());
                downloadTask.setPathInfo(getPathInfo());
                downloadTask.setUrl(progress.url);
            } else {
                // New records also carry country, brand and the target JSON; these read mPathInfo
                // directly, so a null path info fails here.
                progress = new Progress();
                progress.tag = url;
                progress.url = url;
                progress.status = Progress.NONE;
                progress.totalSize = -1;
                progress.folder = getDownLoadDir();
                progress.fileName = getFileName();
                progress.unzipPath = getUnzipPath();
                progress.downloadTarget = getDownloadTarget();
                progress.country = mPathInfo.getCountry();
                progress.brand = mPathInfo.getBrand();
                downloadTask = new ExtendDownloadTask(progress, getProgressListener());
                downloadTask.setPathInfo(getPathInfo());
                downloadTask.setUrl(progress.url);
            }
            return downloadTask;
        }

        public String getDownLoadDir() {
            return StoragePaths.customerDir + "VCI_DOWNLOAD" + File.separator + "EXTEND" + File.separator;
        }

        public String getDownloadTarget() {
            if (mPathInfo != null) {
                DsTarget dsTarget = new DsTarget();
                dsTarget.setCountry(mPathInfo.getCountry());
                dsTarget.setBrand(mPathInfo.getBrand());
                dsTarget.setVersion(mPathInfo.getVersion());
                return GsonUtils.toJsonStr(dsTarget);
            }
            return "";
        }

        public String getFileName() {
            // Example: country US, brand AB and version 3 give extend_US_AB_3.zip.
            if (mPathInfo!=null)
                return String.format("extend_%s_%s_%s.zip",mPathInfo.getCountry(),mPathInfo.getBrand(),mPathInfo.getVersion());
            return "";
        }

        public DiagnosePathInfo getPathInfo() {
            return mPathInfo;
        }

        public ProgressListener getProgressListener() {
            return mProgressListener;
        }


        public String getUnzipPath() {
            // If country or brand is missing, the path falls back to the shared VCI_UNZIP root.
            if (mPathInfo!=null&&mPathInfo.getCountry()!=null&&mPathInfo.getBrand()!=null)
                return StoragePaths.customerDir + "VCI_UNZIP" + File.separator + "EXTEND" + File.separator + mPathInfo.getCountry()+"_"+mPathInfo.getBrand()+File.separator;
            else
                return StoragePaths.customerDir + "VCI_UNZIP" +  File.separator;
        }

        public String getUrl() {
            if (mPathInfo!=null)
                return mPathInfo.getUrl();
            return "";
        }



        public Builder setPathInfo(DiagnosePathInfo pathInfo) {
            mPathInfo = pathInfo;
            return this;
        }

        public Builder setProgressListener(ProgressListener progressListener) {
            mProgressListener = progressListener;
            return this;
        }
    }
}
