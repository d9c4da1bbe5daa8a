/*
 * Request callback that shows a loading dialog while a request runs and hides it when the request
 * completes or fails. Before each request it checks the context and the network. With no network
 * it reports an IOException through onRequestFailure and returns false; otherwise it shows the
 * dialog and returns true.
 */
package com.jallalor.mds.sdk.okhttp.request;

import android.app.Dialog;
import android.content.Context;

import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 网络请求回调Dialog扩展
 */
public class DialogOkhttpCallback<T> extends SimpleOkHttpCallback<T> {

    private Dialog mDialog;

    /**
     * The dialog argument may be a ready Dialog or a String used as the loading text to build one.
     * Any other value, or null, leaves mDialog null, and show and dismiss then do nothing.
     */
    public DialogOkhttpCallback(Context context, Object dialog) {
        super(context);
        if (dialog != null) {
            if (dialog instanceof Dialog) {
                mDialog = (Dialog) dialog;
            } else if (dialog instanceof String) {
                mDialog = LoadingDialog.createDialog(context, (String) dialog, false, false, null);
            }
        }
    }


    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null) {

            mDialog.dismiss();

        }
    }

    @Override
    public boolean onRequestBefore(Request request) {
        if (mContext == null) {
            return false;
        }
        // A result of 0 is read as no network. The dialog is dismissed before failure is reported,
        // and onRequestFailure dismisses it again.
        if (NetWorkUtils.isNetworkAvailable(mContext) == 0) {
            dismissDialog();
            onRequestFailure(request, new IOException("Network isn't available!"));
            return false;
        }
        showDialog();
        return true;
    }

    @Override
    public void onRequestComplete(Response response) {
        dismissDialog();
    }

    @Override
    public void onRequestFailure(Request request, IOException error) {
        // The base class handles the failure first; the dialog is hidden afterwards.
        super.onRequestFailure(request, error);
        dismissDialog();
    }

}
