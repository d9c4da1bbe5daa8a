/*
 * Replaces the query parameter of special-data requests to the diagnostic platform URL with an
 * encrypted form before the signing interceptor runs. The encryption input combines the device
 * serial, the current time and the random string of the token held by TokenInterceptor. The same
 * timestamp is written into the params, so the signature is computed over it.
 */
package com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.vin.AESUtils;
import com.jallalor.mds.sdk.vin.InterceptorUtils;
import com.jallalor.mds.sdk.vin.bean.TokenInfoBean;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.CallServiceUtil;

import security.crypto.codec.util.DataStreamCallback;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.Map;

/**
 * Encrypts the "query" parameter only for LOAD_SPECIAL calls to AppConfig.dsPlatformUrl. All other
 * requests pass through unchanged.
 */
public class AesInterceptor implements Interceptor {
    private AESUtils.PBKDF2SHA1Provider mProvider;
    private AESUtils mAESUtils;
    public AesInterceptor() {
        mAESUtils = new AESUtils();
        mProvider = new AESUtils.PBKDF2SHA1Provider();
        mAESUtils.setKeyProvider(mProvider);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> params = InterceptorUtils.getParams(request);
        String method = params.get("method");
        if (request.url().url().toString().startsWith(AppConfig.dsPlatformUrl)){
            if(CallServiceUtil.LOAD_SPECIAL.equals(method)){
                return chain.proceed(encryptAes(request, params, "query", mAESUtils));
            }
        }
        return chain.proceed(request);


    }
    /**
     * AES加密
     */
    private Request encryptAes(Request request, Map<String, String> map, String encryptKey, AESUtils aesUtils) {
        String oriData = map.get(encryptKey);
        // A request without a query goes on unchanged, so no timestamp is added here and
        // CommonParamInterceptor generates its own.
        if (oriData == null) {
            return request;
        }
        TokenInfoBean token = TokenInterceptor.getToken();
        // With no token yet, the session value is formatted with an empty random string.
        String ranStr = "";
        if (token != null) {
            ranStr = token.getRandStr();
        }

        long timestamp = System.currentTimeMillis();
        String appId = String.format(AppConfig.cookieValue, "" + DeviceInfo.getSn(), timestamp);
        String sessionId = String.format(AppConfig.sessionId, ranStr);
        String iv = AppConfig.deviceName;
        int serviceId = 20202;
        String encrypt = DataStreamCallback.encryptString(oriData, appId, sessionId, iv, serviceId);


        map.put(encryptKey, encrypt);
        // Storing the timestamp used for encryption makes CommonParamInterceptor reuse it instead
        // of reading the clock again, so the signature and the ciphertext share one time value.
        map.put(CommonParamInterceptor.PARAM_TIMESTAMP, timestamp + "");
        request = InterceptorUtils.buildRequest(request, request.url(), request.headers(), map);
        return request;
    }
}
