/*
 * Contract for a login request and for reading the service number.
 */
package com.jallalor.mds.sdk.account;

public interface LoginApi {
    void loginUser(String url, String customerno, int serviceNumber, String hardwareCode);
    int getServiceNumber();

}
