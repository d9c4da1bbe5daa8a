/*
 * Response whose payload is a list of DiagnosePathInfo entries; data stays null until setData is
 * called.
 */
package com.jallalor.mds.sdk.vin.bean;

import java.util.List;

public class RspDsVinResourceQuery extends BaseRsp {

    private List<DiagnosePathInfo> data;

    public void setData(List<DiagnosePathInfo> data) {
        this.data = data;
    }

    public List<DiagnosePathInfo> getData() {
        return data;
    }
}
