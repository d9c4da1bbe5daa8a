package com.jallalor.mds.sdk.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.HttpUtils;
import com.jallalor.mds.sdk.util.Logger;

import h.a0;
import h.b0;
import h.c0;
import h.e0;
import h.f0;
import h.f_2;
import h.g0;
import h.g_2;
import h.h0;
import h.v;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;

/**
 * Sends requests through one client and posts every result callback except onRequestComplete to
 * mHandler, so those callback methods run on the main thread.
 */
public class OkHttpRequest {

    private static final a0 MEDIA_TYPE_PNG = a0.f("image/png");
    private static final a0 MEDIA_TYPE_STREAM = a0.f("application/octet-stream");

    private c0 mOkHttpClient;
    private Handler mHandler;
    private static OkHttpRequest mInstance;
    private String charset = "utf-8";
    private static f_2 downCall;

    /**
     * The shared instance takes its client from JbtOkHttp. The Handler is bound to the main looper
     * whichever thread first calls getInstance.
     */
    private OkHttpRequest() {
        mOkHttpClient = JbtOkHttp.getInstance().getOkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttpRequest getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (mInstance == null) {
            synchronized (OkHttpRequest.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpRequest();
                }
            }
        }
        return mInstance;
    }

    /**
     * An instance built here uses the given client and is separate from the one returned by
     * getInstance.
     */
    public OkHttpRequest(c0 okHttpClient) {
        mOkHttpClient = okHttpClient;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void parseParams(Map<String, Object> params) {

    }

    public void get(String url, BaseOkHttpCallback callback) {
        get(url, null, callback);
    }

    public void get(String url, Map<String, Object> params, BaseOkHttpCallback callback) {
        doRequest(buildGetRequest(url, params), callback);
    }

    public void post(String url, Map<String, Object> params, BaseOkHttpCallback callback) {
        doRequest(buildRequest(url, params, HttpMethodType.POST), callback);
    }

    
    /**
     * Same as post, but it logs the url and params and skips the "0012" result-code check. params
     * must be non-null because toString is called on it for the log.
     */
    public void post_two(String url, Map<String, Object> params, BaseOkHttpCallback callback) {
        Logger.logDebug("okhttprequest", "==rokhttp=" + url + "==params=" + params.toString());
        doRequestTwo(buildRequest(url, params, HttpMethodType.POST), callback);
    }

    private e0 buildGetRequest(String url, Map<String, Object> params) {
        return buildRequest(url, params, HttpMethodType.GET);
    }

    /**
     * Only GET and POST are handled. For GET, params go into the URL through HttpUtils; for POST
     * they go into the form body.
     */
    private e0 buildRequest(String url, Map<String, Object> params, HttpMethodType methodType) {
        e0.a builder = new e0.a();
        if (methodType == HttpMethodType.GET) {
            builder.p(HttpUtils.buildUrlFromParams(url, params));
            builder.g();
        } else if (methodType == HttpMethodType.POST) {
            builder.p(url);
            builder.l(buildRequestBody(params));
        }
        return builder.b();
    }

    /**
     * Null params give an empty body. Each entry is added with its value's toString, so values
     * must be non-null.
     */
    private f0 buildRequestBody(Map<String, Object> params) {
        v.a bulider = new v.a();
        if (params != null) {
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        if (getCharset() != null) {
                            URLEncoder.encode(entry.getValue().toString(), getCharset());
                        } else {
                            entry.getValue().toString();
                        }
                    }
                    bulider.a(entry.getKey(), entry.getValue().toString());
                }
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset ends the loop at the first non-null value, so the body
                // keeps only the entries added before it.
                e.printStackTrace();
            }
        }
        return bulider.c();
    }

    
    private void doRequest(e0 request, BaseOkHttpCallback callback) {
        // If onRequestBefore returns false, no call is made and no other callback fires for this
        // request.
        if (!callback.onRequestBefore(request)) {
            return;
        }
        f_2 call = mOkHttpClient.x(request);
        call.enqueue(new g_2() {
            @Override
            public void onFailure(f_2 call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(f_2 call, g0 response) {
                // This runs on the enqueue callback's thread, not through mHandler, and before the
                // body is read.
                callback.onRequestComplete(response);
                if (response.B()) {
                    String resultStr = response.a().string();
                    // A callback whose mType is String gets the raw text; any other type is parsed
                    // with Gson into mType.
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, response, resultStr);
                    } else {
                        try {
                            Object resultObj = GsonUtils.fromJson(resultStr, callback.mType);
                            // A parsed BaseHttpRespond with result code "0012" goes to
                            // onTokenError even though response.B() was true.
                            if (resultObj != null && resultObj instanceof BaseHttpRespond
                                    && "0012".equals(((BaseHttpRespond) resultObj).getResultcode())
                            ) {
                                callbackTokenError(callback, response);
                            } else {
                                callbackSuccess(callback, response, resultObj);
                            }
                        } catch (JsonParseException e) {
                            // Unparseable text reports onError with response.k() and a null
                            // exception.
                            callbackError(callback, response, response.k(), null);
                        }
                    }
                } else {
                    // response.k() values 401, 402 and 403 go to onTokenError; any other value
                    // goes to onError.
                    if (response.k() == TOKEN_ERROR || response.k() ==
                            TOKEN_EXPIRE || response.k() == TOKEN_MISSING) {
                        callbackTokenError(callback, response);
                    } else {
                        callbackError(callback, response, response.k(), null);
                    }
                }
            }
        });
    }


    
    /**
     * Same flow as doRequest but logs the body and mType, and parsed results never go to
     * onTokenError.
     */
    private void doRequestTwo(e0 request, BaseOkHttpCallback callback) {
        if (!callback.onRequestBefore(request)) {
            return;
        }
        f_2 call = mOkHttpClient.x(request);
        call.enqueue(new g_2() {
            @Override
            public void onFailure(f_2 call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(f_2 call, g0 response) {
                callback.onRequestComplete(response);
                if (response.B()) {
                    String resultStr = response.a().string();
                    Logger.logDebug("okhttprequest", "==resultstr=" + resultStr);
                    Logger.logDebug("okhttprequest", "==rcallback.mType=" + callback.mType.toString());
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, response, resultStr);
                    } else {
                        try {
                            Object resultObj = GsonUtils.fromJson(resultStr, callback.mType);
                            callbackSuccess(callback, response, resultObj);
                        } catch (JsonParseException e) {
                            callbackError(callback, response, response.k(), null);
                        }
                    }
                } else {
                    if (response.k() == TOKEN_ERROR || response.k() ==
                            TOKEN_EXPIRE || response.k() == TOKEN_MISSING) {
                        callbackTokenError(callback, response);
                    } else {
                        callbackError(callback, response, response.k(), null);
                    }
                }
            }
        });
    }


    /**
     * The String overload serves raw-text results; the Object overload serves parsed results and
     * downloaded files.
     */
    private void callbackSuccess(final BaseOkHttpCallback callback, final g0
            response, final String resultStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, resultStr);
            }
        });
    }

    private void callbackSuccess(final BaseOkHttpCallback callback, final g0
            response, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, obj);
            }
        });
    }

    private void callbackTokenError(final BaseOkHttpCallback callback, final g0
            response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTokenError(response, response.k());
            }
        });
    }

    private void callbackError(final BaseOkHttpCallback callback, final g0
            response, final int errorCode, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response, errorCode, e);
            }
        });
    }

    private void callbackFailure(final BaseOkHttpCallback callback, final e0 request,
                                 final IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailure(request, e);
            }
        });
    }

    /**
     * Returns the text after the last "/", for example "a/b/c.zip" gives "c.zip". A path without
     * "/" is returned whole; a trailing "/" gives "".
     */
    public String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }

    /**
     * Saves the body into destFileDir under the last URL segment. downCall is static, so it holds
     * only the most recently started download.
     */
    public void okHttpDownloadOne(final String url, final String destFileDir, final BaseOkHttpCallback callback) {
        e0.a builder = new e0.a();
        builder.p(url);
        final e0 request = builder.b();
        downCall = mOkHttpClient.x(request);
        downCall.enqueue(new g_2() {

            @Override
            public void onResponse(f_2 downCall, g0 downResponse) {
                InputStream is = null;

                byte[] buf = new byte[2048];
                int len = 0;
                final MappedByteBuffer mapBuffer;
                RandomAccessFile raf = null;
                FileChannel fc = null;
                h0 body = downResponse.a();
                is = body.byteStream();
                try {
                    long size = body.contentLength();
                    File file = new File(destFileDir, getFileName(url));
                    // In "rwd" mode, every change to the file's content is written to storage
                    // synchronously. Opening the file creates it even if nothing is written later.
                    raf = new RandomAccessFile(file, "rwd");
                    fc = raf.getChannel();
                    // The file is mapped to exactly contentLength bytes. A length of zero or below
                    // reports onError and leaves the file empty.
                    if (size > 0) {
                        mapBuffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, size);
                        while ((len = is.read(buf)) != -1) {
                            mapBuffer.put(buf, 0, len);

                        }
                        // On success, the callback receives the File through the Object overload.
                        callbackSuccess(callback, downResponse, file);
                    } else {
                        callbackError(callback, downResponse, downResponse.k(), null);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error reports onError with response.k() and a null
                    // exception.
                    callbackError(callback, downResponse, downResponse.k(), null);
                } finally {
                    try {
                        // is is assigned before the try, so it is not null here. fc and raf may
                        // still be null if opening the file failed.
                        is.close();
                        if (fc != null) {
                            fc.close();
                        }
                        if (raf != null) {
                            raf.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(f_2 arg0, IOException arg1) {

            }
        });
    }


    /**
     * Each image becomes a part named by its list index ("0", "1", ...) and labelled with
     * MEDIA_TYPE_PNG. Text fields from params follow the files, and every param value must be
     * non-null.
     */
    public void uploadImg(String url, List<String> images, Map<String, Object> params, final BaseOkHttpCallback callback) {
        b0.a builder = new b0.a();
        builder.e(b0.g);
        for (int i = 0; i < images.size(); i++) {
            File file = new File(images.get(i));
            builder.b(String.valueOf(i), file.getName(), f0.create(MEDIA_TYPE_PNG, file));
        }

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.a(entry.getKey(), entry.getValue().toString());
            }
        }
        b0 requestBody = builder.d();
        e0.a requestBuilder = new e0.a();
        requestBuilder.p(url).l(requestBody);

        final e0 request = requestBuilder.b();
        callback.onRequestBefore(request);
        f_2 call = mOkHttpClient.x(request);
        call.enqueue(new g_2() {

            @Override
            public void onFailure(f_2 call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(f_2 call, g0 resultResponse) {
                callback.onRequestComplete(resultResponse);

                if (resultResponse.B()) {
                    String result = resultResponse.a().string();
                    // Success always passes the raw String, whatever mType is, and no token codes
                    // are checked.
                    callbackSuccess(callback, resultResponse, result);
                } else {
                    callbackError(callback, resultResponse, resultResponse.k(), null);
                }
            }

        });

    }


    /**
     * Every file goes in under the same part name "dbFile", labelled with MEDIA_TYPE_FILE. Every
     * param value must be non-null.
     */
    public void uploadFile(String url, List<String> files, Map<String, Object> params, final BaseOkHttpCallback callback) {
        a0 MEDIA_TYPE_STREAM = a0.f("application/octet-stream");
        a0 MEDIA_TYPE_FILE = a0.f("multipart/form-data");

        b0.a builder = new b0.a();
        builder.e(b0.g);
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            builder.b("dbFile", file.getName(), f0.create(MEDIA_TYPE_FILE, file));
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.a(entry.getKey(), entry.getValue().toString());
            }
        }
        b0 requestBody = builder.d();
        e0.a requestBuilder = new e0.a();
        requestBuilder.p(url).l(requestBody);

        final e0 request = requestBuilder.b();
        if (!callback.onRequestBefore(request)) {
            return;
        }
        f_2 call = mOkHttpClient.x(request);
        call.enqueue(new g_2() {

            @Override
            public void onFailure(f_2 call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(f_2 call, g0 resultResponse) {
                callback.onRequestComplete(resultResponse);
                if (resultResponse.B()) {
                    String result = resultResponse.a().string();
                    // Parses like doRequest, including the "0012" check.
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, resultResponse, result);
                    } else {
                        try {
                            Object resultObj = GsonUtils.fromJson(result, callback.mType);
                            if (resultObj != null && resultObj instanceof BaseHttpRespond
                                    && "0012".equals(((BaseHttpRespond) resultObj).getResultcode())
                            ) {
                                callbackTokenError(callback, resultResponse);
                            } else {
                                callbackSuccess(callback, resultResponse, resultObj);
                            }
                        } catch (JsonParseException e) {
                            callbackError(callback, resultResponse, resultResponse.k(), null);
                        }
                    }
                } else {
                    // Unlike doRequest, response.k() values 401 to 403 go to onError here, not
                    // onTokenError.
                    callbackError(callback, resultResponse, resultResponse.k(), null);
                }
            }

        });

    }




    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }


    /**
     * These values are compared with response.k() in doRequest and doRequestTwo.
     */
    public static final int TOKEN_MISSING = 401;
    public static final int TOKEN_ERROR = 402;// token失效
    public static final int TOKEN_EXPIRE = 403;

    public enum HttpMethodType {
        GET, POST
    }
}
