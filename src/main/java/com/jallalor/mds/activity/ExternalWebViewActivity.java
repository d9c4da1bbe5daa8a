/*
 * Hands a URL from the intent to an external browser through a chooser. It then finishes at once
 * with result code 1101, hiding the title bar and lead views first.
 */
package com.jallalor.mds.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;

public class ExternalWebViewActivity extends ActivityBase {
    private String url;

    /**
     * On both branches it opens the chooser, sets result 1101 and finishes, so this activity never
     * stays on screen.
     */
    public void openInExternalBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            //加载外部浏览器
            context.startActivity(Intent.createChooser(intent, getString(R.string.str_please_select_a_browser)));
            setResult(1101, new Intent());
            finish();
        } else {
            context.startActivity(Intent.createChooser(intent, getString(R.string.str_please_select_a_browser)));
            setResult(1101, new Intent());
            finish();
        }
    }

    public void initView() {
        // URL is read from the URL extra; the TITLE extra and the WebView are looked up but not
        // used further here.
        url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("TITLE");
        mTitleBar.setVisibility(View.GONE);
        mLead.setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.webView);
        openInExternalBrowser(this, url);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_external;
    }
}
