/*
 * The model comes back as a plain string in data, beside BaseRsp's result code and message.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to a vehicle model query by VIN.
 */
public class RspGetVehicleModel extends BaseRsp {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
