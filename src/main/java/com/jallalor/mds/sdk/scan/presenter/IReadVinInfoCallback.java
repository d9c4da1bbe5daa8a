package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.uishow.UiShowData;

/**
 * 读取车辆Vin信息
 */

public interface IReadVinInfoCallback {

    //暂停扫描
    void readVinOnPause();

    //vin信息
    void vinInfo(UiShowData uiShowData);

    //更新进度
    void executeProgress(int lastIndex, String error);

    //显示弹窗
    void showScanDialog(UiShowData uiShowData, int index);
}
