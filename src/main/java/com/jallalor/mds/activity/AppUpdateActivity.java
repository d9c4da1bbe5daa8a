/*
 * Shows the details of a pending app update read from shared preferences, and drives a single APK
 * download through the OkHttp download manager before handing the finished file to the system
 * installer. onCreate reads the version, URL, explanation and size, and takes the file name from
 * the URL's last path segment. initView then binds the views, and initData restores or creates the
 * DownloadTask keyed by the URL. Taps on the update area go to upDateApp, which chooses to start,
 * pause, restart or install from the task's status. The task reports back through onProgress,
 * which repaints through updateProgressView and installs on FINISH. On Android 8.0 and later, the
 * unknown-sources permission screen returns through onActivityResult, which retries the install.
 */
package com.jallalor.mds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog2.InformationDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util.StorageUtil;
import com.jallalor.mds.sdk.util3.FileSizeFormat;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class AppUpdateActivity extends ActivityBase implements View.OnClickListener, ProgressListener {
    private TextView version_text;
    private TextView brand_text;
    private TextView explain_text;
    private TextView explain_label;
    private TextView file_size;
    @ViewInject(R.id.flUpdateContent)
    private LinearLayout update_content;
    private LinearLayout explain_content;
    private ImageView state_image, brand_image;
    private ProgressBar progressBar;
    private LinearLayout detail_content, before_layout;
    /**
     * Tracks whether setExplain last expanded the explanation text; it starts false, so the first
     * tap expands it.
     */
    private boolean isShow = false;
    private TextView before_size, after_progress_size;
    /**
     * Always assigned in initData, by reusing the manager's task, wrapping a stored Progress or
     * building a new one, so upDateApp and onProgress can use it without a null check.
     */
    private DownloadTask downloadTask;
    private InformationDialog alertDialog = null;//提示框
    /**
     * fileName is both the name the download is saved under and the name installApp and
     * isDownloaded look for in StoragePaths.downloadDir.
     */
    private String version, url, explain, fileName;
    /**
     * Expected APK size in bytes; it is compared with free data-partition space and shown before
     * the download starts.
     */
    private int size;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_update;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户授予了安装应用权限
        if (resultCode == RESULT_OK && requestCode == 10086) {
            installApp(fileName);
        }
    }

    /**
     * 更新app
     */
    private void upDateApp() {
        //当前系统空间不足，不允许下载
        if (StorageUtil.getDataPartitionAvailableBytes() < size) {
            showAlert("检测到系统剩余的存储空间不足，无法下载，请注意清理存储空间。");
        } else {
            // NONE means the task has not run; a file already at the target path is installed
            // directly instead of being downloaded again.
            if (downloadTask.progress.status == Progress.NONE) {
                if (isDownloaded()) {
                    installApp(fileName);
                } else {
                    downloadTask.start();
                }
            } else if (downloadTask.progress.status == Progress.FINISH) {
                installApp(fileName);
            } else {
                // ERROR restarts from scratch, a tap while LOADING pauses, and any other status
                // (WAITING, PAUSE, UNZIPPING) resumes through start.
                if (downloadTask.progress.status == Progress.ERROR) {
                    downloadTask.restart();
                } else {
                    if (downloadTask.progress.status == Progress.LOADING) {
                        downloadTask.pause();
                    } else {
                        downloadTask.start();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flUpdateContent://下载
                upDateApp();
                break;
            case R.id.llExplainContent:
                setExplain();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //获取保存的版本信息
        version = mSharedFileUtils.getNewVersion();
        url = mSharedFileUtils.getUpdatePathUrl();
        explain = mSharedFileUtils.getUpdateDetail();
        size = mSharedFileUtils.getApkFileSize();
        // For example, ".../apk/app-v2.apk" yields "app-v2.apk"; a URL with no "/" gives -1 + 1 =
        // 0 and keeps the whole string. This must run before initView and initData, which both
        // depend on fileName.
        fileName = url.substring(url.lastIndexOf("/") + 1);
        mTitleBar.setTitleText(R.string.str_load_app_title);
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
        // initView must come first, because initData's resetDownloadView and updateProgressView
        // write to the views it binds.
        initView();
        initData();
    }

    /**
     * Builds a non-cancelable one-button dialog; it is kept in alertDialog so the OK handler can
     * dismiss it.
     */
    private void showAlert(String infos) {
        InformationDialog.InformationDialogBuilder alertSingleBuilder = new InformationDialog.InformationDialogBuilder(getActivity());
        alertSingleBuilder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        alertSingleBuilder.setMessage(infos);
        alertSingleBuilder.setOkButton(getResources().getString(R.string.bn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = alertSingleBuilder.build();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void initData() {
        OkHttpDownloadDB downloadDB = OkHttpDownloadDB.getInstance();
        OkHttpDownloadManager downloadManager = OkHttpDownloadManager.getInstance();
        // A stored Progress for this URL means a download was begun earlier; its absence means the
        // task is built fresh.
        Progress progress = OkHttpDownloadDB.getInstance().get(url);
        if (progress != null) {
            File file = new File(progress.filePath);
            //已下载完成但文件不存在时，删除下载任务并重新创建
            if (progress.status == Progress.FINISH && !file.exists()) {
                downloadDB.delete(url);
                downloadManager.removeDownloadTask(url);
                resetDownloadView();
                createDownloadTask();
            } else {
                // The manager's live task is reused, with its progress replaced by the stored
                // record and its listener pointed at this instance so callbacks update these
                // views; if the manager has none, the stored record is wrapped in a new task.
                downloadTask = downloadManager.getDownloadTask(url);
                if (downloadTask == null) {
                    downloadTask = new DownloadTask(progress, this);
                } else {
                    downloadTask.progress = progress;
                    downloadTask.setProgressListener(this);
                }
                updateProgressView(downloadTask.progress);
            }
        } else {
            resetDownloadView();
            createDownloadTask();
        }
        // Registered under the URL in every branch, so a later visit finds this same task.
        downloadManager.addDownloadTask(url, downloadTask);
    }

    @Override
    public void onProgress(Progress progress) {
        updateProgressView(progress);
        if (progress.status == Progress.FINISH) {
            // The downloaded version is saved before installing, so it is recorded even if
            // installation stops at the permission screen.
            mSharedFileUtils.setDownloadedVersion(version);
            AppUpdateActivity.this.installApp(fileName);
        }
    }

    private void initView() {
        brand_text = findViewById(R.id.tvLoadBrand);
        version_text = (TextView) findViewById(R.id.tvLoadVersion);
        state_image = (ImageView) findViewById(R.id.ivDownloadState);
        file_size = (TextView) findViewById(R.id.tvLoadFileSize);
        before_size = (TextView) findViewById(R.id.tvDownloadBeforeLoadFileSize);
        after_progress_size = (TextView) findViewById(R.id.tvDownloadAfterLoadProgressAndFileSize);
        brand_image = (ImageView) findViewById(R.id.ivLoadBrand);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLoad);
        explain_text = (TextView) findViewById(R.id.tvExplainContent);
        explain_content = (LinearLayout) findViewById(R.id.llExplainContent);
        explain_label = (TextView) findViewById(R.id.tvExplainLabel);
        detail_content = (LinearLayout) findViewById(R.id.llDownloadDetailContent);
        before_layout = (LinearLayout) findViewById(R.id.llDownloadBeforeShow);
        version_text.setText(version);
        before_size.setText(FileSizeFormat.format(size));
        explain_text.setText(explain);
        brand_image.setImageResource(R.drawable.ic_launcher);
        // Inserts the application name into the brand template string.
        String brand = String.format(getString(R.string.str_load_apk_name), getString(com.umeng.umzid.R.string.app_name));
        brand_text.setText(brand);
        update_content.setOnClickListener(this);
        explain_content.setOnClickListener(this);
    }

    /**
     * Flips the explanation text's visibility and swaps the label's right icon. Unlike the
     * intrinsic-bounds variant, setCompoundDrawables needs explicit bounds, so both the new icon
     * and the kept left drawable are sized to their minimum dimensions.
     */
    private void setExplain() {
        Drawable explain_image = null;
        if (isShow) {
            explain_image = context.getResources().getDrawable(R.drawable.explain_show);
            explain_text.setVisibility(View.GONE);
            isShow = false;
        } else {
            explain_image = context.getResources().getDrawable(R.drawable.explain_hide);
            explain_text.setVisibility(View.VISIBLE);
            isShow = true;
        }
        explain_image.setBounds(0, 0, explain_image.getMinimumWidth(), explain_image.getMinimumHeight());
        Drawable leftDrawable = explain_label.getCompoundDrawables()[0];
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        }
        explain_label.setCompoundDrawables(leftDrawable, null, explain_image, null);
    }

    /**
     * 重置下载进度的ui
     */
    private void resetDownloadView() {
        // Returns to the pre-download layout: progress hidden, the start icon shown and the
        // expected size displayed.
        progressBar.setVisibility(View.GONE);
        file_size.setText("");
        state_image.setImageResource(R.drawable.download_start);
        before_layout.setVisibility(View.VISIBLE);
        after_progress_size.setText("");
        before_size.setVisibility(View.VISIBLE);
        before_size.setText(FileSizeFormat.format(size));
    }

    /**
     * 更新下载进度的ui
     */
    private void updateProgressView(Progress progress) {
        // fraction runs from 0 to 1 and is scaled to a percentage; for example, 0.375 gives (int)
        // 37.5 = 37.
        progressBar.setProgress((int) (progress.fraction * 100f));
        progressBar.setVisibility(View.VISIBLE);
        before_layout.setVisibility(View.GONE);
        detail_content.setVisibility(View.VISIBLE);
        after_progress_size.setVisibility(View.VISIBLE);
        after_progress_size.setText(FileSizeFormat.format(progress.currentSize) + "/" + FileSizeFormat.format(progress.totalSize));
        before_size.setVisibility(View.GONE);
        switch (progress.status) {
            case Progress.NONE:
                // A NONE task whose file already exists is shown as finished rather than paused.
                if (isDownloaded()) {
                    state_image.setImageResource(R.drawable.download_finish);
                    progressBar.setVisibility(View.GONE);
                    file_size.setText(R.string.str_app_download_finish_msg);
                    after_progress_size.setText("");
                } else {
                    file_size.setText(R.string.str_download_pause_msg);
                    state_image.setImageResource(R.drawable.download_continue);
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case Progress.WAITING:
                state_image.setImageResource(R.drawable.download_continue);
                file_size.setText(R.string.str_download_waitting_msg);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Progress.LOADING:
                state_image.setImageResource(R.drawable.download_pause);
                // While loading, the size line shows the current speed formatted as a size
                // followed by "/S".
                file_size.setText(FileSizeFormat.format(progress.speed) + "/S");
                break;
            case Progress.PAUSE:
                file_size.setText(R.string.str_download_pause_msg);
                state_image.setImageResource(R.drawable.download_continue);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Progress.ERROR:
                state_image.setImageResource(R.drawable.download_continue);
                file_size.setText(R.string.str_download_failed_msg);
                progressBar.setVisibility(View.GONE);
                break;
            case Progress.FINISH:
                state_image.setImageResource(R.drawable.download_finish);
                progressBar.setVisibility(View.GONE);
                file_size.setText(R.string.str_app_download_finish_msg);
                after_progress_size.setText("");
                break;
            case Progress.UNZIPPING:
                file_size.setText(R.string.str_download_unzipping_msg);
                state_image.setImageResource(R.drawable.download_pause);
                break;
        }
    }

    //创建下载任务
    private void createDownloadTask() {
        DownloadTask.Builder builder = new DownloadTask.Builder();
        // The tag is also the URL, so the database and manager lookups by URL in initData find
        // this task.
        builder.setUrl(url)
                .setTag(url)
                .setSavePath(StoragePaths.downloadDir)
                .setFileName(fileName)
                .setProgressListener(this);
        downloadTask = builder.build();
    }
    /**
     * 安装软件
     */
    private void installApp(String fileName) {
        boolean install = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Without install permission on Android 8.0 and later, nothing is installed here; the
            // settings screen opens, and onActivityResult calls back in.
            if (getPackageManager().canRequestPackageInstalls() == false) {
                install = false;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    requestInstallPermission();
                }
            }
        }
        if (install) {
            // The path is rebuilt from downloadDir and the file name, not taken from the Progress
            // record.
            String filePath = StoragePaths.downloadDir + File.separator + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                openApkFile(file);
            } else {
                ToastUtil.showToastText(this, "找不到安装文件");
                // A missing file clears the saved downloaded version and closes the screen.
                mSharedFileUtils.setDownloadedVersion("");
                finish();
            }
        }

    }

    /**
     * 打开APK程序代码
     *
     * @param file
     */
    private void openApkFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below Android 7.0 a plain file URI is used. From 7.0 on, a FileProvider content URI with
        // authority packageName + ".provider" is required, and a read grant lets the installer
        // open it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            String authority = getPackageName() + ".provider";
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        // NEW_TASK is added because the intent is started from the base context, not from the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }

    /**
     * Checks existence only, so any file at that path counts as downloaded, whatever its size.
     */
    private boolean isDownloaded() {
        String filePath = StoragePaths.downloadDir + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        //Android 8.0需要先获得未知应用来源的权限
        Uri uri = Uri.parse("package:" + getPackageName());
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), 10086);
    }
}
