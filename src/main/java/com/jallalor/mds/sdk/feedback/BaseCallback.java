/*
 * Base for OkHttp request callbacks that records, at construction, the concrete type argument T
 * named by the subclass and keeps it in mType for code that needs the result type. The request
 * flow calls the hooks for before-request, success, error, failure and completion.
 */
package com.jallalor.mds.sdk.feedback;

import com.google.gson.internal.$Gson$Types;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseCallback<T> {
    public BaseCallback()
    {
        mType = getSuperClassTypeParameter(getClass());
    }

    static Type getSuperClassTypeParameter(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass that extends BaseCallback without a type argument has a plain Class as its
        // generic superclass, so no T can be recovered.
        if (superclass instanceof Class)
        {
            throw new RuntimeException("Missing type parameter");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public Type mType;

    public abstract void onFailure(Request request, IOException e);

    //请求成功时调用此方法
    public abstract void onSuccess(Response response, T t);

    public abstract void onError(Response response, int errorCode, Exception e);
    public abstract void onRequestBefore(Request request);

    //请求完成调用
    public abstract void onRequestComplete(Response response);
}
