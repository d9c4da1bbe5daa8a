/*
 * Contract for a single registration request with customer and service numbers.
 */
package com.jallalor.mds.sdk.account;

public interface RegisterRequestApi {
    void register(String registerUrl, String customerNum, int serviceNum, String hardwareCode);

}
