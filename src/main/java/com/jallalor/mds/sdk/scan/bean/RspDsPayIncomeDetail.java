/*
 * Adds a data string to BaseRsp; that string is JSON text the caller must parse itself.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to the income detail query (JSON text in data).
 */
public class RspDsPayIncomeDetail extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
