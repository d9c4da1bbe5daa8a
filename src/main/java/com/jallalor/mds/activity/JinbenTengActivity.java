package com.jallalor.mds.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;

public class JinbenTengActivity extends ActivityBase {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_jinben_teng;
    }

    //在线加载网页
    @SuppressLint({"InlinedApi", "SetJavaScriptEnabled", "NewApi"})
    private void loadWebPage(WebView wv, String url) {
        WebSettings settings = wv.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // 设置显示WebView的缩放工具（在API Level11以上）
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        settings.setJavaScriptEnabled(true);// 设置是否支持JavaScript
        // Starts at 20 percent scale, so a wide page first appears zoomed out.
        wv.setInitialScale(20);
        // A plain WebViewClient keeps followed links inside this WebView.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.webView_set_jinben);
        // getExtras must be non-null, so callers must always send the "urlplace" extra.
        String urlPlace = getIntent().getExtras().getString("urlplace");
        loadWebPage(webView, "http://" + urlPlace);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText(getString(R.string.str_jbt_title));
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);
    }

}
