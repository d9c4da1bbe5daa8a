/*
 * Reply wrapper for store certification: a result code plus the certification details in data.
 */
package com.jallalor.mds.sdk.storeinfomation.bean;

public class BusinessCertificationBean {
    private String result;
    private BusinessCertifiedDto data;

    public String getResult() {
        return result;
    }

    public BusinessCertifiedDto getData() {
        return data;
    }
}
