/*
 * Base for request callbacks; the constructor records in mType which body type the concrete
 * subclass asked for, so the type is fixed before any callback method runs.
 */
package com.jallalor.mds.sdk.okhttp.request;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback of OkHttpRequest. mType is the T of the subclass: String gets the raw body, any other
 * type the body parsed from JSON.
 */
public abstract class BaseOkHttpCallback<T> {
    public Type mType;

    public BaseOkHttpCallback() {
        // getClass() is the runtime subclass, so an anonymous new BaseOkHttpCallback<User>(){}
        // yields User.
        mType = getSuperclassTypeParameter(getClass());
    }

    /** The type argument given to BaseOkHttpCallback along the class chain; String when none. */
    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        // Walks from the subclass upward. For B extends A<User>, where A<T> extends
        // BaseOkHttpCallback<T>, B's own superclass A<User> already gives User. The first concrete
        // argument of any parameterized superclass on the way wins, and a raw subclass falls
        // through to String.
        for (Class<?> c = subclass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                    return arg;
                }
            }
        }
        return String.class;
    }

    public abstract void onSuccess(Response response, T t);

    public abstract void onTokenError(Response response, int code);

    public abstract void onError(Response response, int errorCode, Exception e);

    public abstract boolean onRequestBefore(Request request);

    public abstract void onRequestComplete(Response response);

    public abstract void onRequestFailure(Request request, IOException e);
}
