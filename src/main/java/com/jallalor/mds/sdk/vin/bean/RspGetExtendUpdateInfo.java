/*
 * Response pairing a list of DiagnosePathInfo with a status string.
 */
package com.jallalor.mds.sdk.vin.bean;

import java.util.List;

public class RspGetExtendUpdateInfo extends BaseRsp {

    private List<DiagnosePathInfo> data;

    private String status;

    /**
     * Two status strings, "preparing" and "ready"; status is a plain String, so it is matched
     * against these by value, and the static getters below return these same constants.
     */
    public static final String STATUS_TYPE_PREPARING = "preparing";

    public static final String STATUS_TYPE_READY = "ready";

    public List<DiagnosePathInfo> getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public void setData(List<DiagnosePathInfo> data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static String getStatusTypePreparing() {
        return STATUS_TYPE_PREPARING;
    }

    public static String getStatusTypeReady() {
        return STATUS_TYPE_READY;
    }
}
