/*
 * Callbacks for VIN database downloads: a list of entries, Progress updates, and completion.
 */
package com.jallalor.mds.sdk.presenter;

import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.model.Progress;

import java.util.List;

public interface VinDbDownloadView {
    void onVinDbDataLoaded(List<DownloadVinDbData> data);
    void onDownloadProgress(Progress progress);
    void onDownloadFinished();
}
