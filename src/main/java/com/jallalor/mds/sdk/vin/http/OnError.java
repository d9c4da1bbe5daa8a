package com.jallalor.mds.sdk.vin.http;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;
import rxhttp.wrapper.exception.HttpStatusCodeException;
import rxhttp.wrapper.exception.ParseException;

public interface OnError extends Consumer<Throwable> {

    @Override
    default void accept(Throwable throwable) {
        String error = ExceptionHelper.handleNetworkException(throwable);
        // For ParseException, the localized message replaces the text from ExceptionHelper. A value of -1
        // maps to the parse-failure text, and otherwise a non-empty getMessage wins.
        if (throwable instanceof ParseException) {
            error = throwable.getLocalizedMessage();
            //提示为-1时改为数据解析失败的提示
            if ("-1".equals(error)) {
                error = "数据解析失败,请稍后再试";
            } else {
                String message = throwable.getMessage();
                if (!TextUtils.isEmpty(message)) error = message;
            }
        } else if (throwable instanceof HttpStatusCodeException && "416".equals(throwable.getLocalizedMessage())) {
            error = "请求范围不符合要求";
        }
        // Implementations return true when they have handled the error themselves.
        if (!onError(throwable, error)) {
            TextUtils.isEmpty(error);
        }
    }

    /**
     * 处理异常
     *
     * @param error 异常
     * @param msg   错误提示
     * @return 是否已处理
     */
    boolean onError(Throwable error, String msg);
}
