/*
 * The advertisement data arrives as a single string, beside the inherited result code.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to the advertisement query.
 */
public class RspLoadAdvertise extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
