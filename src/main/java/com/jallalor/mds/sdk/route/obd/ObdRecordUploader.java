package com.jallalor.mds.sdk.route.obd;

import android.content.Context;

import com.jallalor.mds.sdk.common.utils.log.Logger;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import h.e0;
import h.g0;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * obd检测记录上传
 */
public class ObdRecordUploader {
    private final ExecutorService executor;
    private Context context;

    {
        int processors = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(processors);
    }

    public ObdRecordUploader(Context context) {
        this.context = context;
    }

    public void uploadRecords() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VinUtils.updateObdCheckRecords(new SimpleOkHttpCallback<BaseRsp>(context) {
                    @Override
                    public void onError(g0 response, int code, Exception e) {
                        Logger.d("TAG", "onError:");
                    }

                    @Override
                    public boolean onRequestBefore(e0 request) {
                        Logger.d("TAG", "onRequestBefore:" + request.toString());
                        return super.onRequestBefore(request);
                    }

                    @Override
                    public void onRequestComplete(g0 response) {
                        Logger.d("TAG", "onRequestComplete:" + response.toString());
                    }

                    @Override
                    public void onRequestFailure(e0 request, IOException e) {
                        Logger.d("TAG", "requestFailure:" + request.toString());
                    }

                    @Override
                    public void onTokenError(g0 response, int code) {
                        Logger.d("TAG", "onTokenError:");
                    }

                    @Override
                    public void onSuccess(g0 response, BaseRsp baseRsp) {
                        if (baseRsp == null) return;
                        if (baseRsp.getResult().equals("10000")) {
                            Logger.d("TAG", "onSuccess:" + baseRsp.getResult());
                            NmobdUploader.getInstance().upload();
                        } else {
                            Logger.d("TAG", "onSuccess:" + baseRsp.getResult());
                        }
                    }
                });
            }
        });
    }
}
