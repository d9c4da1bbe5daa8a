/*
 * Uploads OBD check records. uploadRecords submits a task to a private thread pool that calls
 * VinService.updateObdCheckRecords, and when the server answers with result "10000" it continues
 * by starting NmobdUploader's upload. Every other outcome, including errors, failed requests and
 * token errors, is only logged, and a null response body is ignored. Each uploadRecords call
 * submits one new request, with no retry.
 */
package com.jallalor.mds.sdk.route.obd;

import android.content.Context;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.nmobd.NmobdUploader;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.vin.network.VinService;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import okhttp3.Request;
import okhttp3.Response;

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
        // The pool is created in an instance initializer, so each uploader owns one thread per
        // available processor.
        int processors = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(processors);
    }

    public ObdRecordUploader(Context context) {
        // context is passed to SimpleOkHttpCallback when uploadRecords builds its callback.
        this.context = context;
    }

    public void uploadRecords() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VinService.getInstance().updateObdCheckRecords(new SimpleOkHttpCallback<BaseRsp>(context) {
                    @Override
                    public void onError(Response response, int code, Exception e) {
                        Logger.d("TAG", "onError:");
                    }

                    @Override
                    public boolean onRequestBefore(Request request) {
                        Logger.d("TAG", "onRequestBefore:" + request.toString());
                        // Logs the outgoing request and returns whatever the base class decides.
                        return super.onRequestBefore(request);
                    }

                    @Override
                    public void onRequestComplete(Response response) {
                        Logger.d("TAG", "onRequestComplete:" + response.toString());
                    }

                    @Override
                    public void onRequestFailure(Request request, IOException e) {
                        Logger.d("TAG", "requestFailure:" + request.toString());
                    }

                    @Override
                    public void onTokenError(Response response, int code) {
                        Logger.d("TAG", "onTokenError:");
                    }

                    @Override
                    public void onSuccess(Response response, BaseRsp baseRsp) {
                        if (baseRsp == null) return;
                        // Only "10000" chains into NmobdUploader; the result code is logged in
                        // both cases.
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
