/*
 * Wraps one ApkUpdateInfo as data, beside the inherited result code and message.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to the app update query.
 */
public class RspDsMaintainApkQuery extends BaseRsp {

    private ApkUpdateInfo data;

    public ApkUpdateInfo getData() {
        return data;
    }

    public void setData(ApkUpdateInfo data) {
        this.data = data;
    }

}
