/*
 * Status and data are separate fields, so a caller should read status before touching data, which
 * may still be null.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.vin.bean.ReportData;

/**
 * Answer to a report upload query: status ("ready", "preparing", ...) and the report once ready.
 */
public class RspDiagnoseUploadQuery extends BaseRsp {

    private String status;

    private ReportData data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ReportData getData() {
        return data;
    }

    public void setData(ReportData data) {
        this.data = data;
    }

}
