/*
 * Keeps one process-wide registry of DownloadTask objects under tag strings, so code that starts a
 * download and code that shows or stops it reach the same task. Every method but getInstance locks
 * the manager.
 */
package com.jallalor.mds.sdk.okhttp.download;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The running and known download tasks, keyed by tag (usually the URL).
 */
public class OkHttpDownloadManager {
    private static OkHttpDownloadManager instance;
    /**
     * Keeps insertion order, so the list follows the order tags were first added; putting a tag
     * again replaces its task in place.
     */
    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();

    public static OkHttpDownloadManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpDownloadManager.class) {
                if (instance == null) {
                    instance = new OkHttpDownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addDownloadTask(String tag, DownloadTask task) {
        taskMap.put(tag, task);
    }

    public synchronized DownloadTask getDownloadTask(String tag) {
        return taskMap.get(tag);
    }

    public synchronized DownloadTask removeDownloadTask(String tag) {
        return taskMap.remove(tag);
    }

    public synchronized List<DownloadTask> getDownLoadTaskList() {
        // Returns a copy, so callers can iterate it without the lock while other threads add or
        // remove tasks.
        return new ArrayList<>(taskMap.values());
    }
}
