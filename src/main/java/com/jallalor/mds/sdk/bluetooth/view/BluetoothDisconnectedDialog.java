/*
 * A non-cancelable alert that tells the user the Bluetooth link dropped, with a single confirm
 * button. The shown instance is kept in a static slot. Closing it through confirm or through
 * dismissCurrent posts an EventBus Message with what 0 and clears the slot. show3 creates and
 * shows it, and onCreate sizes the window and builds the views from the layout id given to the
 * constructor.
 */
package com.jallalor.mds.sdk.bluetooth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util2.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 与蓝牙节点断开连接对话框
 */
public class BluetoothDisconnectedDialog extends Dialog implements View.OnClickListener {
    /**
     * Static reference to the dialog made by show3; it is cleared again when the dialog is closed
     * by either path.
     */
    private static BluetoothDisconnectedDialog currentDialog;

    private int layoutId;
    private Context context;

    public BluetoothDisconnectedDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        this.layoutId = layoutResId;
        this.context = context;
    }

    /**
     * Does nothing unless a dialog is recorded and still showing. Otherwise it closes it, clears
     * the slot and posts the same event as the confirm button.
     */
    public static void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
            postDisconnectedEvent();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent, and then set as the whole content, so the ids looked up below
        // must exist in that layout.
        View layout=inflater.inflate(layoutId, null);

        setContentView( layout );

        findViewById(R.id.button_prompt_yes).setOnClickListener(this);

        TextView mLabTitle = (TextView) findViewById(R.id.lab_title);
        mLabTitle.setText(R.string.bluetooth_alert_info_caption);

        TextView mLabMsg = (TextView) findViewById(R.id.lab_message);
        mLabMsg.setText(R.string.bluetooth_disconnected);

        TextView mBtnOK = (TextView) findViewById(R.id.button_prompt_yes);
        mBtnOK.setText(R.string.bluetooth_confirm);
    }

    /**
     * Posts a new Message with what = 0 to the default EventBus. Subscribers to Message receive it
     * on whatever thread their subscription asks for.
     */
    private static void postDisconnectedEvent() {
        //连接断开事件
        Message message = new Message();
        message.what = 0;
        EventBus.getDefault().post(message);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The event is posted before the dialog closes and the static slot is cleared.
        if (id == R.id.button_prompt_yes) {
            postDisconnectedEvent();
            this.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Replaces the static reference with the new dialog and shows it, and show triggers onCreate.
     */
    public static void show3(Activity context, int themeResId, int layoutResId) {
        currentDialog = new BluetoothDisconnectedDialog(context, themeResId, layoutResId);
        currentDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sized through ScreenUtils with the factors 0.68 and 0.33.
        ScreenUtils.sizeDialog(this, context, 0.68, 0.33);

        // Back and outside taps cannot close it, so only the confirm button or dismissCurrent ends
        // it and posts the event.
        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.2F;

        initViews();
    }
}
