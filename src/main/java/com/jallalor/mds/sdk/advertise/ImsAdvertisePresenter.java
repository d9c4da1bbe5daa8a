/*
 * Requests page advertisement data for a customer and reports the outcome to the AdvertiseView
 * given at construction. getAdvertise sends a GET through the inherited mOkHttpRequest to
 * AppConfig.apiBaseUrl. The callback sends transport errors and non-matching result codes to
 * getAdvertiseErr, and only a matching code with data to getAdvertiseSuccess.
 */
package com.jallalor.mds.sdk.advertise;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class ImsAdvertisePresenter extends BasePresenter3 {
    private AdvertiseView mView;

    /**
     * The view is held for the presenter's lifetime and receives every outcome of getAdvertise.
     */
    public ImsAdvertisePresenter(AdvertiseView view) {
        this.mView = view;
    }

    public void getAdvertise(String customerNum) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.get.page.message");
        params.put("customerNum", customerNum);
        params.put("comboId", "");
        mOkHttpRequest.get(AppConfig.apiBaseUrl, params, new SimpleOkHttpCallback<AdvertiseBean>() {
                    @Override
                    public void onError(Response request, int errorCode, Exception e) {
                        super.onError(request, errorCode, e);
                        mView.getAdvertiseErr("服务器错误");
                    }

                    @Override
                    public void onSuccess(Response request, AdvertiseBean ret) {
                        // Success needs both result "10000" and non-null data; a matching code
                        // without data still takes the error branch.
                        if (ret.getResult().equals("10000") && ret.getData() != null){
                            mView.getAdvertiseSuccess(ret.getData());
                        }else {
                            // The shared context handles the code first, then the view is told
                            // with an empty message.
                            HttpRespondCode.handleRespond(mContext, ret.getResult());
                            mView.getAdvertiseErr("");
                        }
                    }
                }
        );
    }
}
