/*
 * The fields are getter-only and filled by deserialization. qrcodeUrl and wxpay are separate
 * strings, and either is null when absent.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * Answer to a payment order: its number and the payment QR URLs.
 */
public class RspPayCreate extends BaseRsp {

    private String orderNo;

    private String qrcodeUrl;

    private String wxpay;

    public String getOrderNo() {
        return orderNo;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getWxpay() {
        return wxpay;
    }

}
