package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.scan.bean.ScanResult;

/**
 * 激活车辆回调
 */

public interface IActivateVehicleCallback {

    //扫描出错
    void scanErrorMessage(String error);

    //选择车系
    void chooseCarBrand(String vin, String country, String brand);

    //暂停扫描
    void scanOnPause(ScanResult scanResult);

    //扫描完毕
    void scanFinish(ScanResult scanResult);

    //扫描进度回调
    void scanProgress(String progress, ScanResult scanResult, int lastIndex, int listCount);

    //激活OBD ECU
    void activateOBDEcu(UiShowData uiShowData);

    //显示弹窗
    void showScanDialog(UiShowData uiShowData, int index);
}
