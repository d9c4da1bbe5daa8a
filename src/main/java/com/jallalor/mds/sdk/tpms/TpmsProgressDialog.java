/*
 * Shows a dialog that cannot be cancelled, with a title, a message and, once showProgress is
 * called, a progress bar. It then switches to a result view whose confirm button closes it. The
 * views are looked up in onCreate, so setMessage, showProgress, showResult and the setTitle
 * overrides need the dialog to have been shown first. create builds the dialog with the standard
 * TPMS layout.
 */
package com.jallalor.mds.sdk.tpms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util3.ScreenUtil;

public class TpmsProgressDialog extends Dialog {

    private TextView tvMessage;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private Button btnConfirm;
    private int layoutId;
    private Context context;

    public TpmsProgressDialog(Context context, int layoutId) {
        super(context, R.style.Custom_Progress);
        this.layoutId = layoutId;
        this.context = context;
    }

    private void initViews() {
        // The download message and progress title act as defaults. The bar and the button stay
        // hidden until showProgress or showResult reveals them.
        setContentView(layoutId);
        tvMessage = findViewById(R.id.lab_message);
        tvMessage.setText(R.string.tpms_update_download_sdk);
        tvTitle = (TextView) findViewById(R.id.lab_title);
        tvTitle.setText(R.string.tpms_update_progress_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setVisibility(View.GONE);
    }

    public static TpmsProgressDialog create(Context context) {
        TpmsProgressDialog dialog = new TpmsProgressDialog(context, R.layout.tpms_dialog_layout);
        return dialog;
    }

    /**
     * 设置提示信息
     *
     * @param message 资源文件的id
     */
    public void setMessage(int message) {
        tvMessage.setText(message);
    }

    public void showProgress(int progress, int max) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        btnConfirm.setVisibility(View.GONE);
    }

    public void showResult(int title, int message) {
        // Only the progress bar is null-checked here; the message, title and button must already
        // be bound.
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        tvMessage.setText(message);
        tvTitle.setText(title);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the fractions 0.68 and 0.33 to ScreenUtil.setDialogSize. Turning off cancelable
        // blocks back-press dismissal, so only the confirm button closes the dialog.
        ScreenUtil.setDialogSize(this, context, 0.68, 0.33);
        setCancelable(false);
        getWindow().getAttributes().dimAmount = 0.2f;
        initViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored instead of clearing the current text.
        if (title != null)
            tvTitle.setText(title);
    }

    @Override
    public void setTitle(int title) {
        tvTitle.setText(title);
    }
}
