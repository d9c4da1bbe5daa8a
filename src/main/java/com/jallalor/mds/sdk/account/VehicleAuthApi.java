/*
 * Contract for a request keyed by customer, service and VCI serial numbers.
 */
package com.jallalor.mds.sdk.account;

public interface VehicleAuthApi {
    void postRequest(String url,String customerno, int serviceno, String vcisn);
}
