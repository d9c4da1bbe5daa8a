/*
 * Requests income data from the platform URL with method ds.pay.income, then reports the parsed
 * response, or a failure code, to the callback given to loadDevYearIncome.
 */
package com.jallalor.mds.sdk.scan.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.scan.bean.IncomeInfo;
import com.jallalor.mds.sdk.scan.bean.RspLoadDevYearIncome;
import com.rxjava.rxlife.RxLife;
import com.rxjava.rxlife.ObservableLife;

import io.reactivex.functions.Consumer;

import rxhttp.wrapper.param.RxHttp;

public class LoadDevYearIncomePresenter {

    /**
     * Replaced on each load call, so a response from an earlier request reaches the latest
     * callback.
     */
    private ILoadDevYearIncomeCallback mCallback;

    private void callbackSuccess(IncomeInfo data) {
        if (mCallback != null) mCallback.loadDevYearIncomeSuccess(data);
    }

    private void callbackFailed(String code) {
        if (mCallback != null) mCallback.loadDevYearIncomeFailure(code);
    }

    /**
     * Any request or parsing error becomes the fixed code 111000, the same code used for a null
     * response.
     */
    private void handleFailed(Throwable throwable) {
        callbackFailed("111000");
    }

    private void handleResult(RspLoadDevYearIncome rsp) {
        if (rsp != null) {
            if (rsp.isSuccess()) {
                callbackSuccess(rsp.getData());
            } else {
                // A response that reports failure passes its own result code on.
                callbackFailed(rsp.getResult());
            }
        } else {
            callbackFailed("111000");
        }
    }

    public void loadDevYearIncome(LifecycleOwner lifecycleOwner, ILoadDevYearIncomeCallback callback) {
        this.mCallback = callback;
        RxHttp httpClient = RxHttp.get(AppConfig.dsPlatformUrl);
        httpClient.add("method", "ds.pay.income");
        // RxLife.asOnMain delivers results on the main thread and ends the subscription with the
        // lifecycle owner, so neither handler runs after that.
        ObservableLife rxLife = (ObservableLife) httpClient.asObject(RspLoadDevYearIncome.class).as(RxLife.asOnMain(lifecycleOwner));
        rxLife.subscribe((Consumer<RspLoadDevYearIncome>) this::handleResult, (Consumer<Throwable>) this::handleFailed);
    }
}
