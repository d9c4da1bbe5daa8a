/*
 * Requests income detail for a year, month and date from the platform URL with method
 * "ds.pay.income.detail". The reply is delivered on the main thread and is bound to the given
 * lifecycle owner through RxLife. handleResult and handleFailed turn each outcome into one
 * callback to IDsPayIncomeDetailCallback.
 */
package com.jallalor.mds.sdk.scan.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.scan.bean.RspDsPayIncomeDetail;
import com.rxjava.rxlife.ObservableLife;

import io.reactivex.functions.Consumer;

import rxhttp.wrapper.param.RxHttp;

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
    public void loadDsPayIncomeDetail(String year, String month, String date, LifecycleOwner lifecycleOwner, IDsPayIncomeDetailCallback callback) {
        // Each call replaces the stored callback, so only the latest caller is notified.
        this.mCallback = callback;
        // A GET request, with method and date fields added as parameters.
        RxHttp httpRequest = RxHttp.get(AppConfig.dsPlatformUrl);
        httpRequest.add("method", "ds.pay.income.detail");
        httpRequest.add("year", year);
        httpRequest.add("month", month);
        httpRequest.add("date", date);
        ((ObservableLife) httpRequest.asObject(RspDsPayIncomeDetail.class).as(com.rxjava.rxlife.RxLife.asOnMain(lifecycleOwner)))
                .subscribe((Consumer<RspDsPayIncomeDetail>) this::handleResult, (Consumer<Throwable>) this::handleFailed);
    }

    /**
     * A success passes the data string on; a rejected response passes the server's result value; a
     * null response reports "111000".
     */
    private void handleResult(RspDsPayIncomeDetail data) {
        if (data != null) {
            if (data.isSuccess()) {
                callbackSuccess(data.getData());
            } else {
                callbackFailed(data.getResult());
            }
        } else {
            callbackFailed("111000");
        }
    }

    /**
     * Any transport or parse error reports the same "111000" code as a null response.
     */
    private void handleFailed(Throwable throwable) {
        callbackFailed("111000");
    }
}
