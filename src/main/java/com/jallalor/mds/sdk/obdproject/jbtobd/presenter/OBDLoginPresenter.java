/*
 * Logs a user in to the inspection server at the address and port stored in preferences. obdLogin
 * checks the address, name and password in that order and shows a toast for the first empty one
 * without sending anything. It also reads the stored JSON list of bound VCI devices and keeps the
 * default device and its serial in fields. On the success code it saves the returned user name and
 * the typed password to preferences and calls obdLoginSuccess. Every other outcome, including a
 * transport error or token error, calls obdLoginFail.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.JBTOBDLoginBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IOBDLoginView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OBDLoginPresenter extends BasePresenter3 {

    private String serverAddr;
    private String serverPort;
    private IOBDLoginView mIOBDLoginView;
    private PreferenceStore mSharedFileUtils;
    /**
     * JSON text of the bound VCI device list, read from preferences on each login.
     */
    private String bandVciStr;
    /**
     * Serial of the default device; it starts as "" and keeps its last value between calls.
     */
    private String vciSn = "";
    private VciDevice defaultDevice;

    public OBDLoginPresenter(IOBDLoginView iobdLoginView) {
        this.mIOBDLoginView = iobdLoginView;
        mContext = iobdLoginView.getActivity();
        mSharedFileUtils = iobdLoginView.getSharedFileUtils();
    }

    public void obdLogin(String name, String password) {
        serverAddr = mSharedFileUtils.getChiDaAddr().trim();
        serverPort = mSharedFileUtils.getChiDaPort().trim();
        bandVciStr = mSharedFileUtils.getUserVci();
        // Because the address is checked first, an empty address together with an empty name shows
        // only the address toast.
        if (TextUtils.isEmpty(serverAddr)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址为空，请到设置界面设置。", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastWithDuration(mContext, "账号为空!", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastWithDuration(mContext, "密码为空!", Toast.LENGTH_SHORT);
        } else {
            if (!TextUtils.isEmpty(bandVciStr)) {
                // The TypeToken keeps the generic element type, so Gson builds VciDevice objects
                // rather than plain maps.
                List<VciDevice> deviceList = GsonUtils.fromJson(bandVciStr, new TypeToken<List<VciDevice>>() {
                }.getType());
                defaultDevice = VciDeviceHelper.getDefaultDevice(((ArrayList) deviceList));

                // A null serial leaves vciSn as it was, which may be the value from an earlier
                // login.
                if (defaultDevice.getVcisn() != null) {
                    vciSn = defaultDevice.getVcisn();
                }
            }

            String serverUrl = "http://" + serverAddr + ":" + serverPort + "/OBDLogin";
            Map<String, Object> params = new HashMap<>();
            params.put("userName", name);
            params.put("password", password);
            params.put("vciSn", "");

            mOkHttpRequest.post(serverUrl, params, new DialogOkhttpCallback<JBTOBDLoginBean>(mContext, "") {
                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    super.onError(response, errorCode, e);
                    // Failure is reported on this path, on the token error path and on a
                    // non-success code, so the view hears about every failed login.
                    mIOBDLoginView.obdLoginFail();
                }

                @Override
                public void onTokenError(Response response, int code) {
                    super.onTokenError(response, code);
                    mIOBDLoginView.obdLoginFail();
                }

                @Override
                public void onSuccess(Response response, JBTOBDLoginBean bean) {
                    super.onSuccess(response, bean);
                    if ("10000".equals(bean.getResult())) {
                        // Credentials are saved only when data is present, but obdLoginSuccess is
                        // still called, possibly with null.
                        if (bean.getData() != null) {
                            mSharedFileUtils.setJbtObdLoginName(bean.getData().getUserName());
                            // The name stored is the one the server returned, while the password
                            // is the typed one captured from the method parameter.
                            mSharedFileUtils.setJbtObdLoginPassword(password);
                        }
                        mIOBDLoginView.obdLoginSuccess(bean.getData());
                    } else {
                        ToastUtil.showToastWithDuration(mContext, bean.getMessage(), Toast.LENGTH_SHORT);
                        mIOBDLoginView.obdLoginFail();
                    }
                }
            });
        }
    }
}
