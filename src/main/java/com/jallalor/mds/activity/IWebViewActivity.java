/*
 * Hosts a web page in a WebView with pull-to-refresh, a load progress bar and a close control, and
 * exchanges JSON messages with the page through a JavaScript bridge. Calls from the page arrive as
 * Handler messages that either close the activity or start a location request. A location request
 * runs through a permission check, a location-service check, an app-ops check and finally a
 * location listener. Success and failure both fill the shared paramsBean and post message 100001,
 * which serializes it into the page's appCallJS function. returnedFromSettings carries state
 * across a trip to the system settings so that onStart can resume or fail the pending request.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.httpbean.ParamsBean;
import com.jallalor.mds.sdk.httpbean.WebLocationBean;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.location.LocationUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionRequester;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.widget.CurrencyRefreshLayout;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.util.JsBridge;
import android.widget.ProgressBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class IWebViewActivity extends ActivityBase implements View.OnClickListener, PermissionCallback {

    /**
     * Address loaded by initData and reused by reloadPage on every pull-to-refresh.
     */
    private String url;
    private WebView webView;
    /**
     * Created by startLocation and reused by onStart after a return from the location settings, so
     * it is set only once a location request has begun.
     */
    private BDLocationListener locationListener;
    /**
     * Value of the "result" extra; "Splash" changes what the back key and exitPage do.
     */
    private String launchSource;
    /**
     * Set in onActivityResult for request 1003 and cleared in onStart once handled, so one return
     * from settings gives exactly one retry or failure.
     */
    private boolean returnedFromSettings = false;
    /**
     * Replaced by ensureLocationPermission on every request; the listener and sendLocationFailed
     * both write to it, so it must exist before either runs.
     */
    private ParamsBean paramsBean;
    private CurrencyRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100000://来自 jsCallApp 的消息
                {
                    // msg.obj is the JSON text from the page; a null parse result, a missing
                    // linkUrl or any other linkUrl is ignored.
                    String str = (String) msg.obj;
                        WebLocationBean webLocationBean = GsonUtils.fromJson(str , WebLocationBean.class);
                        if(webLocationBean!=null&&webLocationBean.getLinkUrl()!=null) {
                            if(webLocationBean.getLinkUrl().equals("/appMethod/appExitPages")) {
                                exitPage();
                            }else if(webLocationBean.getLinkUrl().equals("/appMethod/appLocation")) {
                                ensureLocationPermission();
                            }
                        }
                    }
                    break;
                case 100001: {//把定位信息回传给网页
                    // The reply carries whatever paramsBean holds: coordinates and city after a
                    // fix, or only success false after a failure.
                    WebLocationBean webLocationBean = new WebLocationBean();
                    webLocationBean.setLinkUrl("/jsMethod/jsLocationInfo");
                    webLocationBean.setParams(paramsBean);
                    String s = GsonUtils.toJsonStr(webLocationBean);
                    // The JSON is spliced in as a JavaScript object literal, so the serialized
                    // text must be valid JSON.
                    webView.loadUrl("javascript:appCallJS(" + s + ")");
                }
                break;
            }
        }

    };

    private class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                double latitude = location.getLatitude();// 获取纬度,浮点型数据
                double longitude = location.getLongitude();// 获取经度,浮点型数据
                // Coordinates go to the page as strings, e.g. 31.23 becomes "31.23".
                paramsBean.setLatitude(latitude + "");
                paramsBean.setLongitude(longitude + "");
                paramsBean.setCity(location.getCity());
                paramsBean.setSuccess(true);
                // Stopping after the first fix means each request sends a single update to the
                // page.
                LocationHelper.getInstance(context).stop();
                handler.sendEmptyMessage(100001);
            } else {
                // A null location reports failure and closes any loading dialog.
                sendLocationFailed();
                LoadingDialog.dismiss();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    public void initData() {
        url = getIntent().getStringExtra("URL");
        getIntent().getStringExtra("TITLE");
        launchSource = getIntent().getStringExtra("result");

        // Settings and the jsCallApp bridge are applied before the first loadUrl so the first page
        // already sees them.
        configureWebView(webView);
        progressBar.setProgress(0);

        url = url + "?t=" + System.currentTimeMillis();
        url = "https://web.example/a/recruit";
        webView.loadUrl(url);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        // Refresh is delayed 100 ms before reloading, see onRefreshDelayed.
        refreshLayout.setOnRefreshListener(layout -> {
            onRefreshDelayed(layout);
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress event and hidden at 100, so each reload shows
                // it again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);//设置进度值
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
        webView= (WebView) findViewById(R.id.webView);
        refreshLayout= (CurrencyRefreshLayout) findViewById(R.id.refresh_layout);
        progressBar= (ProgressBar) findViewById(R.id.web_progressbar);
        // This activity is the PermissionCallback; its getPermissions, getPermissionsRequestCode
        // and success and fail methods are below.
        mPermissionHelper = new PermissionRequester(this, this);
        findViewById(R.id.advertise_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

    }

    private void exitPage() {
        // When launched from Splash, result code 1101 is set before finishing so the caller can
        // tell the page was closed.
        if (!TextUtils.isEmpty(launchSource) && launchSource.equals("Splash")){
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            setResult(1101, intent);
            finish();
        }else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1003, the settings screen opened from the location dialog, is tracked; the
        // location check itself waits for onStart.
        switch (requestCode) {
            case 1003:
                returnedFromSettings = true;
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.linearBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData uses webView, progressBar and refreshLayout
        // assigned there.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; from Splash it is forwarded to the page as a jsGoback
        // message so the page decides whether to exit, otherwise the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(launchSource) && launchSource.equals("Splash")){
                WebLocationBean webLocationBean = new WebLocationBean();
                webLocationBean.setLinkUrl("/jsMethod/jsGoback");
                String param = GsonUtils.toJsonStr(webLocationBean);
                webView.loadUrl("javascript:appCallJs(" + param + ")");
            }else {
                exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

        super.onResume();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a return from settings, location still off sends failure to the page, otherwise
        // the listener made by startLocation is used.
        if (returnedFromSettings) {
            if (!LocationUtils.isLocationEnabled(IWebViewActivity.this.context)) {
                sendLocationFailed();
            }else {
                LocationHelper.getInstance(IWebViewActivity.this.context).requestLocation(locationListener);
            }
            returnedFromSettings = false;
        }

    }
    private void ensureLocationPermission() {
        // A fresh bean per request keeps coordinates from an earlier request out of the reply.
        paramsBean = new ParamsBean();
        // Only fine location is checked; on grant, requestPermissionsSuccess calls this method
        // again, which re-checks and then starts location.
        if(!PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mPermissionHelper.requestPermissions();
        }else {
            startLocation();
        }
    }

    private void onRefreshDelayed(RefreshLayout layout) {
        new Handler().postDelayed(()->reloadPage(), 100);
    }

    private void reloadPage() {
        webView.loadUrl(url);
        // The spinner stops as soon as the reload is issued, not when the page finishes loading.
        refreshLayout.finishRefresh();
    }

    private void sendLocationFailed() {
        paramsBean.setSuccess(false);
        handler.sendEmptyMessage(100001);//定位失败
    }

    /**
     * Cancel reports failure to the page; the other button opens location settings with request
     * 1003, falling back to the general settings screen when no activity handles the first intent.
     */
    private void showLocationServiceDialog() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.str_location_service_title))
                .setMessage(getString(R.string.str_location_service_message))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendLocationFailed();
                    }
                })
                .setPositiveButton(getString(R.string.str_location_goto_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivityForResult(intent, 1003);
                        } catch (ActivityNotFoundException ex) {
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                startActivityForResult(intent, 1003);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .show();
    }

    private void startLocation() {
        locationListener = new LocationReceiver();
        checkLocationService();
    }
    /**
     * Several settings are set twice and the later call wins, e.g. built-in zoom controls end up
     * off.
     */
    private void configureWebView(WebView webView) {

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // The bridge is exposed to the page as jsCallApp and gets the handler, so page calls reach
        // handleMessage.
        webView.addJavascriptInterface(new JsBridge(this,handler),"jsCallApp");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setBlockNetworkImage(false);
        // Appends an app marker to the default user agent, readable by the page and its server.
        settings.setUserAgentString(settings.getUserAgentString()+";hjgapp,h5_v1");
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false); //取消滚动条
        webView.setHorizontalScrollBarEnabled(false); //取消滚动条
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
    @Override
    public int getPermissionsRequestCode() {
        // Request code used for the permission dialog started by mPermissionHelper.
        return 100010;
    }

    @Override
    public void requestPermissionsSuccess() {
        ensureLocationPermission();
    }

    @Override
    public void requestPermissionsFail() {
        sendLocationFailed();
    }

    /**
     * Location services off shows the settings dialog; a fine or coarse app-ops mode of
     * MODE_IGNORED opens the app details screen without requesting a fix; otherwise the fix is
     * requested.
     */
    public void checkLocationService() {
        if (!LocationUtils.isLocationEnabled(context)) {
            showLocationServiceDialog();
        } else {
            int fineLocMode = LocationUtils.getOpsMode(context, 2
                    , AppOpsManager.OPSTR_FINE_LOCATION);
            int coarseLocMode = LocationUtils.getOpsMode(context, 1
                    , AppOpsManager.OPSTR_FINE_LOCATION);
            if (AppOpsManager.MODE_IGNORED == fineLocMode || AppOpsManager.MODE_IGNORED == coarseLocMode) {
                LocationUtils.openAppDetails(context);
            } else {
                LocationHelper.getInstance(context).requestLocation(locationListener);
            }
        }
    }


}
