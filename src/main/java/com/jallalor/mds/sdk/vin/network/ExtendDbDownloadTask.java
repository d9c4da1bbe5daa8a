/*
 * Downloads an extension data package that the server may split into numbered blocks, then checks
 * it, unpacks it and applies it to the increment database. Builder makes a block-specific URL and
 * Progress, reusing a stored record when one exists, and hands itself to the task it builds. When
 * a transfer ends, handlerDownloadFinish reads the Data-status header to wait and retry, rerun, or
 * carry on. onSubDownload then uses Data-blocks either to move the shared Builder to the next
 * block and rerun this same task, or to merge all block files into one archive. unzipFile checks
 * that archive against Content-MD5, unpacks it, updates the database and removes the working
 * files.
 */
package com.jallalor.mds.sdk.vin.network;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadRequest;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.exception.JbtOkHttpException;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.FileUtils;
import com.jallalor.mds.sdk.vin.MD5Utils;
import com.jallalor.mds.sdk.vin.VciDBManager;

import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the Builder that made it, and onSubDownload changes that Builder's block and Progress, so
 * the task and the Builder stay paired for a multi-block download.
 */
@Deprecated
public class ExtendDbDownloadTask extends DownloadTask {
    // 各数据块合并后的文件名
    public static final String EXTEND_ZIP_MERGE_NAME = "extend.zip";


    private ExtendDbDownloadTask.Builder mBuilder;
    private int block;
    private String url;

    public ExtendDbDownloadTask(Progress progress, ProgressListener progressListener) {
        super(progress, progressListener);
    }

    /**
     * With no response, no Data-blocks header or no Builder, the file is treated as a single
     * download and finished as it is.
     */
    private void onSubDownload(Progress progress, File cacheFile) {
        if (getResponse() != null) {
            String blocks = getResponse().header("Data-blocks");//数据块总数
            Builder builder = getBuilder();
            if (blocks != null && builder != null) {
                // A Data-blocks value that is not a number throws NumberFormatException here.
                int dataBlocks = Integer.valueOf(blocks);

                // Example: with Data-blocks "3" and block 1, the stored record for the block=1 URL
                // is deleted, task and Builder both move to block 2, and this task reruns against
                // the block=2 URL; at block 3 the else branch merges the files.
                if (builder.getBlock() < dataBlocks) { //下载后续数据块
                    // getUrl still gives the current block's URL here, because the block is only
                    // raised afterwards.
                    OkHttpDownloadDB.getInstance().delete(builder.getUrl());//删除原有下载数据
                    Integer nextBlock = builder.getBlock() + 1;//递增块号
                    setBlock(nextBlock);
                    builder.setBlock(nextBlock);
                    // The returned task is ignored; build is called for its side effect of loading
                    // or creating the Progress for the new block URL, which initDownloadTask then
                    // uses.
                    builder.build();
                    super.initDownloadTask(builder.getProgress(), builder.getProgressListener());
                    super.run();

                } else {
                    String downLoadDir = builder.getDownLoadDir();
                    List<File> fileList = new ArrayList<>();
                    // Block files are expected as 1.zip through N.zip in the download directory
                    // and are merged in that order.
                    for (int i = 1; i <= dataBlocks; i++) {
                        File file = new File(downLoadDir, builder.getFileName(i));
                        fileList.add(file);
                    }
                    File mergeFile = new File(downLoadDir, EXTEND_ZIP_MERGE_NAME);
                    FileUtils.mergeBlockFile(fileList, mergeFile);
                    // The merged archive, not the last block, goes on to the parent's finish
                    // handling.
                    super.handlerDownloadFinish(progress, mergeFile);//完成所有下载任务，准备解压

                }
            } else {
                super.handlerDownloadFinish(progress, cacheFile);
            }
        } else {
            super.handlerDownloadFinish(progress, cacheFile);
        }
    }

    @Override
    protected Response doRequest(DownloadRequest downloadRequest, long start) throws IOException {
        return downloadRequest.execute(VinService.getInstance().getOkHttpClient(), start);
    }

    public int getBlock() {
        return block;
    }

