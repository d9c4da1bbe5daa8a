package com.jallalor.mds.sdk.obdproject.webservice;

import android.app.Dialog;
import android.content.Context;

import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.ksoap2.serialization.SoapObject;

/**
 * Shows a dialog while a web service call runs and hides it when the call ends.
 */
public class DialogWebServiceCallback {
    private Dialog mDialog;

    /**
     * @param dialog  one of {@link String} or {@link Dialog}.
     *                if String type, the dialog will be created by {@link LoadingDialog#createDialog}
     *                if Dialog type, the dialog will be shown on start and dismissed when the request succeeds or fails
     */
    public DialogWebServiceCallback(Context context, Object dialog) {
        // For null or any other type no dialog is kept, and every callback does nothing.
        if (dialog != null) {
            if (dialog instanceof Dialog) {
                mDialog = (Dialog) dialog;
            } else if (dialog instanceof String) {
                // Created here but shown only in onStart.
                mDialog = LoadingDialog.createDialog(context, (String) dialog, false, false, null);
            }
        }
    }

    public void onStart() {
        showDialog();
    }

    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Subclasses that override onError or onSuccess must call super, or the dialog stays open.
     */
    public void onError(Exception e) {
        dismissDialog();
    }

    public void onSuccess(SoapObject result) {
        dismissDialog();
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
