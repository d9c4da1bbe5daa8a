/*
 * Holds a statistics upload answer; data keeps the server's text as returned.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to a statistics upload.
 */
public class RspStatUpload extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
