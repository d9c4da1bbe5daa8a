/*
 * Starts and tracks firmware downloads through the shared OkHttpDownloadManager, using each item's
 * download URL as the task key so later calls find the same task. startDownload creates a task
 * only when none is registered, then attaches a FirmwareListener that saves a FirmwareInfo record
 * once the file is finished and forwards every progress. getDownloadProgress merges live task
 * state with stored download records into one Progress for a whole list. updateProgress routes a
 * single Progress back to its item by URL.
 */
package com.jallalor.mds.sdk.device.download;

import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.upgrade.command.FirmwareDao;
import com.jallalor.mds.sdk.upgrade.model.FirmwareInfo;

import java.io.File;
import java.util.List;

/**
 * Downloads VCI firmware files, one DownloadTask per item keyed by its URL, to each item's URLVer.
 * A finished file is recorded in the firmware database under vciDir/IMS_HJG, where the update
 * looks for it. Callers name the same calls differently; the aliases below are those names.
 */
public class DeviceDownloadHelper {

    public void startDownload(List<DeviceItem> items, ProgressListener listener) {
        for (DeviceItem item : items) {
            // An existing task for the URL is reused, so calling this twice does not create a
            // second download.
            DownloadTask task = OkHttpDownloadManager.getInstance().getDownloadTask(item.getDownloadurl());
            if (task == null) {
                // URLVer is the full local path: its folder becomes the save path and its last
                // part the file name.
                File file = new File(item.getURLVer());
                task = new DownloadTask.Builder()
                        .setUrl(item.getDownloadurl())
                        .setSavePath(file.getParent())
                        .setFileName(file.getName())
                        .build();
                OkHttpDownloadManager.getInstance().addDownloadTask(item.getDownloadurl(), task);
            }
            // Set on new and reused tasks alike, so the most recent caller's listener is the one
            // attached.
            task.setProgressListener(new FirmwareListener(item, listener));
            task.start();
        }
    }

    public void downloadDevices(List<DeviceItem> items, ProgressListener listener) {
        startDownload(items, listener);
    }

    /**
     * The items' downloads as one: sizes summed, finished (5) only when every file is, else the
     * status of the first unfinished one. Null when none of them was ever started. Running tasks
     * report to listener from now on.
     */
    public static Progress getDownloadProgress(List<DeviceItem> items, ProgressListener listener) {
        Progress total = new Progress();
        total.status = Progress.FINISH;
        boolean started = false;
        int unfinishedStatus = -1;
        for (DeviceItem item : items) {
            // A live task wins; otherwise the stored record of an earlier run is used, if one
            // exists.
            DownloadTask task = OkHttpDownloadManager.getInstance().getDownloadTask(item.getDownloadurl());
            Progress progress;
            if (task != null) {
                task.setProgressListener(new FirmwareListener(item, listener));
                progress = task.progress;
            } else {
                progress = OkHttpDownloadDB.getInstance().get(item.getDownloadurl());
            }
            // The total comes from the items' declared lengths and counts items that have no
            // progress at all.
            total.totalSize += item.getFileLength();
            if (progress == null) {
                // An item never started counts as NONE, but only when no earlier item was already
                // unfinished.
                if (unfinishedStatus == -1) {
                    unfinishedStatus = Progress.NONE;
                }
                continue;
            }
            started = true;
            total.currentSize += progress.currentSize;
            total.speed += progress.speed;
            // Only the first unfinished item's status, in list order, is kept.
            if (progress.status != Progress.FINISH && unfinishedStatus == -1) {
                unfinishedStatus = progress.status;
            }
        }
        if (!started) {
            return null;
        }
        if (unfinishedStatus != -1) {
            total.status = unfinishedStatus;
        }
        // Example: items of 100 and 300 bytes, the first finished at 100 and the second at 150,
        // give 250/400 = 0.625; a zero total gives 0.
        total.fraction = total.totalSize > 0 ? (float) total.currentSize / total.totalSize : 0;
        return total;
    }

    public static Progress findProgress(List<DeviceItem> items, ProgressListener listener) {
        return getDownloadProgress(items, listener);
    }

    public static Progress getRunningProgress(List<DeviceItem> items, ProgressListener listener) {
        return getDownloadProgress(items, listener);
    }

    /** Hands progress to the items it belongs to. */
    public static void updateProgress(Progress progress, List<DeviceItem> items) {
        for (DeviceItem item : items) {
            // Items with no URL are skipped; several items sharing a URL all receive the same
            // Progress.
            if (item.getDownloadurl() != null && item.getDownloadurl().equals(progress.tag)) {
                item.setProgress(progress);
            }
        }
    }

    /** Records a finished file as firmware, then passes every progress on. */
    private static class FirmwareListener implements ProgressListener {
        private final DeviceItem item;
        private final ProgressListener listener;

        FirmwareListener(DeviceItem item, ProgressListener listener) {
            this.item = item;
            this.listener = listener;
        }

        @Override
        public void onProgress(Progress progress) {
            if (progress.status == Progress.FINISH) {
                // For an SDK file the name is SDKBINVer and the base PCBVer; for any other type
                // the name is APPBINVer and the base SDKBINVer.
                boolean sdk = "SDK".equals(item.getBINType());
                FirmwareInfo firmware = new FirmwareInfo();
                firmware.setFileName(sdk ? item.getSDKBINVer() : item.getAPPBINVer());
                firmware.setBaseVersion(sdk ? item.getPCBVer() : item.getSDKBINVer());
                firmware.setFileType(item.getBINType());
                firmware.setFilePath(item.getURLVer());
                FirmwareDao.saveFirmware(firmware, StoragePaths.vciDir + "IMS_HJG");
            }
            // The record is saved before the caller hears of FINISH; with a null listener only the
            // saving happens.
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }
}
