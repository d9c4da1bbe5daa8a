/*
 * Carries the outcome of one request: either a typed body on success or a Throwable on failure,
 * plus the raw OkHttp call, the raw response and whether the result came from cache. The static
 * factories success and error fill these fields through the setters. The accessors code, message
 * and headers read through to the raw response, and fall back to -1 or null when there is none.
 */
package com.jallalor.mds.sdk.okhttp.model;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * des:请求返回信息集合类
 */
public final class Response<T> {

    private T body;
    private Throwable throwable;
    private boolean isFromCache;
    private okhttp3.Response rawResponse;
    private Call rawCall;

    /**
     * The body stays null here. rawResponse may be passed as null when the failure came before any
     * reply, and code then reports -1.
     */
    public static <T> Response<T> error(boolean isFromCache, Call rawCall, okhttp3.Response rawResponse, Throwable throwable) {
        Response<T> response = new Response<>();
        response.setFromCache(isFromCache);
        response.setRawCall(rawCall);
        response.setRawResponse(rawResponse);
        response.setException(throwable);
        return response;
    }

    public static <T> Response<T> success(boolean isFromCache, T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.setFromCache(isFromCache);
        response.setBody(body);
        response.setRawCall(rawCall);
        response.setRawResponse(rawResponse);
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return throwable;
    }

    /**
     * -1 is not an HTTP status; it only marks that no raw response is held.
     */
    public int code() {
        if (rawResponse == null) {
            return -1;
        }
        return rawResponse.code();
    }

    public String message() {
        if (rawResponse == null) {
            return null;
        } else {
            return rawResponse.message();
        }
    }

    public Headers headers() {
        if (rawResponse == null) {
            return null;
        }else {
            return rawResponse.headers();
        }

    }

    /**
     * Success is judged only by whether an exception was set, not by the HTTP status. A result
     * built by success with a 404 raw response still counts as successful here.
     */
    public boolean isSuccessful() {
        if (throwable == null) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public Call getRawCall() {
        return rawCall;
    }

    public void setRawCall(Call rawCall) {
        this.rawCall = rawCall;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    public void setException(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
