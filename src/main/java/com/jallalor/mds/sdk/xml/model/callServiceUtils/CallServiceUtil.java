/*
 * Provides one lazily created shared HTTP helper whose client sends every request through three
 * interceptors in a fixed order: token attachment, encryption of special queries, then signing.
 * Its two public calls build a parameter map and post it through OkHttpRequest to one of two
 * configured endpoints, and results go to the caller's callback.
 */
package com.jallalor.mds.sdk.xml.model.callServiceUtils;

import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.xml.model.GetImmoSecretCode;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.bean.CallServiceBean;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.AesInterceptor;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.CommonParamInterceptor;
import com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor;

import okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CallServiceUtil {
    public static String LOAD_SPECIAL = "ds.diagnose.lib.special.query";
    private static  CallServiceUtil instance;

    /** okhttp*/
    private OkHttpClient mOkHttpClient;

    /** http请求*/
    private OkHttpRequest mOkHttpRequest;

    private long DEFAULT_TIMEOUT_SECONDS = 30;

    /**
     * OkHttp runs application interceptors in the order they are added. So the access token is in
     * the params before AesInterceptor reads the token's random string, and both exist before
     * CommonParamInterceptor signs. The signature therefore covers the token, the encrypted query
     * and AesInterceptor's timestamp.
     */
    public CallServiceUtil() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(JbtOkHttp.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(JbtOkHttp.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.connectTimeout(JbtOkHttp.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.addInterceptor(new TokenInterceptor());
        builder.addInterceptor(new AesInterceptor());
        builder.addInterceptor(new CommonParamInterceptor());
        mOkHttpClient = builder.build();
        mOkHttpRequest = new OkHttpRequest(mOkHttpClient);
    }

    /**
     * Creates the shared instance on first call; the public constructor still allows separate
     * instances, each building its own client.
     */
    public static CallServiceUtil getInstance(){
        if (instance==null){
            instance=new CallServiceUtil();
        }
        return instance;
    }

    /**
     * Posts to AppConfig.dsPlatformUrl. When methodName is LOAD_SPECIAL, AesInterceptor encrypts the
     * query before it is signed.
     */
    public void loadCallService(String methodName,String query, BaseOkHttpCallback<CallServiceBean> okcallback){
        HashMap<String,Object> params = new HashMap<>();
        // Only method and query are set here; accesstoken, ranstr, timestamp and sign are added by
        // the interceptors.
        params.put("method",methodName);
        params.put("query",query);

        mOkHttpRequest.post(AppConfig.dsPlatformUrl, params, okcallback);
    }

    /**
     * 读取防盗密码
     */
    public void  readImmoSecretCode(Map<String, Object> params,  PreferenceStore preferenceStore, SimpleOkHttpCallback<GetImmoSecretCode> okcallback){
        // The caller's map is filled in directly, and any method value already in it is
        // overwritten.
        params.put("method", "ims.vin.getBaojunVinPassword");
        String vciSn = "";
        // Prefers the stored VCI device serial and falls back to the Bluetooth connector's
        // connected serial when none is stored; an exception in either lookup is printed and
        // leaves vciSn as the empty string.
        try {
            VciDevice vciDevice = VciDeviceHelper.getVciDevice(preferenceStore);
            if (vciDevice == null) {
                vciSn = BluetoothConnector.getInstance().getConnectSn();
            } else {
                vciSn = vciDevice.getVcisn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null serial from either source is sent as an empty snStr rather than left out.
        params.put("snStr", vciSn != null ? vciSn : "");
        mOkHttpRequest.post(AppConfig.portApiUrl, params, okcallback);
    }
}
