/*
 * Adds a status string and a plain string payload to the result code and message of BaseRsp.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to a resource download confirm.
 */
public class ResDsResourceConfirm extends BaseRsp {

    private String status;

    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
