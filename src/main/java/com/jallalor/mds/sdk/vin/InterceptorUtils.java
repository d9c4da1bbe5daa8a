/*
 * Static helpers with no shared state that rebuild OkHttp requests and read their parameters back.
 * The buildRequest variants look only at the original request's method. GET goes to a builder that
 * merges parameters into the query string. POST goes to one of two builders: one sends the
 * parameters as a form body, the other, when raw bytes are passed, sends them as query parameters
 * beside an octet-stream body. getParams and queryParameter read the same two forms back, and
 * generateResponse wraps any object, serialized to JSON, in a locally built 200 response.
 */
package com.jallalor.mds.sdk.vin;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.config.AppConfig;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InterceptorUtils {
    public static final String MEDIA_TYPE_APPLICATION_JSON = "application/json";
    public static final String MEDIA_TYPE_OCTET_STREAM = "application/octet-stream";

    /**
     * Only the method of the passed request is used, and the url and headers come from the
     * arguments. Any method other than GET or POST yields null, so callers must handle a null
     * return.
     */
    public static Request buildRequest(Request request, HttpUrl url, Headers headers,
                                       Map<String, String> params) {
        Request reqBuild = null;
        if (isMethodGet(request)) { // 如果是GET方式
            reqBuild = buildRequestGet(url, headers, params);
        } else if (isMethodPost(request)) { // 如果是POST方式
            reqBuild = buildRequestPost(url, headers, params);
        }
        return reqBuild;
    }

    /**
     * Same dispatch as above, but a POST carries the raw body with the parameters moved into the
     * URL rather than sent as a form.
     */
    public static Request buildRequest(Request request, HttpUrl url, Headers headers,
                                       Map<String, String> params, byte[] body) {
        Request reqBuild = null;
        if (isMethodGet(request)) { // 如果是GET方式
            reqBuild = buildRequestGet(url, headers, params);
        } else if (isMethodPost(request)) { // 如果是POST方式
            reqBuild = buildRequestPost(url, headers, params, body);
        }
        return reqBuild;
    }

    public static Request buildRequestGet(HttpUrl url, Headers headers,
                                          Map<String, String> params) {
        return buildRequestGet(url, headers, params,false);
    }

    /**
     * The params map must be non-null because its key set is iterated directly.
     */
    public static Request buildRequestGet(HttpUrl url, Headers headers,
                                          Map<String, String> params, boolean isHttpUrlCorrect) {
        Request.Builder requestBuilder = new Request.Builder();
        // 配置默认url地址
        requestBuilder.url(url);
        // 配置默认请求头
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        HttpUrl.Builder builder = url.newBuilder();
        Set<String> paramKeys = params.keySet();
        for (String key : paramKeys) {
            // Existing values for the key are dropped first, so a parameter replaces rather than
            // duplicates: url ?a=1 with params {a=2} becomes ?a=2.
            builder.removeAllQueryParameters(key);
            // When true, values are assumed to be already percent-encoded and are inserted as is;
            // when false, OkHttp encodes them.
            if (isHttpUrlCorrect) {
                builder.addEncodedQueryParameter(key, params.get(key));
            } else {
                builder.addQueryParameter(key, params.get(key));
            }
        }

        requestBuilder.url(builder.build());
        requestBuilder.get();
        return requestBuilder.build();
    }

    public static Request buildRequestPost(HttpUrl url, Headers headers,
                                           Map<String, String> params, byte[] body) {
        // A null body still produces a POST with an empty octet-stream body, since OkHttp requires
        // a body for POST.
        RequestBody reqBody = RequestBody.create(MediaType.parse(MEDIA_TYPE_OCTET_STREAM), new byte[0]);
        if (body != null) {
            reqBody = RequestBody.create(MediaType.parse(MEDIA_TYPE_OCTET_STREAM), body);
        }
        // Parameters cannot share the byte body, so they are appended to the URL, in the map's
        // iteration order.
        String strUrl = buildUrlFromParams(url.toString(), params);
        Request.Builder requestBuilder = new Request.Builder();
        // 配置默认请求头
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        //合并url
        requestBuilder.url(strUrl);
        requestBuilder.post(reqBody);
        return requestBuilder.build();
    }

    public static Request buildStreamBodyRequest(Request request, HttpUrl url, Headers headers,
                                                 Map<String, String> params, byte[] body) {
        Request reqBuild = null;
        // 如果是GET方式
        if (isMethodGet(request)) {
            reqBuild = buildRequestGet(url, headers, params);
        } // 如果是POST方式
        else if (isMethodPost(request)) {
            reqBuild = buildRequestPost(url, headers, params, body);
        }
        return reqBuild;
    }

    /**
     * Parameters become a form body and the url is used unchanged. addEncoded treats keys and
     * values as already percent-encoded, and params must be non-null.
     */
    public static Request buildRequestPost(HttpUrl url, Headers headers, Map<String, String> params) {
        FormBody.Builder fb = new FormBody.Builder();
        // 添加post的参数
        Set<String> paramKeys = params.keySet();
        for (String key : paramKeys) {
            fb.addEncoded(key, params.get(key));
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(headers);
        }
        requestBuilder.url(url);
        requestBuilder.post(fb.build());
        requestBuilder.build();
        return requestBuilder.build();
    }

    /**
     * generate Response
     *
     * @param request
     * @param body
     * @return
     */
    public static Response generateResponse(Request request, Object body) {
        // The object is serialized to JSON by Gson and returned as the response body. Null comes
        // back only if the UTF-8 encoding is unavailable.
        Gson gson = new Gson();
        String jsonString = gson.toJson(body);
        try {
            return generateResponse(request, jsonString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据请求获取参数
     *
     * @param request
     * @return
     */
    public static Map<String, String> getParams(Request request) {
        // Only query parameters of a GET and form fields of a POST are read. A POST with any other
        // body type, such as the octet-stream requests built above, yields an empty map.
        Map<String, String> params = new HashMap<>();
        // 判断方法是否为get方式
        if (isMethodGet(request)) {
            loadParamGet(request, params);
        } else if (isMethodPost(request)) {// 判断方法是否为post方式
            loadParamPost(request, params);
        }
        return params;
    }

    public static String getVeDuToken() {
        return AppConfig.pendingTag;
    }

    /**
     * 判断请求是否为GET方式
     *
     * @param request
     * @return
     */
    public static boolean isMethodGet(Request request) {
        return "GET".equals(request.method());
    }

    /**
     * 判断请求是否为Post方式
     *
     * @param request
     * @return
     */
    public static boolean isMethodPost(Request request) {
        return "POST".equals(request.method());
    }

    /**
     * 加载get方式提交的参数
     *
     * @param request
     * @param params  参数集合
     */
    public static void loadParamGet(Request request, Map<String, String> params) {
        HttpUrl httpUrl = request.url();
        if (httpUrl != null) {
            Set<String> nameList = httpUrl.queryParameterNames();
            if (nameList != null) {
                for (String name : nameList) {
                    // queryParameter returns the first value, so a repeated name like ?a=1&a=2 is
                    // stored as a=1.
                    params.put(name, httpUrl.queryParameter(name));
                }
            }
        }
    }

    /**
     * 加载post方式提交的参数
     *
     * @param request
     * @param params  参数集合
     */
    public static void loadParamPost(Request request, Map<String, String> params) {
        RequestBody requestBody = request.body();
        // The instanceof check also fails on null, so non-form bodies are skipped rather than
        // cast.
        if (requestBody != null && requestBody instanceof FormBody) {
            FormBody fb = (FormBody) requestBody;
            for (int i = 0; i < fb.size(); i++) {
                params.put(fb.name(i), fb.value(i));
            }
        }
    }

    public static String queryParameter(Request request, String name) {
        if (InterceptorUtils.isMethodGet(request)) {
            return request.url().queryParameter(name);
        } else if (InterceptorUtils.isMethodPost(request)) {
            RequestBody requestBody = request.body();
            if (requestBody != null && requestBody instanceof FormBody) {
                FormBody fb = (FormBody) requestBody;
                for (int i = 0; i < fb.size(); i++) {
                    // Matching stops at the first field with this name, and a null name never
                    // matches.
                    if (name != null && name.equals(fb.name(i))) {
                        return fb.value(i);
                    }
                }
            }
        }

        return null;
    }

    public static String buildUrlFromParams(String strUrl, Map<String, String> params) {
        if (params != null) {
            /**
             * post设置param
             */
            StringBuffer buffer = new StringBuffer();
            Set<Map.Entry<String, String>> entityParams = params.entrySet();
            for (Map.Entry<String, String> es : entityParams) {
                buffer.append(encodeParam(es.getKey()) + "=" + encodeParam(es.getValue()));
                buffer.append("&");
            }
            String strParams = buffer.toString();
            // The loop leaves one trailing & after the last pair, which is cut off here.
            if (strParams.endsWith("&")) {
                strParams = strParams.substring(0, strParams.length() - 1);
            }
            if (strUrl.indexOf("?") > 0) {
                strUrl = strUrl + "&" + strParams;
            } else {
                strUrl = strUrl + "?" + strParams;
            }
        }
        return strUrl;
    }

    private static String encodeParam(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw string if UTF-8 is unavailable.
            return s;
        }
    }

    /**
     * Builds a response directly, without any network exchange. It reuses the given request and
     * reports HTTP/1.0 status 200. Content-Length is the byte count of the body, so {"k":1} gives
     * 7.
     */
    private static Response generateResponse(Request request, byte[] body) {
        Response.Builder b = new Response.Builder();
        b.code(200);
        b.request(request);
        b.protocol(Protocol.HTTP_1_0);
        b.body(ResponseBody.create(MediaType.parse(MEDIA_TYPE_APPLICATION_JSON), body));
        b.addHeader("content-type", MEDIA_TYPE_APPLICATION_JSON);
        b.addHeader("Content-Length", "" + body.length);
        b.message("jbt");
        return b.build();
    }
}
