/*
 * Wraps one OkHttp client for asynchronous GET, form POST, multipart image upload and file
 * download, and reports each result through a BaseCallback. A request is built from a url and an
 * optional parameter map, then enqueued on OkHttp's worker threads. Each outcome is posted back to
 * the main thread through a Handler. onFailure covers transport errors, onError covers non-2xx
 * codes or unparsable bodies, and onSuccess carries a String, a Gson-parsed object or the
 * downloaded File. In the get, post and upload paths, onRequestBefore runs on the caller's thread
 * and onRequestComplete on the worker thread.
 */
package com.jallalor.mds.sdk.feedback;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpHelper {

    private static String TAG = OkHttpHelper.class.getName();
    /**
     * Content type given to every uploaded file part in uploadImg, whatever the file's real
     * format.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Static, so every helper shares it, and each constructor call replaces it with a freshly
     * built client.
     */
    private static OkHttpClient mOkHttpClient;

    private Gson mGson;

    /**
     * Bound to the main looper, so every onSuccess, onError and onFailure runs on the UI thread
     * rather than on OkHttp's worker thread.
     */
    private Handler mHandler;

    private OkHttpHelper() {

        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        // Reads and writes time out after 10 s and connecting after 15 s, and OkHttp may retry a
        // failed connection on its own.
        mBuilder.readTimeout(10, TimeUnit.SECONDS);
        mBuilder.writeTimeout(10, TimeUnit.SECONDS);
        mBuilder.connectTimeout(15, TimeUnit.SECONDS);
        mBuilder.retryOnConnectionFailure(true);
        mOkHttpClient = mBuilder.build();


        mGson = new Gson();         ///可以配置GsonBuilder
        mHandler = new Handler(Looper.getMainLooper());
    }

    private Request buildGetRequest(String url, Map<String, Object> params) {

        return buildRequest(url, params, HttpMethodType.GET);
    }

    /**
     * Only GET and POST are handled: GET puts params in the query string and POST sends them as a
     * form body. A null map gives the bare url or an empty form.
     */
    private Request buildRequest(String url, Map<String, Object> params, HttpMethodType methodType) {

        Request.Builder builder = new Request.Builder();
        if (methodType == HttpMethodType.GET) {
            builder.url(buildUrlParams(url, params));
            builder.get();
        } else if (methodType == HttpMethodType.POST) {
            builder.url(url);
            builder.post(buildRequestBody(params));
        }
        return builder.build();
    }

    private RequestBody buildRequestBody(Map<String, Object> params) {

        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value goes through toString(), so a null value in the map throws
                // NullPointerException here.
                builder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        return builder.build();
    }

    private String buildUrlParams(String url, Map<String, Object> params) {
        if (params == null) {
            return url;
        }
        StringBuffer stringBuffer = new StringBuffer();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Keys and values are URL-encoded (UTF-8), so "&", "=", "%" and spaces stay in their
            // value; the order follows the map's iteration order.
            try {
                stringBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            stringBuffer.append("&");
        }
        String s = stringBuffer.toString();
        // Drops the '&' left after the last pair.
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        if (url.indexOf("?") > 0) {
            return url + "&" + s;
        } else {
            return url + "?" + s;
        }

    }

    /**
     * Each callback helper posts one BaseCallback method to the main thread, capturing its
     * arguments as finals.
     */
    private void callbackError(final BaseCallback callback, final Response response, final int responseCode,
                               final Exception e) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(response, responseCode, e);
            }
        });
    }

    private void callbackFailure(final BaseCallback callback, final Request requet, final IOException e) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(requet, e);
            }
        });
    }

    private void callbackSuccess(final BaseCallback callback, final Response response, final String resultStr) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, resultStr);
            }
        });
    }

    /**
     * Overload for a Gson-parsed object or a downloaded File; Java picks it over the String
     * overload whenever the argument's static type is not String.
     */
    private void callbackSuccess(final BaseCallback callback, final Response response, final Object object) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, object);
            }
        });
    }

    /**
     * Shared path for get and post: onRequestBefore runs synchronously before enqueueing, then the
     * response decides which callback is posted.
     */
    private void doRequest(final Request request, final BaseCallback callback) {
        try {
            Logger.logDebug(TAG, "==http=" + request.url());
            callback.onRequestBefore(request);
            mOkHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.logDebug(TAG, "==onFailure=");
                    callbackFailure(callback, request, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Called directly on the OkHttp worker thread, before the body is read and
                    // before any posted callback runs.
                    callback.onRequestComplete(response);
                    if (response.isSuccessful()) {
                        // The body is read in full, and every backslash is removed before logging
                        // or parsing, so an escaped quote in the text loses its escape.
                        String resultStr = response.body().string().replace("\\", "");
                        Logger.logDebug(TAG, "==resultStr=" + resultStr);
                        // mType selects the result form: String.class passes the cleaned text, and
                        // any other type is parsed by Gson into that type.
                        if (callback.mType == String.class) {
                            callbackSuccess(callback, response, resultStr);
                        } else {
                            try {
                                Object obj = mGson.fromJson(resultStr, callback.mType);
                                callbackSuccess(callback, response, obj);
                            } catch (JsonParseException e) { // Json解析的错误
                                // A body that does not parse as callback.mType is reported through
                                // onError with response.code() and a null exception.
                                callbackError(callback, response, response.code(), null);
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Other exceptions here are only printed, and no success or error
                                // callback is posted.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Non-2xx status: onError gets the response and its code, with no
                        // exception.
                        callbackError(callback, response, response.code(), null);
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions from onRequestBefore or from enqueueing are printed, and no callback
            // follows.
            e.printStackTrace();
        }
    }

    public static String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        return pathandname.substring(start + 1);

    }

    /**
     * Builds a new helper on every call, which also rebuilds the shared static client.
     */
    public static OkHttpHelper getInstance() {
        return new OkHttpHelper();
    }

    public void get(String url, BaseCallback callback) {

        get(url, null, callback);
    }

    /**
     * Only the most recently started download is kept, so cancleDown cancels that one alone.
     */
    private static Call downCall;

    public static void cancleDown() {
        if (downCall != null) {
            downCall.cancel();
        }
    }

    /**
     * Saves the body under destFileDir, named after the url's last path segment. It memory-maps
     * the file at the reported content length, copies 2048-byte chunks into it, and on success
     * delivers the File.
     */
    public void okHttpDownload(final String url, final String destFileDir, final BaseCallback callback) {
        Logger.logDebug(TAG, "==http=" + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        final Request request = builder.build();
        downCall = mOkHttpClient.newCall(request);
        downCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is logged and reported to the download callback.
                Logger.logDebug(TAG, "==onFailure=");
                callbackFailure(callback, request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                ResponseBody responseBody = response.body();
                if (!response.isSuccessful()) {
                    // Closed here because the stream handling below is skipped on this branch.
                    responseBody.close();
                    callbackError(callback, response, response.code(), null);
                    return;
                }
                InputStream is = responseBody.byteStream();
                //文件的保存路径和文件名
                MappedByteBuffer byteBuffer = null;
                FileChannel channel = null;
                RandomAccessFile accessFile = null;
                try {
                    Logger.logDebug(TAG, "==contentlengh=" + responseBody.contentLength());
                    long fileSize = responseBody.contentLength();

                    File file = new File(destFileDir, getFileName(url));
                    // In "rwd" mode, changes to the file's content are written to storage
                    // synchronously.
                    accessFile = new RandomAccessFile(file, "rwd");
                    channel = accessFile.getChannel();
                    // The mapping is sized by Content-Length. An unknown length of -1 makes map
                    // throw IllegalArgumentException, and a body longer than the mapping overflows
                    // the buffer; both are RuntimeExceptions reported through onError below.
                    byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, fileSize);
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        byteBuffer.put(buffer, 0, len);
                    }
                    callbackSuccess(callback, response, file);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    callbackError(callback, response, response.code(), null);
                } finally {
                    try {
                        // The stream and file handles are closed whether or not the copy
                        // succeeded.
                        is.close();
                        if (channel != null) channel.close();
                        if (accessFile != null) accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    public void get(String url, Map<String, Object> params, BaseCallback callback) {

        Request request = buildGetRequest(url, params);
        doRequest(request, callback);
    }

    public void post(String url, Map<String, Object> params, BaseCallback callback) {

        Request request = buildRequest(url, params, HttpMethodType.POST);
        doRequest(request, callback);
    }

    /**
     * 上传图片文件及表单参数
     */
    public void uploadImg(String url, List<String> filePaths, Map<String, Object> params, final BaseCallback callback) {
        // Each file becomes a form part named by its list index (0, 1, ...) and carrying its own
        // file name; each param then follows as a text part.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            builder.addFormDataPart(String.valueOf(i), file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue().toString());

            }
        }
        MultipartBody requestBody = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.post(requestBody);
        final Request request1 = request.build();

        callback.onRequestBefore(request1);

        mOkHttpClient.newCall(request1).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(callback, request1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                callback.onRequestComplete(response);
                if (response.isSuccessful()) {
                    // Unlike get and post, the body reaches onSuccess as raw text, with no
                    // backslash stripping and no Gson parsing.
                    String s = response.body().string();
                    callbackSuccess(callback, response, s);
                    Logger.logDebug(TAG, "==resultStruploadImg=" + s);
                } else {
                    callbackError(callback, response, response.code(), null);
                }
            }
        });
    }

    /**
     * Selects how buildRequest attaches the params.
     */
    enum HttpMethodType {
        GET, POST
    }

}
