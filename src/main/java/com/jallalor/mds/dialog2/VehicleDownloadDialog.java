/*
 * A dialog that first shows a message, then downloads a vehicle program through
 * VehicleDownloadManager and shows the progress it reports to onProgress. The confirm button
 * checks the network, switches to the progress view and looks up the VehicleData whose client path
 * matches localPath among the records for serverPath. It checks free storage before starting the
 * download. The delete button removes the local copy on a worker thread, and a Handler finishes
 * the work on the dialog's thread. Results go to the DownloadCallback: onDownloadFinish,
 * cancelDownload or onDeleteSuccess with index. setCallback must be called before the user taps,
 * because those calls are made without a null check.
 */
package com.jallalor.mds.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.callback.DownloadCallback;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.presenter.VehicleDownloadManager;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.CommonUtils;

import java.io.File;
import java.util.List;

/**
 * 下载车辆程序对话框
 */

public class VehicleDownloadDialog extends Dialog implements View.OnClickListener, ProgressListener {

    /**
     * A relative path that may use backslashes; they are turned into File.separator before
     * matching and before deleting.
     */
    private String localPath;
    /**
     * The name used to query VehicleDbManager; the five-argument constructor uses
     * AppConfig.defaultTitle.
     */
    private String serverPath;
    private String message;
    private Context context;
    private VehicleDownloadManager presenter;
    private View statusLayout;
    private Button cancelButton;
    private Button confirmButton, deleteButton;//删除
    private ProgressBar progressBar;
    private TextView infoText;
    private TextView sizeText;
    private View divider;//横线
    private TextView messageText;
    /**
     * Set by startDownload when a database record matches. The cancel button uses it to choose
     * between presenter.cancelDownload and callback.cancelDownload.
     */
    private VehicleData vehicle = null;
    private TextView titleText;
    private DownloadCallback callback;
    /**
     * Only the seven-argument constructor sets it, before initViews reads it to show or hide the
     * delete button.
     */
    private boolean showDeleteButton = false;
    /**
     * Returned unchanged in onDeleteSuccess; it stays -1 when the other constructors are used.
     */
    private int index = -1;

    public VehicleDownloadDialog(Context context, String title, String dirName, String message, String localPath) {
        // Delegates with AppConfig.defaultTitle as the server name.
        this(context, title, dirName, message, localPath, AppConfig.defaultTitle);
    }

    public VehicleDownloadDialog(Context context, String title, String dirName, String message, String localPath, String server) {
        super(context, R.style.dialogStyle);
        // The layout must be set before initViews, which looks up all its views.
        setContentView(R.layout.download_vehicle_program_dialog_layout);
        CommonUtils.setDialogWindowSize(this, context, 0.81, 0.3);
        this.context = context;
        this.localPath = localPath;
        // Assigned before initViews because showMessage, called from there, displays it.
        this.message = message;
        initViews();
        titleText.setText(title);
        this.serverPath = server;
    }

