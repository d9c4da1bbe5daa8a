/*
 * Has only getters, so both fields come from deserialization, and needPay is false when the key is
 * absent.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * An uploaded report: its number and whether it must be paid for.
 */
public class ReportData {

    private String sn;

    private boolean needPay;

    public String getSn() {
        return sn;
    }

    public boolean isNeedPay() {
        return needPay;
    }

}
