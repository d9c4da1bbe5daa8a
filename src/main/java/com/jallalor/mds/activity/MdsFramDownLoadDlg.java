/*
 * Shows a download dialog for a program archive. It reads the archive name, URL and target path
 * from the launching intent and runs a ProgramDownloadTask with itself as the progress listener.
 * Each progress report updates the bar, the size label and the speed label. The confirm button
 * cancels any running task and starts a new one, while cancel and back end the screen with a
 * failure result. A FINISH report ends it with result 1001 and an ERROR report with 1002, both
 * carrying an intent aimed at UpGradeManagerActivity.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.sdk.download.task.ProgramDownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.util.CommonUtils;

public class MdsFramDownLoadDlg extends BaseActivity implements View.OnClickListener, ProgressListener {

    /**
     * Null until startDownload first runs; the click and back handlers check it before cancelling.
     */
    private ProgramDownloadTask downloader = null;
    private TextView tvInfo;
    private TextView tvLoadSize;
    private Button btnDownloadCancel;
    private Button btnDownloadConfirm;
    private View rlDownloadingStatus;
    private String downloadUrl;
    private ProgressBar progressBar;
    private TextView lab_message;
    private String zipName;
    private String zipStoragePath;
    private String targetPath;

    /**
     * The result is 1001 on success and 1002 otherwise; the intent only names
     * UpGradeManagerActivity as its component and carries no extras.
     */
    private void closeThis(boolean success) {
        Intent intent = new Intent(this, UpGradeManagerActivity.class);
        if (success) {
            this.setResult(1001, intent);
        } else {
            this.setResult(1002, intent);
        }
        this.finish();
    }


    /**
     * @description 开始下载
     */
    private void startDownload() {
        // The extra keys are case-sensitive as written ("Zipname", "DownloadUrl", "targetpath"),
        // and a missing extra gives null here.
        zipName = getIntent().getStringExtra("Zipname");
        downloadUrl = getIntent().getStringExtra("DownloadUrl");
        targetPath = getIntent().getStringExtra("targetpath");
        zipStoragePath = StoragePaths.downloadDir;
        // Each call builds a new task and replaces the reference; confirm cancels the previous
        // task first.
        downloader = new ProgramDownloadTask(zipName, zipStoragePath, targetPath, downloadUrl, this);
        downloader.start();
    }


    private void initViews() {

        rlDownloadingStatus = findViewById(R.id.rlDownloadingStatus);
        btnDownloadCancel = (Button) findViewById(R.id.btnDownloadCancel);
        btnDownloadConfirm = (Button) findViewById(R.id.btnDownloadConfirm);
        tvLoadSize = (TextView) findViewById(R.id.lab_load_vehicle_tvLoadSize);
        tvInfo = (TextView) findViewById(R.id.lab_load_vehicle_tvLoadInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLoadVehicle);
        lab_message = (TextView) findViewById(R.id.lab_message);
        TextView zip_title = findViewById(R.id.dialog_title);
        btnDownloadCancel.setOnClickListener(this);
        btnDownloadConfirm.setOnClickListener(this);
    }


    /**
     * Resets the view to a fresh-download look: progress 0, "--/--" sizes and the confirm button
     * labelled as pause. It runs before each new task so stale figures from a cancelled task are
     * cleared.
     */
    private void showDownloadingState() {
        rlDownloadingStatus.setVisibility(View.VISIBLE);
        lab_message.setText(R.string.vehicle_menu_alert_loading);
        tvInfo.setText("--/--");
        progressBar.setProgress(0);
        btnDownloadConfirm.setText(R.string.str_download_pause);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm does not resume the old task: it cancels it, resets the view and starts a
            // new task from the same intent extras.
            case R.id.btnDownloadConfirm:
                if (downloader != null) {
                    downloader.cancel();
                }
                showDownloadingState();
                startDownload();
                break;

            case R.id.btnDownloadCancel:
                // closeThis only sets the result and calls finish, so the task is still cancelled
                // on the following line.
                closeThis(false);
                if (downloader != null) {
                    downloader.cancel();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeThis(false);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_vehicle_program_dialog_layout);

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes 81% of the screen width and 30% of the display height, truncated to
        // whole pixels; for example, a 1080 px wide screen gives 874 (1080 × 0.81 = 874.8).
        lp.width = (int) (CommonUtils.getScreenWidth(this) * 0.81);
        lp.height = (int) (CommonUtils.getDisplayHeight(this) * 0.3);
        window.setAttributes(lp);
        // Outside touches do not close the dialog, so it ends only through the buttons, back, or a
        // FINISH or ERROR report.
        setFinishOnTouchOutside(false);

        initViews();
        showDownloadingState();
        startDownload();
    }


    @Override
    public void onProgress(Progress progress) {
        // 防止在更新的时候出现问题
        if (progressBar != null) {
            // The fraction is scaled to 0–100 and truncated, so 0.456 becomes 45.
            progressBar.setProgress((int) (progress.fraction * 100));
        }
        tvInfo.setText(FileSizeFormat.format(progress.currentSize) + "/" + FileSizeFormat.format(progress.totalSize));
        tvLoadSize.setText(FileSizeFormat.format(progress.speed) + "/S");
        switch (progress.status) {
            case Progress.PAUSE: // 暂停
                lab_message.setText(R.string.str_download_pause_msg);
                btnDownloadConfirm.setText(R.string.str_download_continue);
                break;
            case Progress.WAITING: // 等待
                lab_message.setText(R.string.str_download_waitting_msg);
                btnDownloadConfirm.setText(R.string.str_download_pause);
                break;
            case Progress.LOADING: // 下载中
                lab_message.setText(R.string.vehicle_alert_loading);
                btnDownloadConfirm.setText(R.string.str_download_pause);
                break;
            // FINISH and ERROR both close the screen right after setting their message, so that
            // text is visible only until the activity finishes.
            case Progress.FINISH: // 下载完成
                lab_message.setText(R.string.menu_alert_update_over);
                tvLoadSize.setText("");

                closeThis(true);
                break;
            case Progress.ERROR: //下载失败
                lab_message.setText(R.string.menu_alert_update_failed);
                tvLoadSize.setText("");

                closeThis(false);

                break;
            // Both buttons are disabled during unzipping so extraction cannot be cancelled or
            // restarted; no code in this class enables them again.
            case Progress.UNZIPPING://解压中
                lab_message.setText(R.string.str_download_unzipping_msg);
                btnDownloadConfirm.setEnabled(false);
                btnDownloadCancel.setEnabled(false);
                break;
        }
    }
}