    public VehicleDownloadDialog(Context context, String title, boolean showDeleteButton, String message, String localPath, String server, int index) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.download_vehicle_program_dialog_layout);
        CommonUtils.setDialogWindowSize(this, context, 0.81, 0.3);
        this.context = context;
        this.localPath = localPath;
        this.message = message;
        // Both must be set before initViews, which reads showDeleteButton.
        this.showDeleteButton = showDeleteButton;
        this.index = index;
        initViews();
        titleText.setText(title);
        this.serverPath = server;
    }

    /**
     * 删除本地下载程序
     */
    private void deleteLocalFile() {
        // The path is appended to diagnosisProgramDir as is, with no separator added. For example,
        // \VW\prog becomes diagnosisProgramDir + /VW/prog on Android.
        String relativePath = localPath.replace("\\", File.separator);
        String absolutePath = StoragePaths.diagnosisProgramDir + relativePath;
        File file = new File(absolutePath);
        if (file.exists()) {
            try {
                // Errors are printed and swallowed; the caller's thread still posts message 1
                // afterwards.
                FileUtils2.deleteFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        statusLayout = findViewById(R.id.rlDownloadingStatus);
        cancelButton = (Button) findViewById(R.id.btnDownloadCancel);
        confirmButton = (Button) findViewById(R.id.btnDownloadConfirm);
        deleteButton = (Button) findViewById(R.id.btDelete);
        sizeText = (TextView) findViewById(R.id.lab_load_vehicle_tvLoadSize);
        infoText = (TextView) findViewById(R.id.lab_load_vehicle_tvLoadInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLoadVehicle);
        messageText = (TextView) findViewById(R.id.lab_message);
        titleText = (TextView) findViewById(R.id.dialog_title);
        divider = findViewById(R.id.divider);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        if (showDeleteButton) {
            divider.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        // This dialog is passed as the ProgressListener, so the manager's updates arrive in
        // onProgress.
        presenter = new VehicleDownloadManager(context, this);
        showMessage();
    }

    /**
     * 显示消息
     */
    private void showMessage() {
        // The starting state: the plain message with the progress area hidden.
        statusLayout.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    /**
     * 显示下载进度
     */
    private void showLoading() {
        // Resets the counters and the bar, and relabels the confirm button as pause before
        // startDownload runs.
        statusLayout.setVisibility(View.VISIBLE);
        messageText.setText(R.string.vehicle_alert_loading);
        infoText.setText("--/--");
        progressBar.setProgress(0);
        confirmButton.setText(R.string.str_download_pause);
    }

    private void startDownload() {
        String relativePath = localPath.replace("\\", File.separator);
        // Compares each record's client path, with backslashes normalized, to the normalized
        // localPath and keeps the first match. vehicle is not cleared first, so a match from an
        // earlier tap stays if none is found now.
        List<VehicleData> list = VehicleDbManager.getInstance().queryByName(serverPath);
        for (int i = 0; i < list.size(); i++) {
            VehicleData data = list.get(i);
            String clientPath = data.getClientPath();
            clientPath = clientPath.replace("\\", File.separator);
            if (clientPath.equals(relativePath)) {
                vehicle = data;
                break;
            }
        }
        if (vehicle != null) {
            // Free bytes are compared with the record's getFilesize(); for example, 100 free
            // against 150 needed shows the toast and does not start the download.
            long remainData = StorageUtil.getDataPartitionAvailableBytes();
            long needData = vehicle.getFilesize();
            if (remainData < needData) {
                ToastUtil.showToastWithDuration(context, "检测到系统剩余的存储空间不足，无法下载，请注意清理存储空间。", Toast.LENGTH_SHORT);
            } else {
                presenter.checkDownload(vehicle, AppConfig.imsClientNewUrl, "0180251");
            }
        } else {
            // With no matching record there is nothing to download, so the dialog closes and a
            // toast explains why.
            dismiss();
            ToastUtil.showToastText(context, context.getString(R.string.str_no_vehicle_on_server));
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the progress area and relabels the confirm button so the user can try again.
     */
    public void showNoNetwork() {
        statusLayout.setVisibility(View.GONE);
        messageText.setText(context.getString(R.string.no_network));
        confirmButton.setText(R.string.str_download_restart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownloadCancel:
                // Closes the dialog first. If a record was matched, the presenter cancels that
                // download; otherwise only the callback is told.
                dismiss();
                if (presenter != null && vehicle != null) {
                    presenter.cancelDownload(vehicle);
                } else {
                    callback.cancelDownload();
                }
                break;
            case R.id.btnDownloadConfirm:
                // isNetworkAvailable returns an int, and 0 is treated as having no connection.
                if (NetWorkUtils.isNetworkAvailable(context) == 0) {
                    showNoNetwork();
                } else {
                    showLoading();
                    startDownload();
                }
                break;
            case R.id.button_prompt_yes:
                dismiss();
                presenter.checkDownload(vehicle, AppConfig.imsClientNewUrl, "0180251");
                break;
            case R.id.btDelete:
                // A non-cancelable loading dialog covers the deletion, which runs off the main
                // thread and reports back through the handler.
                LoadingDialog.showLoading(context, "正在删除诊断程序...", false, false, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteLocalFile();
                        handler.sendEmptyMessage(1);
                    }
                }).start();

                break;
        }

    }

    /**
     * Handler() binds to the looper of the thread that builds the dialog. Any message hides the
     * loading dialog and closes this one, but only what == 1 reports onDeleteSuccess.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.hideLoading();
            dismiss();
            if (msg.what == 1) {//删除成功
                callback.onDeleteSuccess(VehicleDownloadDialog.this.index);
            }
        }
    };

    @Override
    public void onProgress(Progress progress) {
        if (progressBar != null) {
            // fraction runs from 0 to 1, so 0.42 gives a bar value of 42.
            progressBar.setProgress((int) (progress.fraction * 100));
        }
        infoText.setText(FileSizeFormat.formatSize(progress.currentSize) + "/" + FileSizeFormat.formatSize(progress.totalSize));
        // The speed is shown as a formatted size followed by /S.
        sizeText.setText(FileSizeFormat.formatSize(progress.speed) + "/S");
        switch (progress.status) {
            case Progress.WAITING://等待
                messageText.setText(context.getString(R.string.str_download_waitting_msg));
                confirmButton.setText(R.string.str_download_pause);
                break;
            case Progress.PAUSE://下载暂停
                messageText.setText(context.getString(R.string.str_download_pause_msg));
                confirmButton.setText(R.string.str_download_continue);
                break;
            case Progress.LOADING://下载中
                messageText.setText(context.getString(R.string.vehicle_alert_loading));
                confirmButton.setText(R.string.str_download_pause);
                break;
            // The download starts only after a record matched, so vehicle is set here. It receives
            // the downloaded file version before being handed to the callback.
            case Progress.FINISH://下载完成
                messageText.setText(context.getString(R.string.vehicle_alert_finish));
                sizeText.setText("");
                dismiss();
                vehicle.setMaxver(progress.fileVersion);
                callback.onDownloadFinish(vehicle);
                break;
            case Progress.ERROR://下载失败
                messageText.setText(context.getString(R.string.vehicle_alert_load_fail));
                confirmButton.setText(R.string.str_download_restart);
                break;
            // Unzipping disables both buttons, and no code in this class enables them again.
            case Progress.UNZIPPING://解压中
                messageText.setText(context.getString(R.string.str_download_unzipping_msg));
                confirmButton.setEnabled(false);
                cancelButton.setEnabled(false);
                break;
        }
    }
}
