/*
 * Fetches one page of vehicles waiting for inspection, optionally filtered by plate number or VIN,
 * and passes the list to the view. The constructor takes the context and the preference store from
 * the view, so the view must be able to supply both when the presenter is built. getOrderCarList
 * builds the URL from the stored server address and port and posts the paging and filter values.
 * Its callback sends list data to the view on the success code and shows a toast in every other
 * case.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.OBDCarListBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IGetOrderCarListView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class GetOrderCarListPresenter extends BasePresenter3 {

    private String serverAddr;
    private String serverPort;
    private IGetOrderCarListView iGetOrderCarListView;
    private PreferenceStore mSharedFileUtils;

    public GetOrderCarListPresenter(IGetOrderCarListView iGetOrderCarListView) {
        this.iGetOrderCarListView = iGetOrderCarListView;
        mContext = iGetOrderCarListView.getActivity();
        mSharedFileUtils = iGetOrderCarListView.getSharedFileUtils();
    }

    public void getOrderCarList(int pageNum, int pageSize, String plateNumOrVin) {
        // The address and port are read again on each call, so a change made on the settings
        // screen takes effect without building a new presenter.
        serverAddr = mSharedFileUtils.getChiDaAddr().trim();
        serverPort = mSharedFileUtils.getChiDaPort().trim();
        // An empty address ends the call with only a toast; no request is sent and the view gets
        // no callback.
        if (TextUtils.isEmpty(serverAddr)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }
        String serverUrl = "http://" + serverAddr + ":" + serverPort + "/getOrderCarList";
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("plateNumOrVin", plateNumOrVin);

        mOkHttpRequest.post(serverUrl, params, new DialogOkhttpCallback<OBDCarListBean>(mContext, "") {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, OBDCarListBean bean) {
                super.onSuccess(response, bean);
                // The literal is compared first, so a null result code falls into the else branch
                // instead of throwing.
                if ("10000".equals(bean.getResult())) {
                    // A success code without data shows the "no vehicles to inspect" toast and
                    // does not call the view.
                    if (bean.getData() == null) {
                        ToastUtil.showToastWithDuration(mContext, "没有获取到待检车辆", Toast.LENGTH_SHORT);
                        return;
                    }
                    iGetOrderCarListView.getOrderCarListSuccess(bean.getData());
                } else {
                    ToastUtil.showToastWithDuration(mContext, bean.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
