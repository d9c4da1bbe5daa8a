/*
 * Reports progress, results and errors of a function path filter, each tagged with the task it
 * belongs to.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.vin.bean.ActivatePathList;

/**
 * Callbacks of the function path filter.
 */
public interface IActivatePathFilterCallback {

    void executeProgress(int task, String message);

    void filterPathFinish(int task, ActivatePathList pathList);

    /**
     * The second finish reports a caption text instead of a path list.
     */
    void filterPathFinish(int task, String caption);

    void filterPathError(int task, String errorMsg);
}
