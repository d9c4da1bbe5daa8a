/*
 * Shows at most one USB-disconnected dialog at a time, kept in the static instance.
 * showDisconnectDialog returns early for a finishing activity or while a dialog is already
 * showing. Otherwise it inflates the layout, sizes the dialog to 66% by 30% of the screen, centres
 * it and shows it. Its confirm button tells UsbDataTransfer to notify the listener, then dismisses
 * the dialog.
 */
package com.jallalor.mds.sdk.usb;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jallalor.mds.sdk.R;

public class UsbDisconnectDialog extends Dialog {
    private static UsbDisconnectDialog instance;


    public UsbDisconnectDialog(Context context, int theme) {
        super(context, theme);
    }

    public static void showDisconnectDialog(final Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        // A held dialog that is no longer showing is discarded and rebuilt, so the new one is tied
        // to the current context.
        if (instance != null) {
            if (instance.isShowing()) {
                instance.setCancelable(false);
                instance.setCanceledOnTouchOutside(false);
                return;
            } else {
                instance = null;
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        instance = new UsbDisconnectDialog(context, R.style.UsbDialogStyle);

        final View v = inflater.inflate(R.layout.activity_usb_uart_disconnect, null);
        instance.addContentView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        // setDialogSize casts context to Activity, so context must be an Activity here.
        UsbUtils.setDialogSize(instance, context, .66, 0.3);

        Button btCommit = (Button) v.findViewById(R.id.btCommit);
        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsbDataTransfer.getInstance().hideDisconnectDialog();
                instance.dismiss();
            }
        });

        instance.setContentView(v);
        instance.getWindow().setGravity(Gravity.CENTER);
        instance.show();
    }
}
