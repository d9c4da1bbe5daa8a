/*
 * Signs every outgoing request except those to the token gateway. intercept fills in ranstr and
 * timestamp when they are absent, joins all parameters in key order, wraps the result and stores
 * its HMAC-MD5 as the sign parameter before rebuilding the request. For diagnose uploads in
 * IMS_SCAN mode, the info field is sent as the raw body instead.
 */
package com.jallalor.mds.sdk.vin.network.interceptor;

import android.util.Log;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.vin.HmacMd5;
import com.jallalor.mds.sdk.vin.InterceptorUtils;
import com.jallalor.mds.sdk.vin.RandomUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

public class CommonParamInterceptor implements Interceptor {
    protected String TAG = getClass().getSimpleName();
    private static final String DSKEY = "DS_KEY_PLACEHOLDER^%s@%s";
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_RANSTR = "ranstr";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_SIGN = "sign";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl url = request.url();
        Map<String, String> params = InterceptorUtils.getParams(request);
        Logger.debug(TAG, "###CommonParamInterceptor intercept  url:" + url + " " + params);

        String tokenPattern = url.toString();

        // Because the token gateway is excluded, the token request is sent unsigned.
        if (isNeedSign(request)) {
            String method = params.get(PARAM_METHOD);
            String timestamp = params.get(PARAM_TIMESTAMP);

            // Values already present, for example ones set by an interceptor that ran earlier, are
            // signed as they are.
            if (timestamp == null) {
                timestamp = System.currentTimeMillis() + "";
            }

            String ranstr = params.get(PARAM_RANSTR);
            if (ranstr == null) {
                ranstr = RandomUtils.randomString(6);
            }

            // TreeMap sorts keys in String order, which fixes the signing order. For example,
            // method m, ranstr ab and timestamp 5 give methodmranstrabtimestamp5, and after
            // wrapping abmethodmranstrabtimestamp55.
            Map<String, String> paramsSort = new TreeMap<>();

            for (String str : params.keySet()
                    ) {
                paramsSort.put(str, params.get(str));
            }
            paramsSort.put(PARAM_RANSTR, ranstr);
            paramsSort.put(PARAM_TIMESTAMP, timestamp);

            StringBuilder stringBuilder = new StringBuilder();

            for (String paramKey : paramsSort.keySet()
                    ) {
                stringBuilder.append(paramKey).append(paramsSort.get(paramKey));

            }

            //按key key value拼接,ranstr与timestamp放在字符串开头与结尾
            stringBuilder.insert(0, ranstr);
            stringBuilder.append(timestamp);
            // The HMAC key is formatted from this request's ranstr and timestamp, so it differs
            // per request.
            String key = String.format(AppConfig.deviceId, ranstr, timestamp);
            Log.i(TAG, "PARAM_SIGN:  ranstr:" + ranstr + ", timestamp:" + timestamp);
            Log.i(TAG, "PARAM_SIGN:  builder.toString():" + stringBuilder.toString());
            String sign = HmacMd5.encode(key, stringBuilder.toString());

            // Only generated values need adding; values that were already present stay in params
            // unchanged.
            if (params.get(PARAM_RANSTR) == null)
                params.put(PARAM_RANSTR, ranstr);
            if (params.get(PARAM_TIMESTAMP) == null)
                params.put(PARAM_TIMESTAMP, timestamp);

            params.put(PARAM_SIGN, sign);

            Request newRequest;

            // The signature above was computed with info still among the parameters, even though
            // info then leaves the form and becomes the body.
            if ("IMS_SCAN".equals(AppConfig.carYear) && params.get(PARAM_METHOD) != null && params.get(PARAM_METHOD).contains("ds.diagnose.upload")) {

                String info = params.remove("info");//去除掉原数据

                if (info != null) {
                    byte[] infoBuffer = info.getBytes(Charset.forName("UTF-8"));
                    newRequest = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params, infoBuffer);
                } else {
                    newRequest = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params);
                }
            } else {
                newRequest = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params);
            }

            //打印调试
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Log.i(TAG, "Key：" + entry.getKey() + " Value:" + entry.getValue());
            }

            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }

    /**
     * Returns false only for URLs starting with the token gateway URL that TokenInterceptor holds.
     */
    private boolean isNeedSign(Request request) {
        String tokenPattern = request.url().url().toString();
        if (tokenPattern.startsWith(TokenInterceptor.DEBUG_APPLY_TOKEN_PARSE_URL)) {
            return false;
        }
        return true;
    }
}
