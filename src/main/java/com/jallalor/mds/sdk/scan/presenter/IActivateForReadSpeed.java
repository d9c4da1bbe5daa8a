/*
 * Callbacks that report activation success with display data or an error, scanned OBD path lists,
 * a queried function path with its id, and quitting a function.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;

/**
 * 示意图方式激活接口
 */
public interface IActivateForReadSpeed {

    void activeSuccess(UiShowData result);

    void activeError(String error);

    void scanObdPathList(ActivatePathList pathList);

    void queryFunctionPathSuccess(ActivatePathList result, String pathId);

    void quitFunctionSuccess();
}
