/*
 * Wraps one DownloadTask built in the constructor with save path, file name, unzip path and
 * listener.
 */
package com.jallalor.mds.sdk.download.task;

import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;

/**
 * Downloads one program archive (zipName from downloadUrl into zipStoragePath) and unzips it into
 * targetPath, reporting each Progress to the listener.
 */
public class ProgramDownloadTask {
    private final DownloadTask task;

    public ProgramDownloadTask(String zipName, String zipStoragePath, String targetPath, String downloadUrl,
                               ProgressListener listener) {
        task = new DownloadTask.Builder()
                .setUrl(downloadUrl)
                .setSavePath(zipStoragePath)
                .setFileName(zipName)
                .setUnzipPath(targetPath)
                .setProgressListener(listener)
                .build();
        // Registered under the URL at construction, so a lookup by URL finds the task even before
        // start; another instance for the same URL registers again under that key.
        OkHttpDownloadManager.getInstance().addDownloadTask(downloadUrl, task);
    }

    public void start() {
        task.start();
    }

    /**
     * Same as start.
     */
    public void startDownload() {
        start();
    }

    /** Stops the download and drops what was fetched. */
    public void cancel() {
        task.remove(true);
    }
}
