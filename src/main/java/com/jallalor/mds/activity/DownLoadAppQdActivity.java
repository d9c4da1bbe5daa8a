/*
 * Offers a download of a companion app. The button first checks whether the app is installed, then
 * whether a network is present. It then asks NewsApiClient for update information, and
 * onUpdateAvailable opens DownLoadAppPopupDialog with that data. At creation a coloured view is
 * laid over the status bar area. The other NewsCallback methods do nothing here.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.dialog.DownLoadAppPopupDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.news.NewsApiClient;
import com.jallalor.mds.sdk.news.NewsCallback;
import com.jallalor.mds.sdk.qd.bean.QdNewsListBean;
import com.jallalor.mds.sdk.qd.util.AppInstallUtils;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.lang.reflect.Field;

public class DownLoadAppQdActivity extends ActivityBase implements NewsCallback {
    private NewsApiClient presenter;

    /**
     * Looks up the status_bar_height dimen id by reflection and converts it to pixels. Any failure
     * returns 0, which gives the coloured bar zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            //高度
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            //获取高度
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only on KitKat and later: adds a view as tall as the status bar, in the theme colour, to the
     * window's decor view, and sets the status bar translucent.
     */
    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_FF9133));
            statusBarView.setLayoutParams(layoutParams);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_qd_app);
        // Runs after setContentView so the coloured view is added to a window that already has
        // content.
        applyStatusBarColor();
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_qd_app;
    }

    public void initView() {
        presenter = new NewsApiClient(this, this);

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isInstall;
                // Installed app: a toast only, no request. Otherwise a network result of 0 shows
                // the no-network toast and returns before checkAppUpdate.
                isInstall = AppInstallUtils.isAppInstalled(DownLoadAppQdActivity.this.context, AppInstallUtils.qdPackageName);
                if (!isInstall) {
                    if (NetWorkUtils.isNetworkAvailable(context) == 0) {
                        ToastUtil.showToastText(context, getString(R.string.no_network));
                        return;
                    }
                    presenter.checkAppUpdate();
                } else {
                    ToastUtil.showToastText(context, getString(R.string.qd_app_install));
                }
            }
        });
        initListeners();
    }

    private void initListeners() {
    }

    /**
     * This screen uses only onUpdateAvailable; this and the other callbacks below are
     * intentionally empty.
     */
    @Override
    public void onNewsListLoaded(QdNewsListBean listsDrapGoodNewsData) {

    }

    @Override
    public void onUpdateAvailable(CheckApkUpdateBean etaPluginVersionInfo) {
        Intent intentDialog = new Intent(DownLoadAppQdActivity.this, DownLoadAppPopupDialog.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_bean", etaPluginVersionInfo);
        bundle.putString("title", getString(R.string.str_alert_info_caption));
        bundle.putString("message", getString(R.string.str_go_to_download_qdapp));
        intentDialog.putExtras(bundle);
        startActivity(intentDialog);
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onNoNetwork() {

    }

    @Override
    public void onDiagnosticIdReceived(String id) {

    }

    @Override
    public void showNewsError(String message) {

    }

}
