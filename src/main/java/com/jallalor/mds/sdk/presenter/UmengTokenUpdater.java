package com.jallalor.mds.sdk.presenter;

import androidx.lifecycle.g_2;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.rxjava.rxlife.e_2;

import g.a.p.d_2;
import k.g.d.t;

public class UmengTokenUpdater {

    /**
     * 更新Umeng的设备token
     * @param token 设备token
     */
    public void updateUmengToken(String token, g_2 lifecycleOwner) {
        // No request is made while isLocalServer is set.
        if(AppConfig.isLocalServer){
            return;
        }
        String method = "ds.maintain.umengToken.update";
        String param = AppConfig.carBrand;

        // A successful reply sets isLocalServer to true, so later calls return at the check above.
        // Errors are ignored.
        t requester = t.l(param);
        requester.a("method", method);
        requester.a("umengToken", token);
        ((e_2) requester.h(BaseRsp.class)
                .b(com.rxjava.rxlife.g_2.d(lifecycleOwner)))
                .a((d_2<BaseRsp>) responseData -> AppConfig.isLocalServer = responseData != null && responseData.isSuccess(), (d_2<Throwable>) throwable -> {
                });
    }
}
