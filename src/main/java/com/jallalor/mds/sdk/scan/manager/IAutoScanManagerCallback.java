/*
 * Gives the caller of an automatic vehicle scan progress, pause, finish and error events, plus
 * requests for the user to choose a match path or answer a dialog.
 */
package com.jallalor.mds.sdk.scan.manager;

import com.jallalor.mds.sdk.uishow.UiShowData;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

/**
 * Callbacks of an automatic vehicle scan.
 */
public interface IAutoScanManagerCallback {

    /**
     * index and total give the place of the current step among all steps, for example 3 of 10.
     */
    void scanProgress(String progress, ScanResult scanResult, int index, int total);

    void scanOnPause(ScanResult result);

    void scanFinish(ScanResult result);

    void scanErrorMessage(String error);

    void chooseMatchInfo(MatchPathInfo info);

    /**
     * type selects which kind of dialog the caller shows for uiShowData.
     */
    void showScanDialog(UiShowData uiShowData, int type);

    void autoScanActivateOBDEcu(UiShowData uiShowData);
}
