/*
 * Fetches the testable systems for a VIN and returns them as an ActivatePathList.
 * getReadTableSystem sends a GET request. A successful response with non-empty data is decrypted
 * and parsed on a new background thread, and each system becomes one ActivateFunctionPath. Every
 * outcome, success or failure, is posted to TableHandler, which alone invokes the callback, so the
 * callback never runs on the network or decryption thread. mCallback is replaced on each
 * getReadTableSystem call.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ActivateFunctionPath;
import com.jallalor.mds.sdk.scan.bean.RspDsResourceReadTableSystem;
import com.jallalor.mds.sdk.scan.bean.TestableSysInfo;
import com.jallalor.mds.sdk.scan.bean.TestableSystem;
import com.jallalor.mds.sdk.vin.bean.ActivatePathList;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import security.crypto.codec.util.CryptoUtils;

import java.util.List;
import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

public class DsResourceTestTableSystemPresenter {
    private static final int CALLBACK_RESULT = 1;
    private static final int CALLBACK_FAILURE = 2;
    /**
     * Format templates filled in per call by decryptRspData: KEY takes the device id and SALT
     * takes the current token's random string.
     */
    private static final String KEY = "KEY_PLACEHOLDER^%s";
    private static final String SALT = "SALT_PLACEHOLDER^%s";
    private static final String IV = "IV_PLACEHOLDER16";
    private IGetTestTableSystemCallback mCallback;

    /**
     * All callback delivery funnels through this handler; the network and decryption paths only
     * send it messages.
     */
    private Handler mHandler = new TableHandler(this);

    private static class TableHandler extends WeakRefHandler<DsResourceTestTableSystemPresenter> {

        private final DsResourceTestTableSystemPresenter mRef;

        public TableHandler(DsResourceTestTableSystemPresenter ref) {
            super(ref);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLBACK_RESULT:

                    // The list travels in the message's data Bundle under the same key that
                    // decryptRspData writes, so the two strings must stay equal.
                    Bundle bundle = msg.peekData();
                    ActivatePathList activatePathList = bundle.getParcelable("activate_path_list_info");
                    if (mRef.mCallback != null) {
                        mRef.mCallback.getResourceTestTableResult(activatePathList);
                    }
                    break;
                case CALLBACK_FAILURE:
                    if (mRef.mCallback != null) {
                        // Failure carries no detail: every failure path passes an empty string.
                        mRef.mCallback.getResourceTestTableFailure("");
                    }
                    break;
                default:
            }
        }
    }

    ;

    private void handleRequestFailure(java.lang.Throwable e) {
        mHandler.sendEmptyMessage(CALLBACK_FAILURE);
    }

    private void decryptRspData(String rspData) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, keeping decryption and JSON parsing off the thread
                // that delivered the response.
                String decodeRspData = CryptoUtils.decrypt(rspData,
                        String.format(KEY, DeviceInfo.getDeviceId()),
                        String.format(SALT, TokenInterceptor.getToken().getRandStr()),
                        IV, 20202);

                TestableSysInfo sysInfo = GsonUtils.fromJson(decodeRspData, TestableSysInfo.class);
                if (sysInfo != null) {
                    String modelNum = sysInfo.getModelNum();
                    String country = sysInfo.getCountry();
                    String brand = sysInfo.getBrand();
                    List<TestableSystem> systems = sysInfo.getSystems();
                    // A null or empty systems list counts as failure, so the success callback
                    // always receives at least one entry.
                    if (systems != null && systems.size() > 0) {
                        ActivatePathList activatePathList = new ActivatePathList();
                        // Example: an answer with a brand, a country, a model and three systems
                        // yields three entries. Each repeats the shared brand, country and model
                        // number, and each carries its own action path, caption and digest.
                        for (TestableSystem system : systems) {
                            ActivateFunctionPath functionPath = new ActivateFunctionPath();
                            functionPath.setCountry(country);
                            functionPath.setBrand(brand);
                            functionPath.setModelNum(modelNum);
                            functionPath.setActionPath(system.getActionPath());
                            functionPath.setCaption(system.getCaption());
                            functionPath.setDigest(system.getDigest());
                            activatePathList.add(functionPath);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("activate_path_list_info", activatePathList);

                        Message msg = mHandler.obtainMessage();
                        msg.setData(bundle);
                        msg.what = CALLBACK_RESULT;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(CALLBACK_FAILURE);
                    }
                } else {
                    mHandler.sendEmptyMessage(CALLBACK_FAILURE);
                }
            }
        });
    }

    private void handleRspResult(RspDsResourceReadTableSystem rspDsResourceReadTableSystem) {
        // Decryption is attempted only when the server reports success and returns non-empty data;
        // anything else fails at once without starting a thread.
        if (rspDsResourceReadTableSystem.isSuccess() && !TextUtils.isEmpty(rspDsResourceReadTableSystem.getData())) {
            decryptRspData( rspDsResourceReadTableSystem.getData());
        } else {
            mHandler.sendEmptyMessage(CALLBACK_FAILURE);
        }
    }

    @SuppressLint("CheckResult")
    public void getReadTableSystem(String vin, IGetTestTableSystemCallback callback) {
        this.mCallback = callback;
        RxHttp httpClient = RxHttp.get(AppConfig.dsPlatformUrl);
        httpClient.add("method", "ds.resource.testable.system");
        httpClient.add("vin", vin);

        // The subscription is not tied to a lifecycle, and handleRspResult runs on whatever thread
        // RxHttp emits on; results reach the caller only through mHandler.
        httpClient.asObject(RspDsResourceReadTableSystem.class).subscribe(response -> handleRspResult(response),
                error -> handleRequestFailure(error));
    }
}
