/*
 * A non-cancelable progress dialog with an animated spinner and one message. The static
 * currentDialog is set in onCreate, meaning when a dialog is first shown. showDialog opens a new
 * one only if none is recorded or the recorded one is no longer showing. A repeated request while
 * one is up is therefore ignored, its message included. showDiscovering chooses between two
 * discovery messages based on BluetoothConnector's connect address.
 */
package com.jallalor.mds.sdk.bluetooth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.ScreenUtils;

/**
 * 蓝牙搜索状态对话框
 */
public class BluetoothProgressDialog extends Dialog {
    /**
     * Assigned in onCreate rather than in the constructor, and never set back to null.
     */
    private static BluetoothProgressDialog currentDialog;

    private int layoutId;
    private int messageResId;
    private Context context;

    public BluetoothProgressDialog(Context context, int themeResId, int layoutResId, int messageResId) {
        super(context, themeResId);
        this.layoutId = layoutResId;
        this.context = context;
        this.messageResId = messageResId;
    }

    /**
     * Dismisses without clearing the reference. showDialog copes with this by checking isShowing.
     */
    public static void dismissCurrent() {
        if (currentDialog == null) {
            return;
        }
        currentDialog.dismiss();
    }

    private void initViews() {
        setContentView(layoutId);

        TextView txtView = (TextView) findViewById(R.id.message);
        txtView.setVisibility(View.VISIBLE);
        txtView.setText(messageResId);

        ImageView spinnerImageView = (ImageView) findViewById(R.id.spinnerImageView);
        // The spinner's background must be an AnimationDrawable, otherwise the cast throws. The
        // animation is started as soon as the views are built.
        AnimationDrawable anim = (AnimationDrawable) spinnerImageView.getBackground();
        anim.start();
    }

    /**
     * A connect address of "" or "00000000" selects the band-device discovery message; any other
     * address selects the default-device message.
     */
    public static void showDiscovering(Activity activity) {
        if ("".equals(BluetoothConnector.getInstance().getConnectAddress())
                || "00000000".equals(BluetoothConnector.getInstance().getConnectAddress())) {
            showDialog(activity, R.style.Custom_Progress, R.layout.activity_bluetooth_progress_dialog,
                    R.string.bluetooth_discovering_band_device);
        } else {
            showDialog(activity, R.style.Custom_Progress, R.layout.activity_bluetooth_progress_dialog,
                    R.string.bluetooth_discovering_default_device);
        }
    }

    public static void showWithMessage(Activity activity, int messageResId) {
        showDialog(activity, R.style.Custom_Progress, R.layout.activity_bluetooth_progress_dialog, messageResId);
    }

    /**
     * Example: two calls in a row each with a different message. The first builds and shows a
     * dialog, whose onCreate records it. The second sees it showing and does nothing, so the first
     * message stays on screen.
     */
    public static void showDialog(Activity activity, int themeResId, int layoutResId, int messageResId) {
        if (currentDialog == null) {
            new BluetoothProgressDialog(activity, themeResId, layoutResId, messageResId).show();
        } else if (!currentDialog.isShowing()) {
            new BluetoothProgressDialog(activity, themeResId, layoutResId, messageResId).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recording here means only a dialog that has actually been shown is tracked.
        currentDialog = this;

        // Sized through ScreenUtils with the factors 0.68 and 0.33.
        ScreenUtils.sizeDialog(this, context, 0.68, 0.33);

        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.2F;

        initViews();
    }
}
