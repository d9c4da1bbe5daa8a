/*
 * Answer to the vehicle unit query, holding data as plain text on top of the BaseRsp fields.
 */
package com.jallalor.mds.sdk.vin.bean.vtool;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to a vehicle unit query.
 */
public class RspVehicleUnitInfo extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
