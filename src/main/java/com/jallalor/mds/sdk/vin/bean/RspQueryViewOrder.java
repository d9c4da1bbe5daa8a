/*
 * Holds the advertisement order answer, keeping data as unparsed JSON text on top of the BaseRsp
 * fields.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to the advertisement order query: data is the JSON list of AdvertiseOrderInfo.
 */
public class RspQueryViewOrder extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
