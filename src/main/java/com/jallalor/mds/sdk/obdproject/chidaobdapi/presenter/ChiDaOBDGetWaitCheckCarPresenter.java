/*
 * Queries the ChiDa server's /api/cd/readdatapaifang endpoint for the first page of records
 * matching a plate or VIN fragment and hands a successful result to IChiDaOBDWaitCheckCarView. The
 * filter is built as a text condition and sent with page and page-size parameters. Only a status
 * of 200 reaches the view; other statuses just raise a toast.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaWaitCheckCarBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.views.IChiDaOBDWaitCheckCarView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 尺道api 获取列表
 */

public class ChiDaOBDGetWaitCheckCarPresenter extends BasePresenter3 {
    private IChiDaOBDWaitCheckCarView mIChiDaOBDWaitCheckCarView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;

    public ChiDaOBDGetWaitCheckCarPresenter(IChiDaOBDWaitCheckCarView mIChiDaOBDWaitCheckCarView) {
        this.mIChiDaOBDWaitCheckCarView = mIChiDaOBDWaitCheckCarView;
        mContext = mIChiDaOBDWaitCheckCarView.getActivity();
        mSharedFileUtils = mIChiDaOBDWaitCheckCarView.getSharedFileUtils();
    }

    /**
     * 尺道查询待检车辆列表
     *
     * @param licensePlateNumber 车牌号或vin号
     */
    public void chiDaOBDGetWaitCheckCar(String licensePlateNumber) {
        // Address and port are read fresh on each call; if either is empty the query is skipped
        // with a toast.
        serverAddr = mSharedFileUtils.getChiDaAddr();
        serverPort = mSharedFileUtils.getChiDaPort();
        if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址或端口号为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }

        // An empty or null keyword leaves the Where parameter empty. Otherwise "A'1" becomes "pzhm
        // like '%A''1%' or vin like '%A''1%'", which matches the fragment anywhere in either
        // column.
        String where = "";
        if (!TextUtils.isEmpty(licensePlateNumber)) {
            // 转义单引号，防止拼接的查询条件被篡改
            String keyword = licensePlateNumber.replace("'", "''");
            where = "pzhm like '%" + keyword + "%' or vin like '%" + keyword + "%'";
        }
        String url = "http://" + serverAddr + ":" + serverPort + "/api/cd/readdatapaifang";
        Map<String, Object> param = new HashMap<>();
        // Always requests page 1; how many rows come back depends on the page size stored in
        // PreferenceStore.
        param.put("page", "1");
        param.put("pagesize", mSharedFileUtils.getChiDaPageSize());
        param.put("Where", where);
        mOkHttpRequest.post(url, param, new DialogOkhttpCallback<ChiDaWaitCheckCarBean>(mContext, "") {
            // The error and token-error handlers only delegate to DialogOkhttpCallback; the view
            // gets no failure callback on these paths.
            @Override
            public void onError(Response call, int errorNo, Exception e) {
                super.onError(call, errorNo, e);
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
            }

            @Override
            public void onSuccess(Response call, ChiDaWaitCheckCarBean mChiDaWaitCheckCarBean) {
                super.onSuccess(call, mChiDaWaitCheckCarBean);
                if (mChiDaWaitCheckCarBean != null && mChiDaWaitCheckCarBean.getStatus() == 200) {
                    mIChiDaOBDWaitCheckCarView.chiDaOBDWaitCheckCarSuccess(mChiDaWaitCheckCarBean);
                } else if (mChiDaWaitCheckCarBean == null) {
                    // A null parsed body returns with no toast and no callback.
                    return;

                } else {
                    ToastUtil.showToastWithDuration(mContext,
                            " 获取错误!错误代码为:" + mChiDaWaitCheckCarBean.getStatus() + ",错误信息为:" + mChiDaWaitCheckCarBean.getErrorMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
