/*
 * Adds data and status strings to BaseRsp, so isSuccess should be checked before data is used.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to an asynchronous report upload: data is the ticket to query the report with.
 */
public class RspDiagnoseAsyncUpload extends BaseRsp {

    private String data;

    private String status;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
