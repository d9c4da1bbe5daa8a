/*
 * Asks the server, through VinUtils.payCreate, to create a payment order for a VIN and reports the
 * outcome to IPayCreateCallback. Both overloads turn each failure path (error, request failure,
 * bad token) into a failure message string. On success they pass the response on only when it
 * carries both an order number and a payment link. The overload that takes a pay type checks the
 * link from getQrcodeUrl, while the VIN-only overload checks the link from getWxpay.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RspPayCreate;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 创建支付
 *
 */

public class PayCreatePresenter {

    /**
     * Public pay-type strings that a caller can pass as the payType argument.
     */
    public static final String ALIPAY_MODE = "alipay";
    public static final String WXPAY_MODE = "wechat";

    private IPayCreateCallback mCallback;

    public PayCreatePresenter(IPayCreateCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Creates an order for the given pay type. Success needs both orderNo and qrcodeUrl to be
     * non-null. Otherwise it reports the same failure message that onError uses.
     */
    public void payCreate(String vin, String payType) {
        VinUtils.payCreate(vin, payType, new BaseOkHttpCallback<RspPayCreate>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // Each failure path passes on only a message string; the Response and the
                // exception are not forwarded.
                mCallback.onPayCreateFailure("获取支付信息错误");

            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                mCallback.onPayCreateFailure("获取报告信息失败");
            }

            @Override
            public void onTokenError(Response response, int code) {
                mCallback.onPayCreateFailure("Token无效");
            }

            @Override
            public void onSuccess(Response response, RspPayCreate payCreate) {
                Logger.d("TAG", "获取支付信息 ");
                Logger.d("TAG", "返回信息 ： getMessage:" + payCreate.getMessage() + " , Result:" + payCreate.getResult());
                String orderNo = payCreate.getOrderNo();
                Logger.d("TAG", "orderNo : " + orderNo);
                String qrcodeUrl = payCreate.getQrcodeUrl();
                // Logs the wechat link as well, although this overload checks qrcodeUrl.
                Logger.d("TAG", "wechatUrl : " + payCreate.getWxpay());
                //订单号和二维码信息
                if (orderNo != null && qrcodeUrl != null) {
                    mCallback.onPayCreateSuccess(payCreate);
                } else {
                    mCallback.onPayCreateFailure("获取支付信息错误");
                }
            }

            @Override
            public void onRequestComplete(Response response) {

            }

            @Override
            public boolean onRequestBefore(Request request) {
                return true;
            }
        });
    }

    /**
     * Creates an order without a pay type and reads the payment link from getWxpay. When orderNo
     * or that link is null, no callback is made at all, unlike the overload that takes a pay type.
     */
    public void payCreate(String vin) {
        VinUtils.payCreate(vin, new BaseOkHttpCallback<RspPayCreate>() {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                mCallback.onPayCreateFailure("获取支付信息错误");

            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                mCallback.onPayCreateFailure("获取支付信息失败");
            }

            @Override
            public void onTokenError(Response response, int code) {
                mCallback.onPayCreateFailure("Token无效");
            }

            @Override
            public void onSuccess(Response response, RspPayCreate payCreate) {
                Logger.d("TAG", "获取支付信息 ");
                Logger.d("TAG", "返回信息 ： getMessage:" + payCreate.getMessage() + " , Result:" + payCreate.getResult());
                String orderNo = payCreate.getOrderNo();
                Logger.d("TAG", "orderNo : " + orderNo);
                String qrcodeUrl = payCreate.getWxpay();
                Logger.d("TAG", "wechatUrl : " + qrcodeUrl);
                //订单号和二维码信息
                if (orderNo != null && qrcodeUrl != null) {
                    mCallback.onPayCreateSuccess(payCreate);
                }
            }

            @Override
            public void onRequestComplete(Response response) {

            }

            @Override
            public boolean onRequestBefore(Request request) {
                return true;
            }
        });
    }

}
