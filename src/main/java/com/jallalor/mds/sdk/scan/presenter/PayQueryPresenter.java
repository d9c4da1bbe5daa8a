/*
 * Polls the server for the status of a payment order until the order is paid, expires, fails or is
 * cancelled. payQuery runs one VinUtils.payQuery request on a private pool, and a successful reply
 * goes to handlePayStatusResult. For 'unpaid', that method posts a Runnable on mHandler that calls
 * payQuery again after one second. cancelPay sets isCancel and removes the pending Runnable, and
 * the Runnable also checks isCancel before it queries again. Each payQuery call clears isCancel,
 * so calling it after cancelPay starts polling again.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RspPayQuery;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 支付查询
 *
 */

public class PayQueryPresenter {

    //循环查询支付时间间隔
    private static final int WAIT_PAY_RESULT_TIME = 1000;
    private Gson mGson;
    private final Handler mHandler;
    private Runnable mRunnable;
    private final ExecutorService mThreadPool;
    private IPayQueryCallback mCallback;

    /**
     * Read by the delayed Runnable before each new query; payQuery clears it and cancelPay sets
     * it.
     */
    private boolean isCancel = false;

    public PayQueryPresenter(IPayQueryCallback callback) {
        this.mCallback = callback;
        // Uses one core thread per CPU and an unbounded queue, so extra tasks wait instead of
        // being rejected. allowCoreThreadTimeOut lets idle threads end after 60 seconds.
        int cpuNum = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(cpuNum, cpuNum, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        mThreadPool = pool;
        // Bound to the looper of the thread that builds the presenter, so that thread must have a
        // looper; the polling Runnable runs there.
        mHandler = new Handler();
    }

    /**
     * Can be called before any polling has started; the removal is skipped while no Runnable has
     * been posted yet.
     */
    public void cancelPay() {
        isCancel = true;
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeMessages(0);
        }

    }

    public void payQuery(final String orderNo, final long sTime) {
        isCancel = false;
        //循环发送请求获取支付结果
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                VinUtils.payQuery(orderNo, sTime, new BaseOkHttpCallback<RspPayQuery>() {
                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        mCallback.onPayQueryFailure("查询支付错误");
                    }

                    @Override
                    public void onRequestFailure(Request request, IOException e) {
                        mCallback.onPayQueryFailure("查询支付失败");
                    }

                    @Override
                    public void onTokenError(Response response, int code) {
                        mCallback.onPayQueryFailure("Token错误");
                    }

                    @Override
                    public void onSuccess(Response response, RspPayQuery payQuery) {
                        // A null reply, or one whose isSuccess is false, is reported as a failure
                        // and ends polling, because no Runnable is posted.
                        if (payQuery != null && payQuery.isSuccess()) {
                            handlePayStatusResult(orderNo, sTime, payQuery);
                        } else {
                            mCallback.onPayQueryFailure("查询支付错误");
                        }
                    }

                    @Override
                    public void onRequestComplete(Response response) {

                    }

                    @Override
                    public boolean onRequestBefore(Request request) {
                        return true;
                    }
                });
            }
        });
    }


    /**
     * For example, 'unpaid' three times and then 'paid' makes four requests about one second
     * apart, followed by cancelPay and one success callback. Any status other than the three known
     * ones reports a failure and stops polling.
     */
    private void handlePayStatusResult(final String orderNo, final long sTime, RspPayQuery payQuery) {
        String status = payQuery.getStatus();
        //支付状态
        Logger.d("TAG", "支付状态 : " + status);
        switch (status) {
            case "paid":
                cancelPay();
                mCallback.onPayQuerySuccess(payQuery);
                break;
            case "unpaid":
                //循环请求状态
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancel) {
                            payQuery(orderNo, sTime);
                        }
                    }
                };
                mHandler.postDelayed(mRunnable, WAIT_PAY_RESULT_TIME);
                break;

            case "pay-expire":
                cancelPay();
                mCallback.onPayQueryTimeOut();

                break;
            default:
                mCallback.onPayQueryFailure("支付错误");
                break;
        }
    }
}
