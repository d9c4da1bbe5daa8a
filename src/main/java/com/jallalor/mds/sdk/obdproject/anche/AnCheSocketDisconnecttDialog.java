/*
 * Shows a non-cancelable alert with a fixed title, a message string resource and one confirm
 * button that dismisses it. showDisconnectDialog creates a new dialog each time and keeps it in a
 * static field, so closeDialog can dismiss it later without holding a reference.
 */
package com.jallalor.mds.sdk.obdproject.anche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util2.ScreenUtils;

public class AnCheSocketDisconnecttDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds only the most recently shown dialog. Showing another one replaces it, which puts the
     * earlier dialog beyond closeDialog's reach.
     */
    private static AnCheSocketDisconnecttDialog mDialog;
    private int msgResId ;
    private int theme;
    private int layoutResId ;
    private Context context;

    public AnCheSocketDisconnecttDialog(Context context) {
        super(context);
    }
    public AnCheSocketDisconnecttDialog(Context context, int theme) {
        super(context,theme);
        this.context = context;
    }
    /**
     * Only this constructor sets layoutResId and msgResId, which initView needs. The other
     * constructors leave both at 0, and the one-argument constructor also leaves context null.
     */
    public AnCheSocketDisconnecttDialog(Context context, int theme,int layoutResId,int msgResId) {
        super(context,theme);
        this.msgResId = msgResId;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    public static void closeDialog() {
        if(null!=mDialog){
            if(mDialog.isShowing())mDialog.dismiss();
        }
    }

    private void initView(){
        setContentView(LayoutInflater.from(context).inflate(layoutResId, null));

        int id = R.id.button_prompt_yes;
        findViewById(id).setOnClickListener(this);
        ((TextView)findViewById(R.id.lab_title)).setText(R.string.bluetooth_alert_info_caption);
        ((TextView)findViewById(R.id.lab_message)).setText(msgResId);
        ((TextView)findViewById(id)).setText(R.string.bluetooth_confirm);
    }

    public static void showDisconnectDialog(Activity activity, int msg){
        showDisconnectDialog(activity,R.style.dialog_style,R.layout.an_che_socket_connect_fail_dialog,msg);
    }
    public static void showDisconnectDialog(Activity activity, int theme, int layout, int msg){
        mDialog = new AnCheSocketDisconnecttDialog(activity, theme, layout, msg);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_prompt_yes) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window through ScreenUtils with 0.68 and 0.33 and turns off cancel, so only
        // the button or closeDialog closes it. The background dim is lightened to 0.2 before the
        // view is built.
        ScreenUtils.sizeDialog(this, context, 0.68, 0.33);
        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.2f;
        initView();
    }
}
