/*
 * Runs a windowed screen that offers the app update described by the CheckApkUpdateBean in the
 * launch intent, downloads the package and hands it to the system installer. onCreate decides
 * whether this version was already downloaded, and initViews fills the request panel. The update
 * button then either starts a DownloadTask or goes straight to installing. The task reports back
 * through onProgress, which drives the progress bar and, on completion, records the download and
 * installs it. On Android 8.0 and later, installing waits until the app may request package
 * installs and retries from onActivityResult.
 */
package com.jallalor.mds.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.util.CommonUtils;

import java.io.File;
import java.text.DecimalFormat;

public class UpdatePopupDialog extends ActivityBase implements View.OnClickListener, ProgressListener {
    private Button passButton;
    private Button updateButton;
    private View updateView;
    private ProgressBar downloadProgressBar;
    private TextView progressText;
    private TextView titleView;
    private TextView versionView;
    private TextView detailView;
    private LinearLayout requestView;
    private LinearLayout downloadingView;
    private Button cancelButton;
    private Button reloadButton;
    private CheckApkUpdateBean updateBean;
    /**
     * Set when getIsupdate() returns 2, which also hides the pass button; onKeyDown reads it.
     */
    private boolean blockBack = false;
    /**
     * True once the bean's version matches the stored downloaded version or a download finishes.
     * While true, the update button installs instead of downloading.
     */
    private boolean installed;
    private DownloadTask downloadTask;
    /**
     * Last path segment of the update URL. It serves both as the download file name and to locate
     * the APK for installation.
     */
    private String fileName;


