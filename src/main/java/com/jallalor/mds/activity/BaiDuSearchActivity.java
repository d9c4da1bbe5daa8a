/*
 * Shows a web search for a vehicle fault code inside a WebView. onCreate calls initView first,
 * which finds the WebView, sets up the title bar and enables JavaScript. It then calls initData,
 * which builds a Baidu search URL from the car_name and fault_code extras and keeps later link
 * navigation inside the same view. The title bar's left icon acts like the back key.
 */
package com.jallalor.mds.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.view.TitleBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaiDuSearchActivity extends ActivityBase {
    private WebView webView;

    private void initData(){
        String carName = getIntent().getExtras().getString("car_name");
        String faultCode = getIntent().getExtras().getString("fault_code");

        try {
            // Car name and fault code are joined by a space and encoded as one query, so car
            // "Civic" with code "P0300" gives wd=Civic+P0300.
            webView.loadUrl("http://www.baidu.com/s?&ie=utf-8&oe=UTF-8&wd=" + URLEncoder.encode(carName + " " + faultCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                // Loading the URL here and returning true keeps clicked links inside this WebView
                // instead of handing them to another app.
                return true;

            }
        });
    }
    private void initView() {
        webView = (WebView)findViewById(R.id.wvBaiDu);

        //标题栏;
        mTitleBar.setTitleText("故障码查询");
        mTitleBar.setLeftIcon(R.drawable.back);
        mLead.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);

        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                BaiDuSearchActivity.this.onBackPressed();
            }

            @Override
            public void onTitleBarRightViewClickListener() {

            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baidu_search_layout;
    }
}
