/*
 * Adds an InitializeInfo payload to the common BaseRsp answer fields.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to the scan device initialization.
 */
public class RspDsMaintainInitialize extends BaseRsp {

    private InitializeInfo data;

    public InitializeInfo getData() {
        return data;
    }

    public void setData(InitializeInfo data) {
        this.data = data;
    }

}
