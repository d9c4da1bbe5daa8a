/*
 * Login contract supplying account, login type, password, server URL and auto-login flag, and
 * receiving success or a coded result with a LoginBean.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.base.LoadingView;
import com.jallalor.mds.sdk.httpbean.LoginBean;

public interface LoginView extends BaseView, LoadingView {
    void setAccount(String account);

    boolean isAutoLogin();

    String getAccount();

    String getLoginType();

    String getPassword2();

    String getServerUrl();

    void onLoginSuccess(LoginBean loginBean);

    void onLoginResult(String code, LoginBean loginBean);
}
