/*
 * Checks the serial and check code entered in a BindDeviceView, then sends an ims.vci.bind request
 * through a dialog-showing callback. The request carries the view's default-binding state and the
 * caller's exclusive flag. Result 10000 hands the bean to view.bindDevice, 24005 calls
 * onBindFinished, and other codes go to HttpRespondCode. A token error asks the view for login
 * again.
 */
package com.jallalor.mds.sdk.vci.request;

import android.text.TextUtils;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.BindDeviceBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.device.view.BindDeviceView;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class VciBindRequest extends BaseRequest implements VciBindApi {

    private BindDeviceView view;

    public VciBindRequest(BindDeviceView view) {
        super(view.getActivity());
        this.view = view;
    }

    @Override
    public void bindDevice(String url,String clientNum,String guid,String clear) {
        int isDefault = view.getBindState();
        String vin = view.getVin();
        final String deviceId = view.getCheckCode();
        // The serial must be exactly 12 characters; any other length shows a toast and nothing is
        // sent.
        if (vin.equals("") || vin.length() != 12) {
            ToastUtil.showToastRes(context, R.string.toast_set_SN);
            return;
        }
        // The check code is optional, but if one is given it must be exactly 4 characters.
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() != 4){
            ToastUtil.showToastRes(context, R.string.toast_sn_checkNum_please_input);
            return;
        }
        Map<String, Object> mParams = new HashMap<>(2);
        mParams.put("guid", guid);
        mParams.put("clientNum", clientNum);
        mParams.put("vciNum", vin);
        // vciCode is added only when a check code was entered, so no empty value is sent.
        if (!TextUtils.isEmpty(deviceId)){
            mParams.put("vciCode", deviceId);
        }

        mParams.put("isDefault", isDefault);
        mParams.put("method", "ims.vci.bind");
        mParams.put("exclusive", clear);
        okHttpRequest.get(url, mParams, new DialogOkhttpCallback<BindDeviceBean>(view.getActivity(),"") {
            @Override
            public void onSuccess(Response res, BindDeviceBean t) {
                super.onSuccess(res, t);
                String code = t.getResult();
                if ("10000".equals(code)) {
                    view.bindDevice(t);
                }else if ("24005".equals(code)) {
                    view.onBindFinished();
                } else {
                    HttpRespondCode.handleRespond(view.getActivity(), code);
                }
            }

            @Override
            public void onTokenError(Response res, int id) {
                super.onTokenError(res, id);
                view.loginAgain();
            }

        });
    }
}
