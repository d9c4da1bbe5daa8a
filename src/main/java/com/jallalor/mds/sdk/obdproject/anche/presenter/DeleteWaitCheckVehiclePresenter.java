/*
 * Sends a request to delete one waiting vehicle from a remote server and reports the outcome to
 * the view. The presenter takes its settings store from the view when it is built. Each
 * deleteWaitCheckVehicle call reads the server address and port, checks the inputs, serializes a
 * request bean to JSON and posts it as a form parameter through the inherited mOkHttpRequest. The
 * reply is URL-decoded and parsed, and its code decides whether the view's
 * deleteWaitCheckVehicleView runs or the server message is shown as a toast.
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
import com.jallalor.mds.sdk.obdproject.anche.bean.DeleteWaitCheckVehicleBean;
import com.jallalor.mds.sdk.obdproject.anche.view.IDeleteWaitCheckVehicleView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DeleteWaitCheckVehiclePresenter extends BasePresenter3 {
    private static final String TAG = DeleteWaitCheckVehiclePresenter.class.getSimpleName();

    /**
     * Compared against the code field of the parsed reply. Any other value, including null, counts
     * as failure.
     */
    private static final String RESPONE_STATE_SUCCESS = "1";//返回成功

    private IDeleteWaitCheckVehicleView mView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;
    public DeleteWaitCheckVehiclePresenter(IDeleteWaitCheckVehicleView mView){
        this.mView = mView;
        mSharedFileUtils = mView.getSharedFileUtils();
    }

    /**
     * 删除待检车辆
     * @param cphm
     * @param hpzl
     */
    public void deleteWaitCheckVehicle(String cphm, String hpzl){
        // Address and port are re-read from the settings store on every call, so a change made in
        // the settings screen applies to the next request without rebuilding the presenter.
        serverAddr = mSharedFileUtils.getAncheWaitCheckAddr();
        serverPort = mSharedFileUtils.getAncheWaitCheckPort();
        // Checks run in order: server settings first, then plate number, then plate type. The
        // first empty value shows its own toast and stops the call before any request is built.
        if(TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)){
            ToastUtil.showToastWithDuration(mView.getActivity(), "待检车辆服务器地址或端口号为空，请到设置界面设置。",Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(cphm)){
            ToastUtil.showToastWithDuration(mView.getActivity(),"号牌号码为空!",Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(hpzl)){
            ToastUtil.showToastWithDuration(mView.getActivity(),"号牌种类为空!",Toast.LENGTH_SHORT);
            return;
        }
        DeleteWaitCheckVehicleBean deleteWaitCheckVehicleBean = new DeleteWaitCheckVehicleBean();
        deleteWaitCheckVehicleBean.setNodeName("obd");
        deleteWaitCheckVehicleBean.setCphm(cphm);
        deleteWaitCheckVehicleBean.setHpzl(hpzl);

        String json = GsonUtils.toJsonStr(deleteWaitCheckVehicleBean);
        // The URL is plain http, built from the stored address and port followed by a fixed path.
        // The jkid parameter selects the server interface, and jsonDoc carries the bean as JSON
        // text.
        String url = "http://"+serverAddr+":"+ serverPort+"/jiance/workInterface/writeObjectOut";
        Map<String, Object> param = new HashMap<>();
        param.put("jkid", "S1047");
        param.put("jsonDoc",json);

        mOkHttpRequest.post(url, param, new DialogOkhttpCallback<String>(mView.getActivity(), "") {
            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // This override does not call super, so it shows the no-network toast itself when
                // a context exists and then closes the dialog through dismissDialog.
                if (mContext != null) {
                       ToastUtil.showToastWithDuration(mContext,mContext.getResources().getString(R.string.an_che_no_network), Toast.LENGTH_SHORT);
                }
                dismissDialog();
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String s) {
                super.onSuccess(response, s);
                Log.i(TAG, "onSuccess: ");
                AnCheBaseBean result;
                try {
                    // The body is URL-decoded as UTF-8 before Gson parses it. If decoding throws,
                    // the stack trace is printed and the view gets no callback.
                    result = GsonUtils.fromJson(URLDecoder.decode(s, "UTF-8"), new TypeToken<AnCheBaseBean>() {
                    }.getType());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
                if (RESPONE_STATE_SUCCESS.equals(result.getCode())) {
                    mView.deleteWaitCheckVehicleView();
                } else {
                    ToastUtil.showToastWithDuration(mView.getActivity(), result.getMessage(),Toast.LENGTH_SHORT);
                }

            }
        });
    }
}
