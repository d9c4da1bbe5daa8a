/*
 * isSuccess reflects only the call's result code, not this status field.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to a payment query: the order's status.
 */
public class RspPayQuery extends BaseRsp {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
