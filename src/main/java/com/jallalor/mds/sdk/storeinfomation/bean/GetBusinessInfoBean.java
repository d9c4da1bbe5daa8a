/*
 * Reply wrapper for the store-profile request: a result code paired with the BusinessInfoBean read
 * from the reply.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

public class GetBusinessInfoBean {
    private String result;
    private BusinessInfoBean businessInfo;

    public String getResult() {
        return result;
    }

    public BusinessInfoBean getBusinessInfo() {
        return businessInfo;
    }
}
