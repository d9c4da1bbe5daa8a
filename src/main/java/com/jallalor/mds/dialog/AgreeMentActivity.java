/*
 * Shows an agreement or help page in a WebView, chosen by an integer intent extra, with the title
 * bar text taken from another extra.
 */
package com.jallalor.mds.dialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;

public class AgreeMentActivity extends ActivityBase {
	private WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_agreement_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		// The intent must carry extras with a non-null server_or_help string, or this throws; an
		// empty string leaves the title unset.
		String title = getIntent().getExtras().getString("server_or_help");
		if (!title.isEmpty()) {
			mTitleBar.setTitleText(title);
		}
		mTitleBar.setLeftIcon(R.drawable.back);
		mLead.setVisibility(View.GONE);
	}

	private void initData() {
		// Defaults to 1001 when the extra is absent; values other than 1001 to 1004 load nothing,
		// leaving the WebView blank.
		int explainId = getIntent().getIntExtra("ExplainInfo", 1001);
		if (explainId == 1001) {
			webView.loadUrl("http://docs.example/policy/c60_user_agreement.html");
		} else if (explainId == 1002) {
			webView.loadUrl("file:///android_asset/register.html");
		}
		 else if (explainId == 1003) {
			webView.loadUrl("file:///android_asset/addVCI.html");
		}
		else if (explainId == 1004) {
			webView.loadUrl("http://docs.example/policy/c60_privacy_policy.html");
		}
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webview_agreement);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		hideBluetoothConnectStateView();
	}
}
