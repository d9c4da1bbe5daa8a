/*
 * Declares the device-bind call that VciBindRequest implements.
 */
package com.jallalor.mds.sdk.vci.request;

public interface VciBindApi {

    void bindDevice(String url,String clientNum,String guid,String clear);

}
