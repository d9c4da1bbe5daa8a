/*
 * Callbacks of one update run: a start signal, the RouteVersionInfo list found, progress, an error
 * with the progress reached, and the end.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;

import java.util.List;

/**
 * Callbacks of a diagnose-path (VCI) resource update.
 */
public interface IOnVciUpdateListener {

    void onStart();

    void updateInfo(List<RouteVersionInfo> info);

    void onProgress(Progress progress);

    void onError(Progress progress, Throwable e);

    void onFinish();
}
