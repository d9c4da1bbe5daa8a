/*
 * Asks the server for its system time, sending the device's own time as padTime, and reports the
 * outcome to the view. The server address and port come from preferences on each call, and an
 * empty address stops the call with a toast. On the success code the view gets
 * getSystemTimeSuccess with the returned data. Any other code shows the server message and calls
 * getSystemTimeFail. onError and onTokenError only defer to the base callback, so the view is told
 * nothing in those cases.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.SystemTimeBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IGetSystemTimeView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class GetSystemTimePresenter extends BasePresenter3 {

    private String serverAddr;
    private String serverPort;
    private IGetSystemTimeView mIGetSystemTimeView;
    private PreferenceStore mSharedFileUtils;

    public GetSystemTimePresenter(IGetSystemTimeView iGetSystemTimeView) {
        this.mIGetSystemTimeView = iGetSystemTimeView;
        mContext = iGetSystemTimeView.getActivity();
        mSharedFileUtils = iGetSystemTimeView.getSharedFileUtils();
    }

    /**
     * The server request goes to /getSystemTime, and padTime is the only parameter.
     */
    public void getOrderCarList(String padTime) {
        serverAddr = mSharedFileUtils.getChiDaAddr().trim();
        serverPort = mSharedFileUtils.getChiDaPort().trim();
        if (TextUtils.isEmpty(serverAddr)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }
        String serverUrl = "http://" + serverAddr + ":" + serverPort + "/getSystemTime";
        Map<String, Object> params = new HashMap<>();
        params.put("padTime", padTime);

        // This request uses get, unlike the other presenters here, which post.
        mOkHttpRequest.get(serverUrl, params, new DialogOkhttpCallback<SystemTimeBean>(mContext, "") {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, SystemTimeBean bean) {
                super.onSuccess(response, bean);
                // The data is forwarded without a null check, so the view may receive null on a
                // success code.
                if ("10000".equals(bean.getResult())) {
                    mIGetSystemTimeView.getSystemTimeSuccess(bean.getData());
                } else {
                    // The toast comes before the fail callback, so the server's message is shown
                    // whatever the view does next.
                    ToastUtil.showToastWithDuration(mContext, bean.getMessage(), Toast.LENGTH_SHORT);
                    mIGetSystemTimeView.getSystemTimeFail();
                }
            }
        });
    }
}
