/*
 * Answer to the vehicle number query, holding data as plain text on top of the BaseRsp fields.
 */
package com.jallalor.mds.sdk.vin.bean.vtool;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to a vehicle number query.
 */
public class RspGetVehicleNumber extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
