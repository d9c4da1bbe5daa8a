/*
 * Response whose payload is one VinLibInfo held in data, on top of BaseRsp.
 */
package com.jallalor.mds.sdk.vin.bean;

public class RspDsResourceVinQuery extends BaseRsp {

    private VinLibInfo data;

    public void setData(VinLibInfo data) {
        this.data = data;
    }

    public VinLibInfo getData() {
        return data;
    }
}
