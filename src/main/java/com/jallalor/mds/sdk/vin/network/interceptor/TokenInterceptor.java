/*
 * Adds an access token to every request except those to the token gateway. It fetches a new token
 * through the same chain when none is held or the held one is not valid. The token is kept in a
 * static field shared by all instances and read by the other interceptors through getToken. The
 * check and the fetch run under a lock on TokenInfoBean.class. After a failed fetch the old token
 * stays in place, and the request goes out with whatever token string is held, or without
 * accesstoken when none is.
 */
package com.jallalor.mds.sdk.vin.network.interceptor;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.token.RequestTokenParamBean;
import com.jallalor.mds.sdk.util.IdGenerator;
import com.jallalor.mds.sdk.vin.InterceptorUtils;
import com.jallalor.mds.sdk.vin.bean.RspToken;
import com.jallalor.mds.sdk.vin.bean.TokenInfoBean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Desc: Token拦截器，注意线程安全性
 */

public class TokenInterceptor implements Interceptor {
    public static final String ACCESS_NAME = "MDS_SCAN";
    public static String DEBUG_APPLY_TOKEN_PARSE_URL = AppConfig.tokenGatewayUrl;
    public static final String DEFAULT_PLATFORM_CODE = "YOUR_PLATFORM_CODE";
    public static final String APPLY_TOKEN_SERVICE_ID = "YOUR_SERVICE_ID";
    protected String TAG = getClass().getSimpleName();
    private Gson mGson = new Gson();
    /**
     * Static, so setToken and clearToken affect every instance and every caller of getToken.
     */
    private static TokenInfoBean token;

    public static void clearToken() {
        token = null;
    }

    public static TokenInfoBean getToken() {
        return token;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> params = InterceptorUtils.getParams(request);
        Response proceed;
        if (isNeedToken(request, params)) {
            String method = params.get("method");

            TokenInfoBean tokeninfo;

            // A thread that waited here sees the token the first thread stored, and skips a second
            // fetch.
            synchronized (TokenInfoBean.class) {
                tokeninfo = getToken();

                if (tokeninfo == null || !tokeninfo.isValid()) {
                    if (isAutoReplaceToken(method)) {
                        // chain.proceed sends the token request only through the interceptors
                        // after this one.
                        RspToken rspToken = requestToken(chain);

                        if (rspToken != null && rspToken.isSuccess() && rspToken.getData() != null) {
                            tokeninfo = mGson.fromJson(rspToken.getData(), TokenInfoBean.class);
                            // The fetch time is recorded on the bean, and the random string
                            // requestToken sent is copied from the response object.
                            tokeninfo.setTokenOriginTime(System.currentTimeMillis());
                            //增加随机串
                            tokeninfo.setRandStr(rspToken.getRandStr());
                            setToken(tokeninfo);
                        }
                    }
                }
            }

            String tokenStr = null;
            if(tokeninfo != null && tokeninfo.getToken() != null) {
                tokenStr = tokeninfo.getToken();
            }
            Logger.debug(TAG, "###TokenInterceptor 添加token:" + (tokenStr != null));
            if (tokenStr != null) {
                params.put("accesstoken", tokenStr);
            }
            Request newRequest = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params);
            proceed = chain.proceed(newRequest);
        } else {
            proceed = chain.proceed(request);
        }
        return proceed;
    }

    /**
     * Builds a GET to the token gateway carrying serviceId and a URL-encoded JSON parameter with
     * access name, platform code, service id, a fresh id as random string, and metadata holding
     * the device serial and that same id. Returns null on a non-success status or any exception.
     */
    private RspToken requestToken(Interceptor.Chain chain) {

        RspToken rspToken = null;
        try {
            String ranstr = IdGenerator.generateId();
            HashMap<String, String> params = new HashMap<>();
            RequestTokenParamBean parameter = new RequestTokenParamBean();
            parameter.setAccessName(ACCESS_NAME);
            parameter.setPlatformCode(DEFAULT_PLATFORM_CODE);
            parameter.setServiceId(APPLY_TOKEN_SERVICE_ID);
            parameter.setRandomStr(ranstr);

            Map<String, String> metadata = new HashMap<>();
            metadata.put("sn", DeviceInfo.getSerialNumber());
            metadata.put("ranstr", ranstr);
            parameter.setMetadata(mGson.toJson(metadata));
            String paramStr = mGson.toJson(parameter);

            params.put("serviceId", APPLY_TOKEN_SERVICE_ID);
            params.put("parameter", URLEncoder.encode(paramStr, "utf-8"));

            Request requestGet = InterceptorUtils.buildRequestGet(HttpUrl.parse(DEBUG_APPLY_TOKEN_PARSE_URL), null, params, true);
            Response proceed = chain.proceed(requestGet);
            if (proceed.isSuccessful()) {
                String data = proceed.body().string();
                rspToken = mGson.fromJson(data, RspToken.class);
                // Kept on the response so the caller can store it with the token, where
                // AesInterceptor later reads it through getRandStr.
                rspToken.setRandStr(ranstr);
            } else {
                proceed.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rspToken;
    }


    public static void setToken(TokenInfoBean token) {
        TokenInterceptor.token = token;
    }

    public boolean isNeedToken(Request request, Map<String, String> params) {
        String tokenPattern = request.url().url().toString();
        String method = params.get("method");
        // Because only the gateway URL is excluded, the token request itself is never given a
        // token.
        if (tokenPattern.startsWith(DEBUG_APPLY_TOKEN_PARSE_URL)) {
            //是申请token的api不用加
            return false;
        }
        return true;
    }

    /**
     * Always true, so every missing or invalid token leads to a fetch.
     */
    public boolean isAutoReplaceToken(String method) {
        return true;
    }

}
