/*
 * Contract for a phone-based login request with customer and service numbers.
 */
package com.jallalor.mds.sdk.account;

public interface PhoneLoginApi {
    void requestLogin(String url,String customerno, int serviceno, String hardwarecode);
}
