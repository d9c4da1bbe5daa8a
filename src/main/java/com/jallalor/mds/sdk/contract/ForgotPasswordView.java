/*
 * View contract exposing phone number, verify code, new and confirmed password inputs, plus a
 * setter for the verify code.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;

public interface ForgotPasswordView extends BaseView {
    String getPhoneNumber();

    String getVerifyCode();

    String getNewPassword();

    String getConfirmPassword();

    void setVerifyCode(String phoneCode);
}
