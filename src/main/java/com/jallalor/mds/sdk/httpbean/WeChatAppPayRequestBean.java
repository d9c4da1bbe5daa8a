/*
 * Fields of a WeChat app payment request, all strings read through getters: app id, partner id,
 * prepay id, package, nonce string, timestamp and signature. package is a Java keyword, so the
 * field cannot use that exact name and is called appPackage instead.
 */
package com.jallalor.mds.sdk.httpbean;

public class WeChatAppPayRequestBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String appPackage;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
