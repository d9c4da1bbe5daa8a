package com.jallalor.mds.sdk.feedback;

import com.google.gson.internal.$Gson$Types;

import h.e0;
import h.g0;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures the concrete T at construction so a response can be converted to mType.
 */
public abstract class BaseCallback<T> {
    public BaseCallback()
    {
        mType = getSuperClassTypeParameter(getClass());
    }

    /**
     * Subclasses must give a concrete type argument. For example, new
     * BaseCallback<List<String>>(){} yields List<String>, and a raw subclass throws.
     */
    static Type getSuperClassTypeParameter(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class)
        {
            throw new RuntimeException("Missing type parameter");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public Type mType;

    public abstract void onFailure(e0 request, IOException e);

    //请求成功时调用此方法
    public abstract void onSuccess(g0 response, T t);

    public abstract void onError(g0 response, int errorCode, Exception e);
    public abstract void onRequestBefore(e0 request);

    //请求完成调用
    public abstract void onRequestComplete(g0 response);
}
