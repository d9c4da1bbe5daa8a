/*
 * Signs every request except the token-gateway call with an HMAC-MD5 over its sorted parameters,
 * adding ranstr, timestamp and sign before passing it on. It runs after TokenInterceptor and
 * AesInterceptor in CallServiceUtil's client, so the access token and any encrypted query are part
 * of the signed set.
 */
package com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.vin.HmacMd5;
import com.jallalor.mds.sdk.vin.InterceptorUtils;
import com.jallalor.mds.sdk.vin.RandomUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/***
 * 请求参数拦截器
 */
public class CommonParamInterceptor implements Interceptor {

    protected String TAG = getClass().getSimpleName();

    public final static String PARAM_METHOD = "method";
    public final static String PARAM_SIGN = "sign";
    public final static String PARAM_RANSTR = "ranstr";
    public final static String PARAM_TIMESTAMP = "timestamp";

    /**
     * 是否需要签名
     */
    private boolean isNeedSign(Request request, Map<String, String> map) {

        // Only the URL prefix decides, so the token request itself is sent unsigned.
        return !request.url().url().toString().startsWith(TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL);
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        Map<String, String> params = InterceptorUtils.getParams(request);

        Logger.log(TAG, "###CommonParamInterceptor intercept  url:" + httpUrl + " " + params);

        if (isNeedSign(request, params)) {
            String method = params.get(PARAM_METHOD);

            // Existing timestamp or ranstr values, such as the timestamp AesInterceptor adds, are
            // kept and used for signing; only missing ones are generated.
            String timestamp = params.get(PARAM_TIMESTAMP);
            if (timestamp == null)
                timestamp = System.currentTimeMillis() + "";

            String ranstr = params.get(PARAM_RANSTR);
            if (ranstr == null)
                ranstr = RandomUtils.randomString(6);

            // The TreeMap orders keys alphabetically, giving key/value pairs in key order,
            // prefixed by ranstr and suffixed by timestamp. For example, params {method:m,
            // query:q} with ranstr r and timestamp 5 give "rmethodmqueryqranstrrtimestamp55".
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            for (String key : params.keySet()) {
                treeMap.put(key, params.get(key));
            }
            treeMap.put(PARAM_RANSTR, ranstr);
            treeMap.put(PARAM_TIMESTAMP, timestamp);

            StringBuilder builder = new StringBuilder();
            for (String key : treeMap.keySet()) {
                builder.append(key).append(treeMap.get(key));
            }
            builder.insert(0, ranstr).append(timestamp);
            // The HMAC key is derived per request from ranstr and timestamp, so both values are
            // sent with the request; they are put below only when absent, because values already
            // present are the ones that were signed.
            String key = String.format(AppConfig.deviceId, ranstr, timestamp);
            String sign = HmacMd5.encode(key, builder.toString());

            if (params.get(PARAM_RANSTR) == null)
                params.put(PARAM_RANSTR, ranstr);

            if (params.get(PARAM_TIMESTAMP) == null)
                params.put(PARAM_TIMESTAMP, timestamp);

            params.put(PARAM_SIGN, sign);

            Request newRequest = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params);
            Logger.log(TAG, "###CommonParamInterceptor intercept  newRequest:" + request.url());
            return chain.proceed(newRequest);
        } else {
            return chain.proceed(request);
        }

    }


}