    private void startDownload() {
        requestView.setVisibility(View.GONE);
        downloadingView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getResources().getString(R.string.cancle));
        reloadButton.setVisibility(View.GONE);
        // calcProgress returns 0 when the total is zero, so the bar starts empty for each
        // download.
        downloadProgressBar.setProgress(calcProgress(0, 0, downloadProgressBar.getMax()));
        DownloadTask.Builder builder = new DownloadTask.Builder();
        builder.setUrl(updateBean.getPath())
                .setSavePath(StoragePaths.downloadDir)
                .setFileName(fileName)
                .setProgressListener(this);
        downloadTask = builder.build();
        // A freshly built task may already report FINISH. Such a task is restarted rather than
        // started.
        if (downloadTask.progress.status == Progress.FINISH) {
            downloadTask.restart();
        } else {
            downloadTask.start();
        }
    }


    /**
     * Scales current/total to the range 0..max and returns 0 when total is not positive, so
     * nothing is divided by zero. For example, max 100, current 250 and total 1000 give 25,
     * truncated toward zero.
     */
    private int calcProgress(long total, long current, int max) {
        int progress = 0;
        if (total > 0) {
            progress = (int) (max * current * 1.0 / total);
        }
        return progress;
    }


    private void initViews(boolean canInstall) {
        requestView = (LinearLayout) findViewById(R.id.downloadRequestView);
        titleView = (TextView) findViewById(R.id.dialog_title);
        versionView = (TextView) findViewById(R.id.dialog_version);
        detailView = (TextView) findViewById(R.id.textviewdetail);
        passButton = (Button) findViewById(R.id.dialog_pass);
        updateButton = (Button) findViewById(R.id.dialog_update);
        updateView = findViewById(R.id.viewUpdate);
        LinearLayout popupLayout = (LinearLayout) findViewById(R.id.update_popup);
        passButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        requestView.setVisibility(View.VISIBLE);

        downloadingView = (LinearLayout) findViewById(R.id.downloadingView);
        TextView updating = (TextView) findViewById(R.id.updating);
        progressText = (TextView) findViewById(R.id.txtProgress);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        cancelButton = (Button) findViewById(R.id.btnupdate);
        reloadButton = (Button) findViewById(R.id.btnreload);

        cancelButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        downloadingView.setVisibility(View.GONE);

        // A path ending in /files/app.apk gives app.apk. A path without a slash is used whole,
        // since lastIndexOf returns -1 and the substring starts at 0.
        int index = updateBean.getPath().lastIndexOf("/");
        fileName = updateBean.getPath().substring(index + 1);

        titleView.setText(getResources().getString(R.string.update_client_have));
        String versionName = mSharedFileUtils.getNewVersion();
        versionView.setText(versionName);

        if (canInstall) {
            updateButton.setText(R.string.update_install);
            detailView.setText(R.string.update_new_version_downloaded);
        } else {
            String detail = mSharedFileUtils.getUpdateDetail();
            if ("".equals(detail)) {
                detailView.setText(getResources().getString(R.string.update_datail_no));
            } else {
                detailView.setText(detail);
            }
        }
        if (updateBean.getIsupdate() == 2) {
            passButton.setVisibility(View.GONE);
            blockBack = true;
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Before Android 7.0 a plain file URI is used. From 7.0 on, the file is exposed through a
        // FileProvider whose authority is the package name plus .provider, and the installer is
        // granted read access to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            String authority = getPackageName() + ".provider";
            uri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the intent is started from the base context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }


    private void checkAndInstall(String fileName) {
        // From Android 8.0 the app needs permission to request package installs. Without it the
        // settings screen opens instead, and installing resumes in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                String apk = StoragePaths.downloadDir + File.separator + fileName;
                File file = new File(apk);
                if (file.exists()) {
                    installApk(file);
                } else {
                    // A missing file clears the stored downloaded version, so the next launch of
                    // this screen downloads again; then the screen closes.
                    ToastUtil.showToastText(this, "找不到安装文件");
                    mSharedFileUtils.setDownloadedVersion("");
                    finish();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openUnknownSourcesSettings();
                }
            }

        } else {
            String apk = StoragePaths.downloadDir + File.separator + fileName;
            File file = new File(apk);
            if (file.exists()) {
                installApk(file);
            } else {
                ToastUtil.showToastText(this, "找不到安装文件");
                mSharedFileUtils.setDownloadedVersion("");
                finish();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installing is retried only when the settings request from openUnknownSourcesSettings
        // returns RESULT_OK, and the retry uses the fileName field.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10086) {
                checkAndInstall(fileName);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_pass) {
            finish();
        } else if (id == R.id.dialog_update) {
            if (installed) {
                checkAndInstall(fileName);
            } else {
                startDownload();
            }
        } else if (id == R.id.btnupdate) {
            // downloadTask is only assigned in startDownload, which is also where this button is
            // made visible. Here the task is removed and the screen closed.
            downloadTask.remove(true);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.update_popup_layout;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        CommonUtils.setActivityWindowSize(this, context, 0.81, 0.33);
        // The launching intent must carry a CheckApkUpdateBean under update_bean. Its version,
        // compared with the stored downloaded version, decides whether the first click installs or
        // downloads.
        updateBean = (CheckApkUpdateBean) getIntent().getExtras().getSerializable("update_bean");
        if (mSharedFileUtils.getDownloadedVersion().equals(updateBean.getVersion())) {
            installed = true;
        } else {
            installed = false;
        }
        initViews(installed);
        setFinishOnTouchOutside(false);
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called; the return value is just the inverse of blockBack.
        return !blockBack;
    }

    @Override
    public void onProgress(Progress progress) {
        switch (progress.status) {
            case Progress.LOADING:
                // The fraction is shown as a percentage with at most one decimal place; for
                // example, 0.4567 becomes 45.7%.
                String percentStr = new DecimalFormat("#.#%").format(progress.fraction);
                progressText.setText(percentStr);
                downloadProgressBar.setProgress(calcProgress(progress.totalSize, progress.currentSize, downloadProgressBar.getMax()));
                break;
            case Progress.FINISH:
                // The version and file name are stored first, so a later launch finds the finished
                // download and goes straight to installing. After that, the request panel returns
                // in its install state.
                mSharedFileUtils.setDownloadedVersion(updateBean.getVersion());
                mSharedFileUtils.setApkName(progress.fileName);
                downloadingView.setVisibility(View.GONE);
                requestView.setVisibility(View.VISIBLE);
                updateButton.setText(R.string.update_install);
                detailView.setText(R.string.update_new_version_downloaded);
                installed = true;
                // Installs with the name reported by the task rather than the fileName field.
                checkAndInstall(progress.fileName);
                break;
            default:
                break;
        }
    }
}
