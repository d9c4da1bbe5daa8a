/*
 * Holds one process-wide OkHttpClient and a main-thread Handler, both built by init from the
 * Application and read back through the getters. init must run first: until then the context and
 * client are null, getContext and getOkHttpClient pass them to HttpUtils.checkNotNull, and
 * getMainLooperHandler simply returns null.
 */
package com.jallalor.mds.sdk.okhttp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.utils.HttpUtils;
import com.jallalor.mds.sdk.vin.http.utils.HttpsUtils;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class JbtOkHttp {
    private static JbtOkHttp mJbtOkHttp = null;

    private Handler mMainLooperHandler;
    private OkHttpClient mOkHttpClient;
    private Application context;

    /**
     * These timeouts are read only inside init, so changing them afterwards leaves the built
     * client unchanged until init is called again.
     */
    public static long CONNECT_TIMEOUT_SECONDS = 3;
    public static long READ_TIMEOUT_SECONDS = 10;
    public static long WRITE_TIMEOUT_SECONDS = 10;
    public static long DEFAULT_TIMEOUT_SECONDS = 10;
    public static long REFRESH_TIME = 300;


    private JbtOkHttp() {
    }

    /**
     * The second null check inside the lock keeps a thread that waited on the lock from creating
     * another instance.
     */
    public static JbtOkHttp getInstance() {
        if (mJbtOkHttp == null) {
            synchronized (JbtOkHttp.class) {
                if (mJbtOkHttp == null) {
                    mJbtOkHttp = new JbtOkHttp();
                }
            }
        }
        return mJbtOkHttp;
    }

    public Context getContext() {
        HttpUtils.checkNotNull(context, "please call JbtOkHttp.getInstance().startTransferData() first in application!");
        return context;
    }

    public Handler getMainLooperHandler() {
        return mMainLooperHandler;
    }

    public OkHttpClient getOkHttpClient() {
        HttpUtils.checkNotNull(mOkHttpClient, "please call JbtOkHttp.getInstance().startTransferData() first in application!");
        return mOkHttpClient;
    }

    /**
     * Each call replaces the handler and client and re-runs OkHttpDownloadDB init; returning this
     * lets the call chain straight after getInstance().
     */
    public JbtOkHttp init(Application context) {
        this.context = context;
        mMainLooperHandler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置读取超时时间
        builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        //设置写的超时时间
        builder.writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        //设置连接超时时间
        builder.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        //设置 https 证书参数与主机名校验
        HttpsUtils.SSLParams sslParams = HttpsUtils.buildSSLParams(this.context);
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        //连接失败时重试
        builder.retryOnConnectionFailure(true);
        mOkHttpClient = builder.build();
        OkHttpDownloadDB.getInstance().init();
        return this;
    }

}
