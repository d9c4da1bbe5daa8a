/*
 * Reports the device push token to the platform server unless AppConfig marks the server as local.
 */
package com.jallalor.mds.sdk.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.rxjava.rxlife.ObservableLife;

import io.reactivex.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;

public class UmengTokenUpdater {

    /**
     * 更新Umeng的设备token
     * @param token 设备token
     */
    public void updateUmengToken(String token, LifecycleOwner lifecycleOwner) {
        if(AppConfig.isLocalServer){
            return;
        }
        String method = "ds.maintain.umengToken.update";
        String param = AppConfig.dsPlatformUrl;

        // Sends a GET to dsPlatformUrl with method and umengToken parameters, observed on the main
        // thread and bound to lifecycleOwner. A successful response sets AppConfig.isLocalServer
        // to true, so later calls return at the first check. A failed response sets it to false,
        // and errors are ignored.
        RxHttp requester = RxHttp.get(param);
        requester.add("method", method);
        requester.add("umengToken", token);
        ((ObservableLife) requester.asObject(BaseRsp.class)
                .as(com.rxjava.rxlife.RxLife.asOnMain(lifecycleOwner)))
                .subscribe((Consumer<BaseRsp>) responseData -> AppConfig.isLocalServer = responseData != null && responseData.isSuccess(), (Consumer<Throwable>) throwable -> {
                });
    }
}
