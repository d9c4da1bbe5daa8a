/*
 * Shows the mall web pages for one fixed customer number in a WebView, and sends page actions
 * through a login screen before loading the matching page. Page script calls the bridge objects,
 * which store a product id or function URL and start LoginActivity with a request code.
 * onActivityResult then re-reads the guid and picks the page from that code. A receiver that lives
 * as long as the view reloads the page or shows a no-network dialog when connectivity changes, and
 * reports a payment outcome from a Code extra. wxPay passes payment fields from the page to the
 * WeChat API set up when the view is created.
 */
package com.jallalor.mds.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.base.BaseContentFragment;
import com.jallalor.mds.dialog2.QuestionDialog;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseContentFragment {

    private static final String TAG = ShoppingCartFragment.class.getSimpleName();
    /**
     * Appended directly after each AppConfig base URL or as the customerno parameter, so every
     * page request carries this same value.
     */
    private static final String MY_CUSTOMER_NO = "0180251";

    private WebView webView;

    /**
     * Set when the no-network dialog is created; both dialog buttons reset it to null, so
     * onNetworkStateChanged knows whether there is a dialog to dismiss.
     */
    private QuestionDialog dialog;
    private IWXAPI wxApi;
    private RequestBroadcast networkReceiver;
    /**
     * Login token cached from sharedFileUtils; an empty value means the user is not logged in.
     */
    private String guid;
    /**
     * Set by the bridges just before login starts, and read back in onActivityResult for request
     * codes 2 and 1.
     */
    private String productId, functionUrl;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shopping_cart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the receiver follows the view's
        // lifetime.
        registerNetworkReceiver();

        webView = (WebView) v.findViewById(R.id.webViewJbtShopping);
        webView.addJavascriptInterface(new OrderListBridge(), "Order");
        // Uses the same name as the previous line, so this object replaces the first one; because
        // it extends OrderListBridge, script calling Order still reaches both OrderList and
        // ProdutView.
        webView.addJavascriptInterface(new ProductViewBridge(), "Order");
        webView.addJavascriptInterface(new FunctionViewBridge(), "Order2");
        webView.addJavascriptInterface(new WxPayBridge(), "Order1");
        // Must be read before loadHomePage, which appends it to the URL when the user is logged
        // in.
        guid = sharedFileUtils.getGuid();
        registerWeChat();
        loadHomePage(webView);
        return v;
    }

    class OrderListBridge {
        @JavascriptInterface
        public void OrderList() {
            // Request code 0 makes onActivityResult load the order list after login.
            startLoginActivity(0, 3);
        }
    }

    class ProductViewBridge extends OrderListBridge {
        @JavascriptInterface
        public void ProdutView(String id) {
            // Kept so onActivityResult can append it as the id parameter when request code 2
            // returns.
            productId = id;
            startLoginActivity(2, 3);
        }
    }

    class FunctionViewBridge {
        @JavascriptInterface
        public void FunctionView(String url) {
            // Kept for request code 1; onActivityResult adds the guid only when isMallHost accepts
            // this URL.
            functionUrl = url;
            startLoginActivity(1, 3);
        }
    }

    class WxPayBridge {
        @JavascriptInterface
        public void wxPay(String msg) {
            Log.i(TAG, "--wxPay-" + msg);
            // Payment is tried only when WeChat is installed and supports the API; otherwise a
            // toast is shown and the message is dropped.
            boolean isPaySupported = wxApi.isWXAppInstalled() &&
                    wxApi.isWXAppSupportAPI();
            if (isPaySupported) {
                JSONObject json = null;
                try {
                    json = new JSONObject(msg);
                    // A retcode key marks an error reply; without it the JSON must hold all seven
                    // payment fields, and a missing one throws JSONException, which is only
                    // logged, so nothing is sent.
                    if (!json.has("retcode")) {
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.packageValue = json.getString("package");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.sign = json.getString("sign");
                        // The receiver below reacts to a Code extra of 0, -1 or -2 with success or
                        // failure handling.
                        wxApi.sendReq(req);
                    } else {
                        Log.d("--PAY_GET", "服务器返回错误" + json.getString("retmsg"));
                        ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_serverfailue), Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_unexit), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The parameter is the fragment's hidden state, and a hidden fragment does nothing. Any
     * nonzero value from isNetworkAvailable counts as online; then an open dialog is dismissed and
     * the page reloads.
     */
    private void onNetworkStateChanged(boolean hidden) {
        if (hidden) return;
        boolean networkAvailable = NetWorkUtils.isNetworkAvailable(getActivity()) != 0;
        if (!networkAvailable) {
            showNoNetworkDialog();
        } else {
            if (null != dialog) {
                dialog.dismiss();
            }
            webView.reload();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the network check each time the fragment is shown again.
        onNetworkStateChanged(hidden);
    }

    private void registerNetworkReceiver() {
        if (null == networkReceiver) {
            networkReceiver = new RequestBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        // Both actions reach RequestBroadcast; only the connectivity action triggers the network
        // check, while any broadcast can carry the Code extra.
        filter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read for every result, whatever its code, since the login screen may have stored a
        // new guid.
        guid = sharedFileUtils.getGuid();
        // Request codes match the startLoginActivity targets: 0 order list, 1 function URL, 2
        // product view, 3 mall home. Result 206 loads that page with the guid, 208 loads the mall
        // home without it whatever the request code, and other results change nothing.
        if (206 == resultCode) {
            switch (requestCode) {
                case 0:
                    loadPage(webView, AppConfig.orderListUrl + MY_CUSTOMER_NO + "&guid=" + guid);
                    break;
                case 1:
                    // A function URL on the same host as a configured base gets customerno and
                    // guid appended; one on another host gets only customerno, so the guid is not
                    // sent there. A null URL loads nothing.
                    if (isMallHost(functionUrl)) {
                        loadPage(webView, functionUrl + "&customerno=" + MY_CUSTOMER_NO + "&guid=" + guid);
                    } else if (functionUrl != null) {
                        loadPage(webView, functionUrl + "&customerno=" + MY_CUSTOMER_NO);
                    }
                    break;
                case 2:
                    loadPage(webView, AppConfig.productViewUrl + MY_CUSTOMER_NO + "&guid=" + guid + "&id=" + productId);
                    break;
                case 3:
                    loadPage(webView, AppConfig.mallCustomerUrl + MY_CUSTOMER_NO + "&guid=" + guid);
                    break;
            }
        } else if (208 == resultCode) {
            loadPage(webView, AppConfig.mallCustomerUrl + MY_CUSTOMER_NO);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetworkReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void unregisterNetworkReceiver() {
        // The null check and the reset make a second call do nothing.
        if (null != networkReceiver) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * True only for an http or https URL whose host equals, ignoring case, the host of one of the
     * three configured base URLs. Ports and paths are not compared, so an https URL on the mall
     * host with another port still matches.
     */
    private static boolean isMallHost(String url) {
        if (url == null) return false;
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        if (host == null || scheme == null
                || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        String[] configured = {AppConfig.mallCustomerUrl, AppConfig.orderListUrl, AppConfig.productViewUrl};
        for (String base : configured) {
            if (base != null && host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    private void registerWeChat() {
        // Runs on every view creation, before any page loads, so wxApi is set by the time script
        // can call wxPay.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * target becomes the request code read back in onActivityResult; source goes into the
     * LOGIN_FROM extra and is always 3 here.
     */
    private void startLoginActivity(int target, int source) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("LOGIN_FROM", source);
        intent.putExtras(bundle);
        startActivityForResult(intent, target);
    }

    @SuppressLint({"InlinedApi", "SetJavaScriptEnabled", "NewApi"})
    private void loadPage(WebView webView_, String pageURL) {
        WebSettings settings = webView_.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        webView_.setInitialScale(20);
        webView_.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null)
                    return false;

                // http and https links stay in the WebView. Any other scheme is taken over:
                // without a guid, login starts with request code 3; otherwise an app is asked to
                // open it. If that throws, the error is only logged and the link is still
                // consumed.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (TextUtils.isEmpty(sharedFileUtils.getGuid())) {//没有登录
                        startLoginActivity(3, 3);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getActivity().startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        webView_.loadUrl(pageURL);
    }

    private void loadHomePage(WebView webView) {
        // Without a guid, the mall home loads without one and login starts at once; a 206 result
        // for code 3 then reloads it with the new guid.
        if (TextUtils.isEmpty(sharedFileUtils.getGuid())) {
            loadPage(webView, AppConfig.mallCustomerUrl + MY_CUSTOMER_NO);
            startLoginActivity(3, 3);
        } else {
            loadPage(webView, AppConfig.mallCustomerUrl + MY_CUSTOMER_NO + "&guid=" + guid);
        }
    }

    /**
     * Back presses and outside taps cannot close it, so the user must pick a button; each button
     * clears the dialog field after dismissing.
     */
    public void showNoNetworkDialog() {
        QuestionDialog.Builder builder = new QuestionDialog.Builder(getContext());
        builder.setMessage(getString(R.string.no_network));
        builder.setYesButton(getString(R.string.str_alert_info_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens Wi-Fi settings; a later connectivity broadcast reloads the page
                        // once the network is back.
                        intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                        ShoppingCartFragment.this.dialog = null;
                    }
                });

        builder.setNoButton(getString(R.string.str_alert_info_cacel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShoppingCartFragment.this.dialog = null;
                    }
                });
        dialog = builder.create();
        dialog.setOwnerActivity(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public class RequestBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Passes the current hidden state, so nothing happens while the fragment is
                    // hidden.
                    onNetworkStateChanged(isHidden());
                }
            }

            // Defaults to 10, which matches no case, so broadcasts without a Code extra, such as
            // connectivity changes, show no payment toast.
            int errorCode = intent.getIntExtra("Code", 10);
            switch (errorCode) {
                case 0:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_success), Toast.LENGTH_SHORT);
                    // On success, the payment result page loads with the cached guid.
                    loadPage(webView, "http://shop.example:8080/emall-portal/pay/pay_suc.html?customerno=" + MY_CUSTOMER_NO + "&guid=" + guid);
                    break;
                case -1:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_failue), Toast.LENGTH_SHORT);
                    break;
                // -1 and -2 show the same failure toast and leave the page as it is.
                case -2:
                    ToastUtil.showToastWithDuration(getActivity(), getString(R.string.weixin_failue), Toast.LENGTH_SHORT);
                    break;
            }
        }
    }
}
