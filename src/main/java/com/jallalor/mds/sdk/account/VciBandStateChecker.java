/*
 * Calls ds.verify.vci.biding with the serial number and stores the returned boolean under that
 * serial through PreferenceStore.setSunReport. checkVciBandState sends an asynchronous RxHttp GET
 * and passes the parsed bean to handleBandState. Request errors go to an empty handler, so the
 * stored value is left as it was.
 */
package com.jallalor.mds.sdk.account;

import android.content.Context;
import android.util.Log;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.VciBandSunReportStatBean;

import rxhttp.wrapper.param.RxHttp;

/**
 * 检测VCI是否绑定。
 */
public class VciBandStateChecker {

    private PreferenceStore sharedFiles;
    private String sn;

    public VciBandStateChecker(Context context, PreferenceStore sharedFiles, String sn) {
        this.sharedFiles = sharedFiles;
        this.sn = sn;
    }

    private void handleBandState(VciBandSunReportStatBean bandSate) {
        Log.i("CommonParamInterceptor", "bandSate.getResult():" + bandSate.getResult() + ", bandSate.getMessage()：" + bandSate.getMessage() + ", bandSate.getData():" + bandSate.getData());
        // Only a successful result updates the stored flag; otherwise the previous value stays.
        if (bandSate != null && bandSate.isSuccess()) {
            boolean sunReport = bandSate.getData();
            sharedFiles.setSunReport(sn, sunReport);
        }
    }



    public void checkVciBandState() {
        Log.i("CommonParamInterceptor", "CheckVciBandSunReportState.checkState");
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method","ds.verify.vci.biding");
        request.add("sn", sn);
        request.asObject(VciBandSunReportStatBean.class)
                .subscribe(this::handleBandState, e->{});
    }


}
