/*
 * Receives what the VIN-check scan in VincScanManager finds: a lost link, OBD match info, the VIN
 * read, a system result, or a prompt to pick the model.
 */
package com.jallalor.mds.sdk.vinc;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

public interface IVincScanManagerCallback {

    /**
     * 蓝牙断开连接
     */
    void vincBluetoothDisconnect();
    void vincObdMatchInfo(MatchPathInfo matchPathInfo);
    void vincScanOBDResult(String vin);
    void vincScanSystemResult(UiShowData uiShowData);

    void vincShowSelectVehicleModel(String country, String brand);

}
