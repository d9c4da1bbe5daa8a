/*
 * The vehicle activation actions screens call: clearing trouble codes, choosing a brand, starting
 * by model number and scanning from a path list.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ModelCaptionInfo;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;

import java.util.List;

/**
 * Vehicle activation as the screens use it.
 */
public interface IActivateVehiclePresenter {

    void clearAllDtc(List<ActivateInfo> activateInfoList);

    /**
     * index selects the one entry of activateInfoList to clear.
     */
    void clearOneDtc(List<ActivateInfo> activateInfoList, int index);

    void scanChooseCarBrandFunctionData(String countryName);

    void inputModelNumToStartScanFunction(ModelCaptionInfo info);

    void scanVehicleFunctionData();

    void scanFromActivatePathList(ActivatePathList activatePathList, String vin);
}
