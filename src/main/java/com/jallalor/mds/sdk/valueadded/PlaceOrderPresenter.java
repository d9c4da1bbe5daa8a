/*
 * Sends an order placement request as a POST carrying the method name "ims.valueAdded.placeOrder"
 * and the order fields. The DialogOkhttpCallback is given the view's progress object, and the
 * response bean reaches the view only when the result code is "10000"; this class makes no view
 * call for other codes.
 */
package com.jallalor.mds.sdk.valueadded;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.httpbean.PlaceOrderBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class PlaceOrderPresenter extends BasePresenter3 {

    private PlaceOrderView view;

    public PlaceOrderPresenter(PlaceOrderView view) {
        this.view = view;
    }

    /**
     * Every argument goes into the request map under a key of the same name.
     */
    public void placeOrder(String url, String clientNum, String guid, String orderNumber, String payType, String vciNum){
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.valueAdded.placeOrder");
        map.put("clientNum", clientNum);
        map.put("guid", guid);
        map.put("orderNumber", orderNumber);
        map.put("payType", payType);
        map.put("vciNum", vciNum);
        mOkHttpRequest.post(url, map, new DialogOkhttpCallback<PlaceOrderBean>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onSuccess(Response response, PlaceOrderBean bean) {
                super.onSuccess(response, bean);
                // Only result "10000" counts as success; other codes trigger no onPlaceOrder call.
                if("10000".equals(bean.getResult())){
                    view.onPlaceOrder(bean);
                }
            }
        });
    }
}
