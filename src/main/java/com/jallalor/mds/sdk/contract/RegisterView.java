/*
 * Registration contract supplying name, email, phone and verify code, and receiving a result code
 * with a LoginBean.
 */
package com.jallalor.mds.sdk.contract;

import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.httpbean.LoginBean;

public interface RegisterView extends BaseView {
    void onRegisterResult(String code, LoginBean loginBean);

    String getName();

    String getEmail();

    String getPhone();

    String getVerifyCode();
}
