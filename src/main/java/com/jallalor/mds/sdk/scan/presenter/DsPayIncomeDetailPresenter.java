package com.jallalor.mds.sdk.scan.presenter;

import androidx.lifecycle.g_2;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.scan.bean.RspDsPayIncomeDetail;
import com.rxjava.rxlife.e_2;

import g.a.p.d_2;

import k.g.d.t;

public class DsPayIncomeDetailPresenter {
    /**
     * 回调接口
     */
    private IDsPayIncomeDetailCallback mCallback;

    /**
     * 回调失败
     */
    private void callbackFailed(String msg) {
        if (mCallback != null) {
            mCallback.loadIncomeDetailFailure(msg);
        }
    }

    /**
     * 回调成功
     */
    private void callbackSuccess(String data) {
        if (mCallback != null) {
            mCallback.loadIncomeDetailSuccess(data);
        }
    }


    /**
     * 加载收益明细
     */
    public void loadDsPayIncomeDetail(String year, String month, String date, g_2 lifecycleOwner, IDsPayIncomeDetailCallback callback) {
        // The callback is replaced on each call, so only the latest caller hears results.
        this.mCallback = callback;
        t httpRequest = t.l(AppConfig.carBrand);
        // The result goes to handleResult and errors go to handleFailed, both bound to
        // lifecycleOwner.
        httpRequest.a("method", "ds.pay.income.detail");
        httpRequest.a("year", year);
        httpRequest.a("month", month);
        httpRequest.a("date", date);
        ((e_2) httpRequest.h(RspDsPayIncomeDetail.class).b(com.rxjava.rxlife.g_2.d(lifecycleOwner)))
                .a((d_2<RspDsPayIncomeDetail>) this::handleResult, (d_2<Throwable>) this::handleFailed);
    }

    private void handleResult(RspDsPayIncomeDetail data) {
        if (data != null) {
            if (data.isSuccess()) {
                callbackSuccess(data.getData());
            } else {
                callbackFailed(data.getResult());
            }
        } else {
            // A missing body and a transport error both report "111000", so the callback cannot
            // tell them apart.
            callbackFailed("111000");
        }
    }

    private void handleFailed(Throwable throwable) {
        callbackFailed("111000");
    }
}
