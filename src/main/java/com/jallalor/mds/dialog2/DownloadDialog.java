/*
 * Shows a dialog that offers to download a VIN database package and then reports its progress.
 * Confirm checks connectivity, switches the view to the downloading state and asks the presenter
 * to add or resume the task. The presenter reports back through onProgress, which updates the bar,
 * sizes, speed and message, and sets the button labels from the progress status. On finish it
 * stores the new version and lifecycle in the data object and passes it to the callback; cancel
 * stops the task and notifies the callback.
 */
package com.jallalor.mds.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.presenter.VciPathDownloadPresenter;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.util.CommonUtils;

public class DownloadDialog extends Dialog implements OnClickListener, ProgressListener {
    private Context context;

    private TextView titleText;
    private TextView infoText;
    private TextView sizeText;
    private TextView messageText;
    private String message;

    private Button cancelButton;
    private Button confirmButton;
    private Button deleteButton;

    private ProgressBar progressBar;
    private View statusView;

    /**
     * Must be set with setCallback before the user cancels or a download finishes, because both
     * paths call it without a null check.
     */
    private DownloadCallback callback;
    /**
     * Set to false before initViews runs, so the delete button starts hidden.
     */
    private boolean showDelete;
    private DownloadVinDbData vinDbData = null;
    private VciPathDownloadPresenter downloadPresenter;

    public DownloadDialog(Context context, String title, String message, DownloadVinDbData data) {
        super(context, R.style.dialogStyle);

        // Content must be set before initViews so that findViewById resolves; context and message
        // are assigned first because initViews builds the presenter from context and displays
        // message.
        setContentView(R.layout.download_vin_dialog_layout);

        CommonUtils.setDialogWindowSize(this, context, 0.81, 0.3);

        this.context = context;
        this.message = message;
        showDelete = false;
        vinDbData = data;

        initViews();

        // titleText exists only after initViews has looked it up.
        titleText.setText(title);
    }

    private void initViews() {
        statusView = findViewById(R.id.rlDownloadingStatus);
        cancelButton = findViewById(R.id.btnDownloadCancel);
        confirmButton = findViewById(R.id.btnDownloadConfirm);
        deleteButton = findViewById(R.id.btDelete);
        sizeText = findViewById(R.id.lab_load_vehicle_tvLoadSize);
        infoText = findViewById(R.id.lab_load_vehicle_tvLoadInfo);
        progressBar = findViewById(R.id.progressBarLoadVehicle);
        messageText = findViewById(R.id.lab_message);
        titleText = findViewById(R.id.dialog_title);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        if (showDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // The dialog registers itself as the ProgressListener, so the presenter's updates arrive
        // in onProgress.
        downloadPresenter = new VciPathDownloadPresenter(context, this);
        showMessage();
    }

    /**
     * Initial state: the status panel is hidden and only the prompt message is visible.
     */
    private void showMessage() {
        statusView.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    /**
     * Resets the bar and size text before the first progress update arrives, and relabels confirm
     * as pause.
     */
    private void showDownloading() {
        statusView.setVisibility(View.VISIBLE);
        messageText.setText("正在下载VIN码库，请稍等......");
        infoText.setText("--/--");
        progressBar.setProgress(0);

        confirmButton.setText(R.string.str_download_pause);
    }

    private void startDownload() {
        downloadPresenter.addOrResume(vinDbData);
    }

    public void setCallback(DownloadCallback mCallback) {
        this.callback = mCallback;
    }

    public void showNoNetwork() {
        statusView.setVisibility(View.GONE);
        messageText.setText(context.getString(R.string.no_network));
        confirmButton.setText(R.string.str_download_restart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownloadCancel:
                // Stops the download (pauses a waiting or loading task, removes a failed one)
                // before dismissing and notifying the callback.
                downloadPresenter.pauseOrRemove(vinDbData);
                dismiss();
                callback.onDownloadCancel();
                break;
            case R.id.btnDownloadConfirm:
                // A result of 0 is treated as no connection: the dialog shows the no-network text
                // and offers restart without touching the presenter.
                if (NetWorkUtils.isNetworkAvailable(context) == 0) {
                    showNoNetwork();
                    break;
                }
                // Every confirm click, whatever the button currently reads, calls addOrResume with
                // the same data.
                showDownloading();
                startDownload();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onProgress(Progress progress) {
        if (progressBar != null) {
            // fraction is scaled to a whole percent, so 0.427 becomes 42 after truncation.
            progressBar.setProgress((int) (progress.fraction * 100));
        }
        // The total shown comes from the route info size, not from the progress object, and speed
        // is formatted per second.
        infoText.setText(FileSizeFormat.formatSize(progress.currentSize) + "/"
                + FileSizeFormat.formatSize(vinDbData.getRouteInfo().getSize()));
        sizeText.setText(FileSizeFormat.formatSize(progress.speed) + "/S");

        switch (progress.status) {
            case Progress.WAITING:
                messageText.setText(context.getString(R.string.str_download_waitting_msg));

                confirmButton.setText(R.string.str_download_pause);
                break;
            case Progress.LOADING:
                messageText.setText("正在下载VIN码库，请稍等......");

                confirmButton.setText(R.string.str_download_pause);
                break;
            case Progress.PAUSE:
                messageText.setText(context.getString(R.string.str_download_pause_msg));

                confirmButton.setText(R.string.str_download_continue);
                break;
            // Error re-enables both buttons, which the unzipping state disables, so the user can
            // restart or cancel.
            case Progress.ERROR:
                messageText.setText("VIN码库下载失败,请到升级管理界面下载该程序！");

                confirmButton.setText(R.string.str_download_restart);
                confirmButton.setEnabled(true);
                cancelButton.setEnabled(true);
                break;
            case Progress.FINISH:
                messageText.setText(context.getString(R.string.vehicle_alert_finish));
                sizeText.setText("");
                // Dismisses first, then updates vinDbData with the downloaded version and
                // lifecycle, and hands the updated object to the callback.
                dismiss();
                vinDbData.setMaxver(progress.fileVersion);
                vinDbData.setLifecycle(progress.lifeCycle);
                callback.onVinDbDownloaded(vinDbData);
                break;
            case Progress.UNZIPPING:
                messageText.setText(context.getString(R.string.str_download_unzipping_msg));
                confirmButton.setEnabled(false);
                cancelButton.setEnabled(false);

                break;
            case Progress.NET_ERROR:
                messageText.setText(R.string.str_download_net_error);
                confirmButton.setText(R.string.str_download_pause);
                break;
            default:
                break;
        }
    }
}
