/*
 * Requests a token from a remote service as soon as a subclass is constructed, and reports the
 * outcome through two abstract callbacks. The constructor first builds the query parameters and
 * then starts a GET request, so both run before any subclass constructor body. A rejected
 * pre-request check, a network failure, an error response and a success with empty data all end in
 * appleTokenFailure. Only non-empty data is parsed with Gson into a TokenInfoBean and passed to
 * applyTokenSuccess.
 */
package com.jallalor.mds.sdk.token;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.util.IdGenerator;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

abstract class ApplyToken {

    private final Gson mGson;

    private  HashMap<String, Object> mRequestParams ;

    private Context mContext ;
    ApplyToken(Context context){
        this.mContext = context ;
        mGson = new Gson();
        // The order matters: applyToken reads mRequestParams, which prepareRequestParam fills.
        prepareRequestParam() ;
        applyToken() ;
    }

    //具体申请流程
    private void applyToken() {
        if(null == mRequestParams) {
            appleTokenFailure();
            return;
        }
        // The callback is typed with ServiceResponseBean, so the response body is handed to
        // onSuccess as that bean.
        OkHttpRequest.getInstance().get("http://vin-api-test.example:28080/api/v1/service", mRequestParams, new SimpleOkHttpCallback<ServiceResponseBean>(mContext) {

            //请求网络失败了
            @Override
            public void onRequestFailure(Request call, IOException e) {
                appleTokenFailure();
            }

            @Override
            public boolean onRequestBefore(Request request) {
                // When the base check rejects the request, the failure callback is also raised
                // here, so the subclass is told even though no request is sent.
                if(!super.onRequestBefore(request)){
                    appleTokenFailure();
                    return false;
                }
                return true;
            }

            @Override
            public void onSuccess(Response response, ServiceResponseBean serviceResponseBean) {
                // TextUtils.isEmpty treats null and "" alike, so both count as failure.
                if(TextUtils.isEmpty(serviceResponseBean.getData())){
                    appleTokenFailure();
                }else {
                    handleResult(serviceResponseBean);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                appleTokenFailure();
            }
        });
    }

    abstract void appleTokenFailure() ;
    abstract void applyTokenSuccess(TokenInfoBean bean) ;

    /**
     * 准备好请求参数
     */
    private void prepareRequestParam() {
        String jsonParam ;//请求参数json串

        RequestTokenParamBean tokenParamBean = new RequestTokenParamBean();
        tokenParamBean.setAccessName("MDS_SCAN");
        tokenParamBean.setPlatformCode("YOUR_PLATFORM_CODE");
        tokenParamBean.setServiceId("YOUR_SERVICE_ID");
        // A fresh id is generated for each token request.
        tokenParamBean.setRandomStr(IdGenerator.generateId());
        Map metadataMap = new HashMap();
        metadataMap.put("sn",DeviceInfo.getSerialNumber());
        // The metadata map is serialized on its own and stored as a string, so the outer JSON
        // carries it as an escaped string, for example "{\"sn\":\"ABC\"}", not as a nested object.
        tokenParamBean.setMetadata(mGson.toJson(metadataMap));
        jsonParam = mGson.toJson(tokenParamBean);
        mRequestParams = new HashMap<>();
        mRequestParams.put("serviceId", "YOUR_SERVICE_ID");
        try {
            // The whole JSON parameter is URL-encoded into one query value; if encoding throws,
            // only serviceId is sent.
            mRequestParams.put("parameter",URLEncoder.encode(jsonParam,"utf-8"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 处理返回结果
     */
    private void handleResult(ServiceResponseBean serviceResponseBean){
        String data = serviceResponseBean.getData();
        // The data field is itself a JSON string, and here it is parsed a second time into the
        // token bean.
        TokenInfoBean info = mGson.fromJson(data, TokenInfoBean.class);
        applyTokenSuccess(info);
    }
}
