/*
 * Extends BaseRsp with a report status, a payment flag and the report. needPay has no setter, so
 * it stays false unless filled by field access.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.BaseRsp;

/**
 * Answer to a report query: status ("ready", "preparing"), whether it must be paid, and the report.
 */
public class RspQueryReportInfo extends BaseRsp {

    private String status;

    /**
     * A boolean, so an absent value reads as false (no payment needed).
     */
    private boolean needPay;

    private ReportInfo data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public ReportInfo getData() {
        return data;
    }

    public void setData(ReportInfo data) {
        this.data = data;
    }

}
