/*
 * Two outcomes of the update query: an answer with its state and ApkUpdateInfo, or the Throwable
 * that stopped it.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.bean.ApkUpdateInfo;

/**
 * Answer of the app update query: state 1 when an update is offered, else 0.
 */
public interface IDsApkUpdateQueryCallback {

    void apkUpdateInfo(int state, ApkUpdateInfo apkUpdateInfo);

    void checkApkUpdateFailure(Throwable throwable);
}