    public ExtendDbDownloadTask.Builder getBuilder() {
        return mBuilder;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void handlerDownloadFinish(Progress progress, File cacheFile) {//下载完成后
        String dateStatus = null;
        if (getResponse() != null) {
            dateStatus = getResponse().header("Data-status");
        }

        if (progress != null && dateStatus != null && dateStatus.equals("preparing")) {//数据准备中，3秒后重新请求
            System.out.println("###dateStatus " + " preparing:");
            progress.setExtendDownloadStatus("preparing");
            // Each retry creates a new Timer, and its thread calls the parent's run directly,
            // skipping this class's run override.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ExtendDbDownloadTask.super.run();
                }
            }, 3 * 1000);
        } else if (progress != null && dateStatus != null && dateStatus.equals("nodata")) {//无数据
            System.out.println("###dateStatus " + " nodata:");
            progress.setExtendDownloadStatus("nodata");
            // Calls getBuilder with no null check, so a task created outside Builder.build needs
            // setBuilder before it can meet a nodata reply.
            super.initDownloadTask(getBuilder().getProgress(), getBuilder().getProgressListener());
            FileUtils.deleteFile(cacheFile);
            super.run();
            // Finish is posted after super.run returns, with the cache file that was just deleted
            // as the argument.
            postOnFinish(progress, cacheFile);

        } else if (progress != null && dateStatus != null && dateStatus.equals("ready")) {//数据已就绪
            System.out.println("###dateStatus " + " ready:");
            progress.setExtendDownloadStatus("ready");
            onSubDownload(progress, cacheFile);

        } else {
            onSubDownload(progress, cacheFile);
        }
    }

    @Override
    public void run() {
        System.out.println("###IncrementDbDownloadTask run:");
        super.run();
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setBuilder(ExtendDbDownloadTask.Builder builder) {
        this.mBuilder = builder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void unzipFile(Progress progress, File cacheFile) {//文件解压
        postUnzippingFile(progress);//提示正在更新VCI文件
        // The regex "\\\\" matches a single backslash, so a stored path like a\b becomes a/b where
        // the separator is '/'.
        String unzipPath = progress.unzipPath.replaceAll("\\\\", File.separator);
        // With no response there is no Content-MD5 to check, so the method fails early and leaves
        // the cache and unzip directories in place.
        if (getResponse() == null) {
            System.out.println("###VciDBManager.getResponse():" + getResponse());
            postOnError(progress, new JbtOkHttpException("文件更新失败"));
            return;
        }
        String header_md5 = getResponse().header("Content-MD5");//获取下载文件的md5
        String file_md5 = MD5Utils.getMd5Hex(cacheFile);//计算本地文件的md5

        System.out.println("###unzipFile:"+cacheFile.getPath() +" unzip:"+unzipPath +" md5:"+file_md5 + " "+ header_md5);
        // A null digest on either side or a mismatch fails verification; the comparison ignores
        // case, so upper- and lower-case hex digests match.
        if (header_md5 == null || file_md5 == null || !header_md5.equalsIgnoreCase(file_md5)) {
            postOnError(progress, new JbtOkHttpException("文件校验失败!"));
        } else {
            try {
                unzipFile(cacheFile, unzipPath);
                boolean isSuccess = VciDBManager.updateIncrementDB(unzipPath);//更新增量数据库
                System.out.println("###VciDBManager.updateVciDB:"+isSuccess);
                if (!isSuccess)
                    postOnError(progress, new JbtOkHttpException("文件更新失败"));
                else {
                    // The stored increment version is the current time in milliseconds, not a
                    // value taken from the server.
                    VciDBManager.saveOrUpdateIncrementVersion(String.valueOf(System.currentTimeMillis()));
                    postOnFinish(progress, cacheFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postOnError(progress, e);
            }
        }

        // Cleanup runs after success and after every failure except the missing-response return,
        // and it removes the whole download directory and the unzip directory, not only the file.
        FileUtils.deleteFile(cacheFile);//删除下载缓存文件
        FileUtils.deleteFile(cacheFile.getParent());//删除下载目录
        FileUtils.deleteFile(unzipPath);//删除解压文件
        System.out.println("###VciDBManager.delete cache:"+progress.tag);
    }

    /**
     * Mutable and shared with the task it builds: onSubDownload changes its block and calls build
     * again, so its block and Progress always describe the block being fetched.
     */
    public static class Builder {
        private int block;
        private Progress mProgress;
        private ProgressListener mProgressListener;

        private String version;


        public ExtendDbDownloadTask build() {
            String url = getUrl();
            Progress progress = OkHttpDownloadDB.getInstance().get(url);
            mProgress = progress;
            ExtendDbDownloadTask downloadTask;
            if (progress != null) {
                // A record left waiting, loading, in network error or paused is reset to NONE, so
                // the new task does not begin in an in-progress or paused state; any other status
                // is kept.
                if (progress.status == Progress.WAITING
                        || progress.status == Progress.LOADING
                        || progress.status == Progress.NET_ERROR
                        || progress.status == Progress.PAUSE) {

                    progress.status = Progress.NONE;

                }
                downloadTask = new ExtendDbDownloadTask(progress, getProgressListener());
                downloadTask.setBlock(getBlock());
                downloadTask.setUrl(mProgress.url);
                downloadTask.setBuilder(getBuilder());

            } else {
                // With no stored record, a new Progress is keyed by the block URL, has an unknown
                // size (-1) and uses the block's own file name, e.g. 2.zip for block 2.
                mProgress = new Progress();
                mProgress.tag = url;
                mProgress.url = url;
                mProgress.status = Progress.NONE;
                mProgress.totalSize = -1;
                mProgress.folder = getDownLoadDir();
                mProgress.fileName = getFileName(getBlock());
                mProgress.unzipPath = getUnzipPath();
                downloadTask = new ExtendDbDownloadTask(mProgress, getProgressListener());
                downloadTask.setBlock(getBlock());
                downloadTask.setUrl(mProgress.url);
                downloadTask.setBuilder(getBuilder());
            }
            return downloadTask;
        }

        public int getBlock() {
            return block;
        }


        public String getDownLoadDir() {
            return StoragePaths.customerDir+ "VCI_DOWNLOAD"+ File.separator+"Extend"+File.separator;
        }

        public String getFileName(int block) {
            return block + ".zip";
        }

        public Progress getProgress() {
            return mProgress;
        }

        public ProgressListener getProgressListener() {
            return mProgressListener;
        }


        public String getUnzipPath() {
            return StoragePaths.customerDir+ "VCI_UNZIP"+ File.separator+"Extend"+File.separator;
        }

        public String getUrl() {
            // Example: block 2 gives the platform URL followed by
            // ?method=ds.resource.extend.update&block=2, so each block has its own URL and its own
            // stored record.
            String url = String.format("%s?method=%s&block=%s", AppConfig.dsPlatformUrl
                    , "ds.resource.extend.update"
                    , getBlock());//块下载
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setBlock(int block) {
            this.block = block;
        }

        public Builder setProgressListener(ProgressListener progressListener) {
            mProgressListener = progressListener;
            return this;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Returns this Builder so that the built task can keep a reference to it.
         */
        public Builder getBuilder() {
            return this;
        }
    }
}
