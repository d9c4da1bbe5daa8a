/*
 * View contract receiving an IdentifyCode, and exposing the countdown value, the typed code input
 * and the send Button itself.
 */
package com.jallalor.mds.sdk.contract;

import android.widget.Button;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;

public interface IdentifyCodeView extends BaseView {
    void showIdentifyCode(IdentifyCode identifyCode);

    int getCountdown();

    String getCodeInput();

    Button getSendButton();

}
