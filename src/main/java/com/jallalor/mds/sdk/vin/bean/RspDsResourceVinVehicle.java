/*
 * Response carrying one VinLibInfo, an isNeedUpdate flag and a status string, all set through
 * setters; until set, isNeedUpdate is false and data and status are null.
 */
package com.jallalor.mds.sdk.vin.bean;

public class RspDsResourceVinVehicle extends BaseRsp {

    private VinLibInfo data;

    private boolean isNeedUpdate;

    private String status;

    public void setData(VinLibInfo data) {
        this.data = data;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public VinLibInfo getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

}
