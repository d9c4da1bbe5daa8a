/*
 * Sends an OBD inspection record to the configured waiting-vehicle server and reports the outcome
 * to an IUploadOBDInforView. UploadOBDInfor reads address and port from the view's
 * PreferenceStore, wraps its five arguments in an AnCheUploadOBDInforBean inside an
 * AnCheUploadDataBean, serializes that to JSON and posts it as a form parameter. The callback
 * URL-decodes the reply, parses it into an AnCheBaseBean and calls UploadOBDInforSuccess or
 * UploadOBDInforFail depending on its code.
 */
package com.jallalor.mds.sdk.obdproject.anche.presenter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheBaseBean;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheUploadDataBean;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheUploadOBDInforBean;
import com.jallalor.mds.sdk.obdproject.anche.view.IUploadOBDInforView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UploadOBDInforPresenter extends BasePresenter3 {
    private static final String TAG = UploadOBDInforPresenter.class.getSimpleName();
    private IUploadOBDInforView mView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;

    /**
     * The response code is compared as a string, and equals is called on this constant, so any
     * other value, including a null code, takes the failure branch.
     */
    private static final String RESPONE_STATE_SUCCESS = "1";

    public UploadOBDInforPresenter(IUploadOBDInforView view) {
        this.mView = view;
        mSharedFileUtils = view.getSharedFileUtils();
    }


    //上传检测报告
    public void UploadOBDInfor(String hphm, String rylx,
                               String obdstart, String obddata, String obdinfo) {
        // Address and port are reread on every call, so a change in settings applies to the next
        // upload without recreating the presenter; if either is empty a toast is shown and no
        // request is made.
        serverAddr = mSharedFileUtils.getAncheWaitCheckAddr();
        serverPort = mSharedFileUtils.getAncheWaitCheckPort();
        if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)) {
            ToastUtil.showToastWithDuration(mView.getActivity(), "待检车辆服务器地址或端口号为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }
        AnCheUploadDataBean mAnCheUploadDataBean = new AnCheUploadDataBean();
        AnCheUploadOBDInforBean mAnCheUploadOBDInforBean = new AnCheUploadOBDInforBean();
        // The node name uses the same host and port as the request URL, e.g. server and 8080 give
        // "server:8080".
        mAnCheUploadOBDInforBean.setNodeName(serverAddr + ":" + serverPort);
        mAnCheUploadOBDInforBean.setHphm(hphm);
        mAnCheUploadOBDInforBean.setRylx(rylx);
        mAnCheUploadOBDInforBean.setObdstart(obdstart);
        mAnCheUploadOBDInforBean.setObddata(obddata);
        mAnCheUploadOBDInforBean.setObdinfo(obdinfo);
        mAnCheUploadDataBean.setData(mAnCheUploadOBDInforBean);
        String jsonStr = GsonUtils.toJsonStr(mAnCheUploadDataBean);
        String url = "http://" + serverAddr + ":" + serverPort + "/jiance/workInterface/writeObjectOut";
        Map<String, Object> param = new HashMap<>();
        // The server receives the whole record as one JSON string under jsonDoc, with jkid as a
        // fixed interface id.
        param.put("jkid", "H1027");
        param.put("jsonDoc", jsonStr);
        mOkHttpRequest.post(url, param, new DialogOkhttpCallback<String>(mView.getActivity(), "") {
            @Override
            public void onError(Response call, int errorNo, Exception e) {
                super.onError(call, errorNo, e);
                mView.UploadOBDInforFail();
            }

            // On a transport failure only a no-network toast is shown and the dialog dismissed;
            // the view gets no UploadOBDInforFail call on this path.
            @Override
            public void onRequestFailure(Request httpRequest, IOException e) {
                if (mContext != null) {
                    ToastUtil.showToastWithDuration(mContext,
                            mContext.getResources().getString(R.string.an_che_no_network), Toast.LENGTH_SHORT);
                }
                dismissDialog();
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                mView.UploadOBDInforFail();
            }

            @Override
            public void onSuccess(Response call, String s) {
                super.onSuccess(call, s);
                Log.i(TAG, "onSuccess: ");
                AnCheBaseBean mAnCheBaseBean = null;
                try {
                    // The reply body is URL-decoded as UTF-8 before parsing, e.g.
                    // %7B%22code%22%3A%221%22%7D becomes {"code":"1"}, which yields the success
                    // code.
                    mAnCheBaseBean = GsonUtils.fromJson(URLDecoder.decode(s, "UTF-8"), new TypeToken<AnCheBaseBean>() {
                    }.getType());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtil.showToastWithDuration(mView.getActivity(), "异常！", Toast.LENGTH_SHORT);
                    return;
                }
                if (RESPONE_STATE_SUCCESS.equals(mAnCheBaseBean.getCode())) {
                    mView.UploadOBDInforSuccess(mAnCheBaseBean);
                } else {
                    // On a non-success code the server's own message is shown as a toast before
                    // the view is told the upload failed.
                    ToastUtil.showToastWithDuration(mView.getActivity(), mAnCheBaseBean.getMessage(), Toast.LENGTH_SHORT);
                    mView.UploadOBDInforFail();
                }
            }
        });
    }
}
