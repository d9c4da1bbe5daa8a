/*
 * Sends HTTP requests through a shared OkHttpClient and delivers the outcome of each one to a
 * BaseOkHttpCallback on the Android main thread. Each public request method builds an okhttp3
 * Request and asks the callback's onRequestBefore whether to go on. It then enqueues the call, and
 * the background Callback sorts the response into success, token error or error. The callback*
 * helpers post the matching callback method through mHandler. For result types other than String,
 * the body text is parsed with GsonUtils into callback.mType. Downloads write the body into a
 * memory-mapped file, and uploads send multipart forms.
 */
package com.jallalor.mds.sdk.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.jallalor.mds.sdk.okhttp.JbtOkHttp;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.HttpUtils;
import com.jallalor.mds.sdk.helper.log.android.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OkHttpRequest {

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Both constructors set these two fields. mHandler is bound to the main looper, so every
     * posted callback runs on the UI thread, whichever thread built this object.
     */
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;
    /**
     * getInstance creates this lazily, using the client from JbtOkHttp; objects made with the
     * public constructor are separate from it.
     */
    private static OkHttpRequest mInstance;
    /**
     * buildRequestBody reads this through getCharset, and setCharset may change or clear it.
     */
    private String charset = "utf-8";
    /**
     * Holds the call most recently started by okHttpDownloadOne; each new download replaces it.
     */
    private static Call downCall;

    private OkHttpRequest() {
        mOkHttpClient = JbtOkHttp.getInstance().getOkHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses double-checked locking. The first check skips the lock once an instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating one.
     */
    public static OkHttpRequest getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpRequest.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpRequest();
                }
            }
        }
        return mInstance;
    }

    public OkHttpRequest(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void parseParams(Map<String, Object> params) {

    }

    public void get(String url, BaseOkHttpCallback callback) {
        get(url, null, callback);
    }

    public void get(String url, Map<String, ?> params, BaseOkHttpCallback callback) {
        // The params are copied into a HashMap<String, Object> because buildRequest takes that
        // type, while this overload accepts Map<String, ?>; a null map stays null.
        doRequest(buildGetRequest(url, params == null ? null : new HashMap<String, Object>(params)), callback);
    }

    public void post(String url, Map<String, Object> params, BaseOkHttpCallback callback) {
        doRequest(buildRequest(url, params, HttpMethodType.POST), callback);
    }

    
    /**
     * Works like post but is handled by doRequestTwo, which skips the result-code check; params
     * must not be null because it is logged with toString().
     */
    public void post_two(String url, Map<String, Object> params, BaseOkHttpCallback callback) {
        Logger.logDebug("okhttprequest", "==rokhttp=" + url + "==params=" + params.toString());
        doRequestTwo(buildRequest(url, params, HttpMethodType.POST), callback);
    }

    private Request buildGetRequest(String url, Map<String, Object> params) {
        return buildRequest(url, params, HttpMethodType.GET);
    }

    /**
     * GET puts params into the URL through HttpUtils.buildUrlFromParams and sends no body, while
     * POST keeps the URL as given and sends params as a form body.
     */
    private Request buildRequest(String url, Map<String, Object> params, HttpMethodType methodType) {
        Request.Builder builder = new Request.Builder();
        if (methodType == HttpMethodType.GET) {
            builder.url(HttpUtils.buildUrlFromParams(url, params));
            builder.get();
        } else if (methodType == HttpMethodType.POST) {
            builder.url(url);
            builder.post(buildRequestBody(params));
        }
        return builder.build();
    }

    /**
     * Each entry becomes one form field whose value is the entry value's toString(); a null params
     * map yields an empty form body.
     */
    private RequestBody buildRequestBody(Map<String, Object> params) {
        FormBody.Builder bulider = new FormBody.Builder();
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
                    bulider.add(entry.getKey(), entry.getValue().toString());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return bulider.build();
    }

    
    /**
     * Everything up to enqueue runs on the caller's thread. onFailure and onResponse run on an
     * OkHttp background thread, so each user-facing result is handed to the main thread through
     * the callback* helpers. The one exception is onRequestComplete, which is called directly on
     * that background thread.
     */
    private void doRequest(Request request, BaseOkHttpCallback callback) {
        // A false return cancels the request before any Call is created, and this method then
        // invokes no other callback method.
        if (!callback.onRequestBefore(request)) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onRequestComplete(response);
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and can be consumed only once, so
                    // this one text is both passed on as is and parsed.
                    String resultStr = response.body().string();
                    // This is an identity comparison with String.class: a callback typed as String
                    // gets the raw text without any JSON parsing.
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, response, resultStr);
                    } else {
                        try {
                            // Only JsonParseException is caught around this parse.
                            Object resultObj = GsonUtils.fromJson(resultStr, callback.mType);
                            // A parsed BaseHttpRespond with result code "0012" goes to
                            // onTokenError even though response.isSuccessful() was true.
                            if (resultObj != null && resultObj instanceof BaseHttpRespond
                                    && "0012".equals(((BaseHttpRespond) resultObj).getResultcode())
                            ) {
                                callbackTokenError(callback, response);
                            } else {
                                callbackSuccess(callback, response, resultObj);
                            }
                        } catch (JsonParseException e) {
                            // Unparseable text reports onError with response.code() and a null
                            // exception.
                            callbackError(callback, response, response.code(), null);
                        }
                    }
                } else {
                    // response.code() values 401, 402 and 403 go to onTokenError; any other value
                    // goes to onError.
                    if (response.code() == TOKEN_ERROR || response.code() ==
                            TOKEN_EXPIRE || response.code() == TOKEN_MISSING) {
                        callbackTokenError(callback, response);
                    } else {
                        callbackError(callback, response, response.code(), null);
                    }
                }
            }
        });
    }


    
    /**
     * Follows the same flow as doRequest, except that a parsed result goes straight to onSuccess
     * with no BaseHttpRespond result-code check, and the body text and target type are logged.
     */
    private void doRequestTwo(Request request, BaseOkHttpCallback callback) {
        if (!callback.onRequestBefore(request)) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onRequestComplete(response);
                if (response.isSuccessful()) {
                    String resultStr = response.body().string();
                    Logger.logDebug("okhttprequest", "==resultstr=" + resultStr);
                    // callback.mType must not be null here, since toString() is called on it.
                    Logger.logDebug("okhttprequest", "==rcallback.mType=" + callback.mType.toString());
                    if (callback.mType == String.class) {
                        callbackSuccess(callback, response, resultStr);
                    } else {
                        try {
                            Object resultObj = GsonUtils.fromJson(resultStr, callback.mType);
                            callbackSuccess(callback, response, resultObj);
                        } catch (JsonParseException e) {
                            callbackError(callback, response, response.code(), null);
                        }
                    }
                } else {
                    if (response.code() == TOKEN_ERROR || response.code() ==
                            TOKEN_EXPIRE || response.code() == TOKEN_MISSING) {
                        callbackTokenError(callback, response);
                    } else {
                        callbackError(callback, response, response.code(), null);
                    }
                }
            }
        });
    }


    /**
     * The compiler picks between the two callbackSuccess overloads by the static type of the third
     * argument. String text comes here, while parsed objects and the downloaded File go to the
     * Object overload.
     */
    private void callbackSuccess(final BaseOkHttpCallback callback, final Response
            response, final String resultStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, resultStr);
            }
        });
    }

    private void callbackSuccess(final BaseOkHttpCallback callback, final Response
            response, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, obj);
            }
        });
    }

    /**
     * Reports the HTTP status code. A token error found from result code "0012" on a successful
     * response therefore passes 200 or another 2xx code, not a value from 401 to 403.
     */
    private void callbackTokenError(final BaseOkHttpCallback callback, final Response
            response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTokenError(response, response.code());
            }
        });
    }

    /**
     * Every caller in this class passes null for e.
     */
    private void callbackError(final BaseOkHttpCallback callback, final Response
            response, final int errorCode, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response, errorCode, e);
            }
        });
    }

    /**
     * Used both for OkHttp network failures and for download failures, with the request built by
     * the calling method.
     */
    private void callbackFailure(final BaseOkHttpCallback callback, final Request request,
                                 final IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailure(request, e);
            }
        });
    }

    /**
     * Returns the text after the last '/', so "files/app/report.pdf" gives "report.pdf". A path
     * without '/' is returned whole, and a path ending in '/' gives an empty string.
     */
    public String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }

    /**
     * Saves the body of a plain GET to destFileDir under the last path segment of url, then posts
     * the File to onSuccess. Unlike the other request methods, it calls neither onRequestBefore
     * nor onRequestComplete.
     */
    public void okHttpDownloadOne(final String url, final String destFileDir, final BaseOkHttpCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        final Request request = builder.build();
        downCall = mOkHttpClient.newCall(request);
        downCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call downCall, Response downResponse) {
                InputStream is = null;

                byte[] buf = new byte[2048];
                int len = 0;
                final MappedByteBuffer mapBuffer;
                RandomAccessFile raf = null;
                FileChannel fc = null;
                // byteStream() is taken before the try so that the finally block can close it on
                // every path, including the early return for a failed status.
                ResponseBody body = downResponse.body();
                is = body.byteStream();
                try {
                    if (!downResponse.isSuccessful()) {
                        callbackError(callback, downResponse, downResponse.code(), null);
                        return;
                    }
                    // contentLength() is -1 when the length is unknown, so such downloads end in
                    // onError with the response code, just like empty ones.
                    long size = body.contentLength();
                    File file = new File(destFileDir, getFileName(url));
                    // "rwd" opens the file for reading and writing, with each content update
                    // written synchronously to the device.
                    raf = new RandomAccessFile(file, "rwd");
                    fc = raf.getChannel();
                    if (size > 0) {
                        // The mapping spans exactly size bytes from offset 0. A 5000-byte body,
                        // for example, arrives in reads of at most 2048 bytes each, and each put
                        // advances the buffer position by the count read.
                        mapBuffer = fc.map(FileChannel.MapMode.READ_WRITE, 0, size);
                        while ((len = is.read(buf)) != -1) {
                            mapBuffer.put(buf, 0, len);

                        }
                        callbackSuccess(callback, downResponse, file);
                    } else {
                        callbackError(callback, downResponse, downResponse.code(), null);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error reports onError with response.code() and a null
                    // exception.
                    callbackError(callback, downResponse, downResponse.code(), null);
                } finally {
                    try {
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
            public void onFailure(Call arg0, IOException arg1) {
                callbackFailure(callback, request, arg1);
            }
        });
    }


    /**
     * Sends each path in images as a PNG file part named by its list index ("0", "1", ...), plus
     * one text part per params entry, in a multipart/form-data POST. The reply body is always
     * passed to onSuccess as a String, whatever callback.mType is, and any non-2xx code goes to
     * onError.
     */
    public void uploadImg(String url, List<String> images, Map<String, Object> params, final BaseOkHttpCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < images.size(); i++) {
            File file = new File(images.get(i));
            builder.addFormDataPart(String.valueOf(i), file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        }

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
            }
        }
        MultipartBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(requestBody);

        final Request request = requestBuilder.build();
        if (!callback.onRequestBefore(request)) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response resultResponse) throws IOException {
                callback.onRequestComplete(resultResponse);

                if (resultResponse.isSuccessful()) {
                    String result = resultResponse.body().string();
                    callbackSuccess(callback, resultResponse, result);
                } else {
                    callbackError(callback, resultResponse, resultResponse.code(), null);
                }
            }

        });

    }


    /**
     * Works like uploadImg, but every file part shares the field name "dbFile" with type
     * multipart/form-data. The reply is parsed as in doRequest, and result code "0012" is sent to
     * onTokenError.
     */
    public void uploadFile(String url, List<String> files, Map<String, Object> params, final BaseOkHttpCallback callback) {
        MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
        MediaType MEDIA_TYPE_FILE = MediaType.parse("multipart/form-data");

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            builder.addFormDataPart("dbFile", file.getName(), RequestBody.create(MEDIA_TYPE_FILE, file));
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
            }
        }
        MultipartBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(requestBody);

        final Request request = requestBuilder.build();
        if (!callback.onRequestBefore(request)) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response resultResponse) throws IOException {
                callback.onRequestComplete(resultResponse);
                if (resultResponse.isSuccessful()) {
                    String result = resultResponse.body().string();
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
                            callbackError(callback, resultResponse, resultResponse.code(), null);
                        }
                    }
                } else {
                    // Unlike doRequest, response.code() values 401 to 403 go to onError here, not
                    // onTokenError.
                    callbackError(callback, resultResponse, resultResponse.code(), null);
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
     * These values are compared with response.code() in doRequest and doRequestTwo.
     */
    public static final int TOKEN_MISSING = 401;
    public static final int TOKEN_ERROR = 402;// token失效
    public static final int TOKEN_EXPIRE = 403;

    /**
     * buildRequest handles exactly these two values.
     */
    public enum HttpMethodType {
        GET, POST
    }
}
