/*
 * Callbacks that receive UiShowData updates and a separate completion signal.
 */
package com.jallalor.mds.sdk.presenter;

import com.jallalor.mds.sdk.uishow.UiShowData;

public interface ConfirmView {
    void onUpdateInfo(UiShowData uiShowData);
    void onCheckDone();
}
