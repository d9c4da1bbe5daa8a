/*
 * Callback interface reporting the start, check result, progress, errors and finish of an
 * extension-library update.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;

import java.util.List;

/**
 * 描述：扩展库更新回调
 */
public interface IOnExtendUpdateListener {
    void onStart();

    void checkResult(List<DiagnosePathInfo> resultList);

    void onProgress(Progress progress);

    void onError(Progress progress, Throwable e);

    void onFinish();
}
