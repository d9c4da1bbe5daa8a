/*
 * Logs in to the ChiDa server at /api/cd/login with a user name, password and the serial of the
 * default bound VCI, implementing IChiDaOBDLoginPresenter for an IChiDaOBDLoginView. Settings come
 * from the view's PreferenceStore, and the request is posted with a DialogOkhttpCallback. A status
 * of 200 passes the ChiDaLoginBean to chiDaOBDLoginSuccess. Any other non-null status clears the
 * stored ChiDa login flag and shows the code and message in a toast.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaLoginBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.views.IChiDaOBDLoginView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 尺道api 登录
 */

public class ChiDaOBDLoginPresenter extends BasePresenter3 implements IChiDaOBDLoginPresenter {
    private IChiDaOBDLoginView mIChiDaOBDLoginView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;
    /*自己的VCI*/
    private String bandVciStr;
    /*VCISN*/
    private String vciSn = "";
    /*本机VCI*/
    private VciDevice defaultDevice;

    public ChiDaOBDLoginPresenter(IChiDaOBDLoginView mIChiDaOBDLoginView) {
        this.mIChiDaOBDLoginView = mIChiDaOBDLoginView;
        mContext = mIChiDaOBDLoginView.getActivity();
        mSharedFileUtils = mIChiDaOBDLoginView.getSharedFileUtils();
    }


    /**
     * 尺道检测登陆
     *
     * @param user
     * @param pwd
     */
    @Override
    public void chiDaOBDLogin(String user, String pwd) {
        // Values are trimmed before the empty check, so a setting of "  " counts as missing;
        // calling trim requires both stored values to be non-null.
        serverAddr = mSharedFileUtils.getChiDaAddr().trim();
        serverPort = mSharedFileUtils.getChiDaPort().trim();
        bandVciStr = mSharedFileUtils.getUserVci();
        if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址或端口号为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }

        // Same VCI lookup as the upload presenter: parse the stored JSON device list, pick the
        // default device and keep its serial if present; otherwise vciSn stays at its previous
        // value or "".
        if (!TextUtils.isEmpty(bandVciStr)) {
            ArrayList<VciDevice> devices = GsonUtils.fromJson(bandVciStr, new TypeToken<List<VciDevice>>() {
            }.getType());
            defaultDevice = VciDeviceHelper.getDefaultDevice(devices);
            if (defaultDevice.getVcisn() != null) {
                vciSn = defaultDevice.getVcisn();
            }
        }

        String url = "http://" + serverAddr + ":" + serverPort + "/api/cd/login";
        Map<String, Object> param = new HashMap<>();
        param.put("name", user);
        param.put("password", pwd);
        // Credentials are sent as form fields next to the VCI serial, which is "" when no device
        // is bound.
        param.put("vcinumber", vciSn);
        mOkHttpRequest.post(url, param, new DialogOkhttpCallback<ChiDaLoginBean>(mContext, "") {
            // The error handlers only delegate to the superclass; the view is not told of a failed
            // login on these paths.
            @Override
            public void onError(Response call, int errorNo, Exception e) {
                super.onError(call, errorNo, e);
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
            }

            @Override
            public void onSuccess(Response call, ChiDaLoginBean mChiDaLoginBean) {
                super.onSuccess(call, mChiDaLoginBean);
                if (mChiDaLoginBean != null && mChiDaLoginBean.getStatus() == 200) {
                    mIChiDaOBDLoginView.chiDaOBDLoginSuccess(mChiDaLoginBean);
                } else if (mChiDaLoginBean == null) {
                    return;
                } else {
                    // Only a rejected login with a parsed body clears the flag; a null body leaves
                    // it unchanged.
                    mSharedFileUtils.setChiDaLoginFlag(false);
                    ToastUtil.showToastWithDuration(mContext,
                            " 登陆错误!错误代码为:" + mChiDaLoginBean.getStatus() + ",错误信息为:" + mChiDaLoginBean.getErrorMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
