/*
 * Callbacks delivering a chosen MatchPathInfo, a matched ActivatePathList, or an error message.
 */
package com.jallalor.mds.sdk.presenter;

import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

public interface VinMatchView {
    void chooseMatchInfo(MatchPathInfo info);
    void matchPathResult(ActivatePathList pathList);
    void matchPathError(String msg);
}
