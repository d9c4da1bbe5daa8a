/*
 * Provides a BaseOkHttpCallback whose result methods do nothing, so subclasses override only the
 * ones they need. When given a Context, it also stops requests while the device reports no network
 * and shows a toast on request failure.
 */
package com.jallalor.mds.sdk.okhttp.request;

import android.content.Context;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class SimpleOkHttpCallback<T> extends BaseOkHttpCallback<T> {

    protected Context mContext;

    public SimpleOkHttpCallback() {
    }

    public SimpleOkHttpCallback(Context context) {
        this.mContext = context;
    }

    @Override
    public void onSuccess(Response response, T t) {

    }

    @Override
    public void onTokenError(Response response, int code) {

    }

    @Override
    public void onError(Response response, int errorCode, Exception e) {

    }

    @Override
    public boolean onRequestBefore(Request request) {
        // When isNetworkAvailable returns 0, onRequestFailure is called at once on the caller's
        // thread, and returning false keeps OkHttpRequest from enqueuing the call.
        if (mContext != null && NetWorkUtils.isNetworkAvailable(mContext) == 0) {
            onRequestFailure(request,
                    new IOException("Network isn't available!"));
            return false;
        }
        return true;
    }

    @Override
    public void onRequestComplete(Response response) {
    }

    @Override
    public void onRequestFailure(Request request, IOException e) {
        // The no_network string is shown for every failure, whatever e holds.
        if (mContext != null) {
            ToastUtil.showToastWithDuration(mContext,mContext.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
        }
    }

}
