package com.jallalor.mds.sdk.okhttp.model;

import h.f_2;
import h.g0;
import h.x;

/**
 * des:请求返回信息集合类
 */
public final class Response<T> {

    private T body;
    private Throwable throwable;
    private boolean isFromCache;
    private g0 rawResponse;
    private f_2 rawCall;

    /**
     * The body stays null here, so callers should check isSuccessful before reading body().
     */
    public static <T> Response<T> error(boolean isFromCache, f_2 rawCall, g0 rawResponse, Throwable throwable) {
        Response<T> response = new Response<>();
        response.setFromCache(isFromCache);
        response.setRawCall(rawCall);
        response.setRawResponse(rawResponse);
        response.setException(throwable);
        return response;
    }

    public static <T> Response<T> success(boolean isFromCache, T body, f_2 rawCall, g0 rawResponse) {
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
     * Returns -1 when no raw response was attached, which error() allows.
     */
    public int code() {
        if (rawResponse == null) {
            return -1;
        }
        return rawResponse.k();
    }

    public String message() {
        if (rawResponse == null) {
            return null;
        } else {
            return rawResponse.C();
        }
    }

    public x headers() {
        if (rawResponse == null) {
            return null;
        }else {
            return rawResponse.y();
        }

    }

    /**
     * Success depends only on whether an exception was set. A reply with an HTTP error status but
     * no exception still counts as successful.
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

    public f_2 getRawCall() {
        return rawCall;
    }

    public void setRawCall(f_2 rawCall) {
        this.rawCall = rawCall;
    }

    public g0 getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(g0 rawResponse) {
        this.rawResponse = rawResponse;
    }

    public void setException(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
