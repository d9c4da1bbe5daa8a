/*
 * Contract for three registration-screen requests: a login with credentials and code, a
 * registration with user details, and a call taking a phone number.
 */
package com.jallalor.mds.sdk.account;

public interface RegisterApi {

    void submitLogin(String registerUrl, String customerNum, int serviceNum, String hardwareCode, String loginUserName, String loginPassword, String verifyCode);

    void submitRegister(String registerUrl, String customerNum, String registerUsername, int serviceNum, String registerPwd, String registerEmail, String registerTel, String verifyCode, String hardwareCode);

    void checkCode(String url, String tel);
}
