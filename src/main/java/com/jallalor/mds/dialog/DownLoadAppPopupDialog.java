/*
 * Dialog-styled activity that offers an app update, downloads the package and launches the system
 * installer. onCreate reads the update bean, title and message from the intent, then initView
 * chooses between an install prompt and a download prompt by whether the file already sits in the
 * download folder. The update button either installs or starts a DownloadTask that reports to
 * onProgress; on FINISH the version and file name are saved and installation begins. On Android O
 * and later the install permission is checked first, and the settings screen opened with request
 * code 10086 retries the install when it returns OK.
 */
package com.jallalor.mds.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.util.CommonUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownLoadAppPopupDialog extends ActivityBase implements View.OnClickListener, ProgressListener {
    private TextView titleView;
    private TextView versionView;
    private TextView detailView;
    private Button passButton;
    private Button updateButton;
    private String title;
    private String message;
    private CheckApkUpdateBean updateBean;

    /**
     * True when the package file is already present, so the update button installs instead of
     * downloading.
     */
    private boolean installed;
    private String fileName;
    private String filePath;
    private LinearLayout requestLayout;
    private View viewUpdate;
    private LinearLayout downloadingLayout;
    private Button cancelButton;
    private Button reloadButton;
    private TextView updatingText;
    private TextView progressText;
    private ProgressBar progressBar;
    private DownloadTask downloadTask;
    /**
     * Read by onKeyDown; never set to true in this class.
     */
    private boolean keyBlocked = false;

    /**
     * Swaps the prompt for the progress view, resets the bar to 0, and downloads updateBean's path
     * into StoragePaths.downloadDir under fileName, reporting to this listener.
     */
    private void startDownload() {
        requestLayout.setVisibility(View.GONE);
        downloadingLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getResources().getString(R.string.cancle));
        cancelButton.setEnabled(true);
        updatingText.setText(R.string.update_clienting);
        reloadButton.setVisibility(View.GONE);
        progressBar.setProgress(computeProgress(0,0,progressBar.getMax()));


        DownloadTask.Builder builder = new DownloadTask.Builder();
        builder.setUrl(updateBean.getPath())
                .setSavePath(StoragePaths.downloadDir)
                .setFileName(fileName)
                .setProgressListener(this);

        downloadTask = builder.build();
        // A task whose progress already reports FINISH is restarted rather than started.
        if (downloadTask.progress.status == Progress.FINISH){
            downloadTask.restart();
        }else {
            downloadTask.start();
        }
    }

    /**
     * Returns total * max / downloaded, truncated, or 0 when downloaded is 0 or less. onProgress
     * passes (totalSize, currentSize), so with totalSize 200, currentSize 50 and max 100 the
     * result is 50 * 100 / 200 = 25.
     */
    private int computeProgress(long downloaded, long total, int max) {
        return downloaded > 0 ? (int) (total * max * 1.0 / downloaded) : 0;
    }

    /**
     * Before Android N a plain file Uri is used; from N on the file goes through the FileProvider
     * with authority <package>.provider plus a read grant for the installer. NEW_TASK is added
     * because the base context starts the activity, and this dialog finishes once the installer is
     * launched.
     */
    private void installApk(File  filepath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri uri = Uri.fromFile(filepath);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            String authority = getPackageName()+".provider";
            Uri apkuri = FileProvider.getUriForFile(getApplicationContext(), authority, filepath);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
        finish();
    }

    /**
     * Without the unknown-sources permission on O and later this only opens settings and returns;
     * onActivityResult calls back here on RESULT_OK.
     */
    private void checkAndInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {//如果没有打开允许安装未知来源的选项
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openInstallSettings();
                }
                return;
            }
        }
        File filepath = new File(filePath);
        if (filepath.exists()) {
            installApk(filepath);
        } else {
            // Clearing the stored version makes onCreate's version comparison fail on the next
            // launch.
            ToastUtil.showToastText(this, "找不到安装文件");
            mSharedFileUtils.setQdAppVersion("");
            finish();
        }
    }

    /**
     * 打开安装未知来源应用的设置页面
     **/
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallSettings() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, 10086);
    }

    private void initView() {
        requestLayout = (LinearLayout) findViewById(R.id.downloadRequestView);

        titleView = (TextView) findViewById(R.id.dialog_title);
        versionView = (TextView) findViewById(R.id.dialog_version);
        detailView = (TextView) findViewById(R.id.textviewdetail);
        passButton = (Button) findViewById(R.id.dialog_pass);
        updateButton = (Button) findViewById(R.id.dialog_update);
        viewUpdate = findViewById(R.id.viewUpdate);
        LinearLayout updatePopupLayout = (LinearLayout) findViewById(R.id.update_popup);
        passButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        requestLayout.setVisibility(View.VISIBLE);
        downloadingLayout = (LinearLayout) findViewById(R.id.downloadingView);
        updatingText = (TextView) findViewById(R.id.updating);
        progressText = (TextView) findViewById(R.id.txtProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cancelButton = (Button) findViewById(R.id.btnupdate);
        reloadButton = (Button) findViewById(R.id.btnreload);
        cancelButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        downloadingLayout.setVisibility(View.GONE);
        // fileName is the text after the last slash, e.g. .../apk/app.apk gives app.apk; with no
        // slash, lastIndexOf gives -1 and the whole path is used.
        int pos = updateBean.getPath().lastIndexOf("/");
        fileName = updateBean.getPath().substring(pos + 1);
        titleView.setText(title);
        versionView.setText("");
        // Initializes storage paths when the download folder is not set yet, so filePath below is
        // not built on an empty prefix.
        if (TextUtils.isEmpty(StoragePaths.downloadDir)) {
            StoragePaths.initialize(this, mSharedFileUtils, "HJG_C60", "IMS_HJG_C60", true, "IMS_HJG_C60");
        }
        filePath = StoragePaths.downloadDir + File.separator + fileName;
        File downloadedFile = new File(filePath);
        // File presence overrides the version comparison made in onCreate.
        if (!downloadedFile.exists()) {
            installed = false;
        } else {
            installed = true;
        }
        if (installed) {
            updateButton.setText(getResources().getString(R.string.update_install));
            detailView.setText(getResources().getString(R.string.update_new_version_downloaded));

        } else {
            updateButton.setText(getString(R.string.qd_quote_download));
            detailView.setText(message);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.download_qdapp_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10086) {
            checkAndInstall();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // dialog_pass skips the update; btnupdate is the cancel button, visible only after
        // startDownload has set downloadTask, and removes the task before closing.
        if (id == R.id.dialog_pass) {
            finish();
        } else if (id == R.id.dialog_update) {
            if (installed) {
                checkAndInstall();
            } else {
                startDownload();
            }
        } else if (id == R.id.btnupdate) {
            downloadTask.remove(true);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setActivityWindowSize(this, context, 0.66, 0.33);
        Bundle bundle = getIntent().getExtras();
        updateBean = (CheckApkUpdateBean) bundle.getSerializable("update_bean");
        title = bundle.getString("title");
        message = bundle.getString("message");
        String qdApkVersion = mSharedFileUtils.getQdAppVersion();
        // Preliminary only; initView recomputes installed from the file on disk.
        if (qdApkVersion.equals(updateBean.getVersion())) {
            installed = true;
        } else {
            installed = false;
        }
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
        initView();
        // Touches outside the dialog-styled window do not close it.
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included, so the back key cannot close the
        // dialog.
        return !keyBlocked;
    }

    @Override
    public void onProgress(Progress progress) {
        if (progress.status == Progress.LOADING) {
            // The #.#% pattern multiplies the fraction by 100 and keeps at most one decimal, e.g.
            // 0.256 shows as 25.6% and 0.5 as 50%.
            DecimalFormat percentageFormat = new DecimalFormat("#.#%");
            String percentage = percentageFormat.format(progress.fraction);
            progressText.setText(percentage);
            progressBar.setProgress(computeProgress(progress.totalSize, progress.currentSize, progressBar.getMax()));
        } else if (progress.status == Progress.FINISH) {
            // Stores the downloaded version so onCreate's next comparison matches, switches back
            // to the prompt view in install mode and installs right away.
            mSharedFileUtils.setQdAppVersion(updateBean.getVersion());
            mSharedFileUtils.setApkName(progress.fileName);
            downloadingLayout.setVisibility(View.GONE);
            requestLayout.setVisibility(View.VISIBLE);
            updateButton.setText(R.string.update_install);
            detailView.setText(R.string.str_go_to_download_install);
            installed = true;
            checkAndInstall();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        hideBluetoothConnectStateView();
    }
}
