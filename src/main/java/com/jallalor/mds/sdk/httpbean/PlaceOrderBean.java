/*
 * Order response: a result string and one data entry holding the integer pay type and two payment
 * requests. One request is a structured WeChatAppPayRequestBean and the other is a plain string,
 * and either may read as null.
 */
package com.jallalor.mds.sdk.httpbean;

public class PlaceOrderBean {
    private String result;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int payType;
        private WeChatAppPayRequestBean wechatAppPayRequest;
        private String aliAppPayRequest;

        public int getPayType() {
            return payType;
        }

        public WeChatAppPayRequestBean getWechatAppPayRequest() {
            return wechatAppPayRequest;
        }

        public String getAliAppPayRequest() {
            return aliAppPayRequest;
        }
    }
}
