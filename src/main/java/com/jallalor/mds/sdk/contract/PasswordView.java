/*
 * View contract exposing user name, address, code and token, and taking a password back through
 * setPassword.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;

public interface PasswordView extends BaseView {

 String getUserName();

    String getAddress();

    String getCode();

    String getToken();

    void setPassword(String password);

}
