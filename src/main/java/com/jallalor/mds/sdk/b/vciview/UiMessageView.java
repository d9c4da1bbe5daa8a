/*
 * Standalone interface, not extending BaseView, for activation results and UI messages.
 */
package com.jallalor.mds.sdk.b.vciview;

import com.jallalor.mds.sdk.uishow.UiShowData;

public interface UiMessageView {
    void notifyActiveResult(UiShowData item);
    void showUIMsg(UiShowData model);
}
