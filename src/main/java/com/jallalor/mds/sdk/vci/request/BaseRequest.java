/*
 * Holds the Android context and the single shared OkHttpRequest instance that subclasses use to
 * send their requests.
 */
package com.jallalor.mds.sdk.vci.request;

import android.content.Context;

import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;

public abstract class BaseRequest {

    protected Context context;
    protected OkHttpRequest okHttpRequest;

    public BaseRequest(Context context){
        this.context = context;
        okHttpRequest = OkHttpRequest.getInstance();
    }

}
