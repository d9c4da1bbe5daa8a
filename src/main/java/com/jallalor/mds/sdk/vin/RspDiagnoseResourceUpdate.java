/*
 * Adds a list of vehicle data to the result code and message inherited from BaseRsp, so isSuccess
 * should be checked before the list is relied on.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.util.List;

/**
 * Answer to the diagnosis resource update query: the vehicles with a new version.
 */
public class RspDiagnoseResourceUpdate extends BaseRsp {

    private List<VehicleData> data;

    public List<VehicleData> getData() {
        return data;
    }

    public void setData(List<VehicleData> data) {
        this.data = data;
    }

}
