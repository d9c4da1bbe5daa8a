/*
 * Adds the RxHttp-specific parts of one download to the shared Progress record. It also supplies
 * two helpers that recompute a Progress's fraction from a byte count, one for the whole file and
 * one for a single block.
 */
package com.jallalor.mds.sdk.vin.http.entity;

import com.jallalor.mds.sdk.okhttp.model.Progress;

import io.reactivex.disposables.Disposable;

/**
 * One RxHttp download: its progress, the record it downloads (originInfo) and the subscription
 * that runs it.
 */
public class RxDownloadInfo<T> extends Progress {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the record and the subscription are left out when the Progress is serialized
     * and come back null after deserialization.
     */
    private transient T originInfo;

    private transient Disposable disposable;

    // Blocks completed so far when a file comes in blocks
    public int blockCompletedCount;

    public T getOriginInfo() {
        return originInfo;
    }

    public void setOriginInfo(T originInfo) {
        this.originInfo = originInfo;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Sets the downloaded size and the fraction of totalSize; returns the same progress. */
    public Progress changeProgress(Progress progress, long currentSize) {
        // Updates the progress passed in, not this one. For example, 512 of 2048 bytes gives 0.25,
        // and a total of 0 or -1 gives 0 instead of dividing by zero.
        progress.currentSize = currentSize;
        progress.fraction = progress.totalSize > 0 ? currentSize * 1.0f / progress.totalSize : 0;
        return progress;
    }

    /** The same for one block: the fraction of blockSize. */
    public Progress changeBlockProgress(Progress progress, long currentSize) {
        // Divides by blockSize, so the fraction tracks the current block rather than the whole
        // file.
        progress.currentSize = currentSize;
        progress.fraction = progress.blockSize > 0 ? currentSize * 1.0f / progress.blockSize : 0;
        return progress;
    }
}
