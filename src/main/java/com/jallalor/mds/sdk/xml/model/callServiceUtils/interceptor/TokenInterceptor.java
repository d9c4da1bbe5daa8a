/*
 * Attaches an access token to every request except the token-gateway call, fetching a new token
 * through the same chain when the stored one is missing or invalid. The token lives in a static
 * field shared by all instances, and AesInterceptor reads its random string. Refresh runs under
 * the TokenInfoBean class lock, so at most one fetch runs at a time and threads entering after a
 * successful fetch reuse its token. If the fetch fails, the request is still sent.
 */
package com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.helper.log.android.Logger;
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

/***
 * Token拦截器
 */
public class TokenInterceptor implements Interceptor {
    /* token解析地址*/
    public static String DEBUG_APPLY_TOKEN_PARSE_URL = AppConfig.tokenGatewayUrl;

    /* 平台code*/
    public static final String DEFAULT_PLATFORM_CODE = "6665001";
    /* 接入名称*/
    public static final String ACCESS_NAME = "MDS_SCAN";
    /*服务ID 6665001001请求token服务*/
    public static final String APPLY_TOKEN_SERVICE_ID = "6665001001";
    /**
     * token
     */
    private static TokenInfoBean token;

    protected String TAG = getClass().getSimpleName();

    private Gson mGson = new Gson();

    /***
     * 是否需要Token
     */
    public boolean isNeedToken(Request request, Map<String, String> map) {

        String url = request.url().url().toString();
        String method = map.get(CommonParamInterceptor.PARAM_METHOD);

        return !url.startsWith(DEBUG_APPLY_TOKEN_PARSE_URL);

    }

    /***
     * 是否需要自动去申请Token
     */
    public boolean isAutoReplaceToken(String method) {
        // Returning true lets every method trigger a refresh; the method argument is not
        // consulted.
        return true;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> params = InterceptorUtils.getParams(request);
        Response response = null;

        if (isNeedToken(request, params)) {
            String method = params.get(CommonParamInterceptor.PARAM_METHOD);

            TokenInfoBean info = null;
            synchronized (TokenInfoBean.class) {
                info = getToken();

                //token缺失或过期，重新申请token
                if ((info == null || !info.isValid()) && isAutoReplaceToken(method)) {
                    RspToken rspToken = requestToken(chain);
                    if (rspToken != null && rspToken.isSuccess() && rspToken.getData() != null) {
                        info = mGson.fromJson(rspToken.getData(), TokenInfoBean.class);

                        // The fetch time and the locally generated random string are stored with
                        // the token; that random string is what AesInterceptor later reads.
                        info.setTokenOriginTime(System.currentTimeMillis());
                        info.setRandStr(rspToken.getRandStr());

                        setToken(info);
                    }
                }
            }

            String token = null;
            if (info != null && info.getToken() != null) {
                token = info.getToken();
            }
            Logger.log(TAG, "###TokenInterceptor 添加token:" + (token != null ? "***" : null));

            if (token != null)
                params.put("accesstoken", token);

            // The request is rebuilt even when no token was found, carrying the same params.
            request = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params);
        }

        response = chain.proceed(request);
        return response;
    }


    /**
     * 申请token
     */
    private RspToken requestToken(Interceptor.Chain chain) {
        // Sends a GET to the token gateway with the JSON request bean URL-encoded into
        // "parameter"; its metadata is itself a JSON string holding the device serial and the same
        // ranstr.
        RspToken rspToken = null;
        try {
            String ranstr = IdGenerator.generateId();

            RequestTokenParamBean requestTokenParamBean = new RequestTokenParamBean();
            requestTokenParamBean.setAccessName(ACCESS_NAME);
            requestTokenParamBean.setPlatformCode(DEFAULT_PLATFORM_CODE);

            requestTokenParamBean.setServiceId(APPLY_TOKEN_SERVICE_ID);
            requestTokenParamBean.setRandomStr(ranstr);

            HashMap<String, Object> metaDataMap = new HashMap<String, Object>();
            metaDataMap.put("sn", DeviceInfo.getSn());
            metaDataMap.put("ranstr", ranstr);

            requestTokenParamBean.setMetadata(mGson.toJson(metaDataMap));

            String param = mGson.toJson(requestTokenParamBean);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("serviceId", APPLY_TOKEN_SERVICE_ID);
            params.put("parameter", URLEncoder.encode(param, "utf-8"));


            Request request = InterceptorUtils.buildRequestGet(HttpUrl.parse(DEBUG_APPLY_TOKEN_PARSE_URL), null, params, true);

            // chain.proceed sends this request through the interceptors after this one;
            // CommonParamInterceptor leaves it unsigned because of its URL check.
            Response rspRetrofit = chain.proceed(request);

            if (rspRetrofit.isSuccessful()) {
                String result = rspRetrofit.body().string();

                rspToken = mGson.fromJson(result, RspToken.class);
                // The generated ranstr is attached to the parsed response so intercept can store
                // it with the token.
                rspToken.setRandStr(ranstr);
            } else {
                // On an unsuccessful response the body is closed and null is returned; any
                // exception, including a parse failure, also yields null.
                rspRetrofit.body().close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rspToken;
    }


    public static void setToken(TokenInfoBean token) {
        TokenInterceptor.token = token;
    }

    /**
     * Storing null makes the next intercepted request fetch a new token.
     */
    public static void clearToken() {
        setToken(null);
    }

    public static TokenInfoBean getToken() {
        return token;
    }

}
