/*
 * Receives the payment result that the WeChat SDK delivers to this activity and passes it on as a
 * broadcast. The IWXAPI built in onCreate parses the launching intent, and onNewIntent parses any
 * later one, so onResp runs for each result. onResp then broadcasts the error code under the extra
 * "Code" and closes the activity.
 */
package com.jallalor.mds.hjgc.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    /**
     * 发送广播通知支付结果
     */
    private void sendResultBroadcast(int code) {
        Intent intent = new Intent("com.jallalor.mds.fragment.RequestBroadcast");
        intent.putExtra("Code", code);
        sendBroadcast(intent);
    }

    private void initWxApi() {

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWxApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent keeps getIntent() in step with the result now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        Logger.logDebug("MicroMsg.SDKSample.WXPayEntryActivity", "--onPayFinish, errCode = " + baseResp.errCode);
        // Only success, user cancel and general error are forwarded; any other code sends no
        // broadcast and leaves the activity open.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                sendResultBroadcast(BaseResp.ErrCode.ERR_OK);
                finish();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                sendResultBroadcast(BaseResp.ErrCode.ERR_USER_CANCEL);
                finish();
                break;

            case BaseResp.ErrCode.ERR_COMM:
                sendResultBroadcast(BaseResp.ErrCode.ERR_COMM);
                finish();
                break;
        }
    }
}
