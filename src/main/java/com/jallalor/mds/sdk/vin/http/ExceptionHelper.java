/*
 * Maps a failed request to a user-facing Chinese message chosen by exception type. Unknown types
 * fall back to the exception's own message.
 */
package com.jallalor.mds.sdk.vin.http;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rxhttp.wrapper.exception.HttpStatusCodeException;

/**
 * Turns the exception of a failed request into the text shown to the user.
 */
public class ExceptionHelper {

    public static String handleNetworkException(Throwable throwable) {
        if (throwable instanceof UnknownHostException) {
            return "当前无网络，请检查你的网络设置";
        } else if (throwable instanceof SocketTimeoutException) {
            return "连接超时,请稍后再试";
        } else if (throwable instanceof ConnectException) {
            return "网络不给力,请稍后再试";
        } else if (throwable instanceof HttpStatusCodeException) {
            return "服务器异常,请稍后再试";
        }
        // A null throwable gives null, and any other type returns getMessage, which can itself be
        // null.
        return throwable == null ? null : throwable.getMessage();
    }
}
