/*
 * Runs an Alipay SDK payment off the main thread and reports the outcome. startPay stores the
 * order string and starts a new thread whose run calls pay. payV2 blocks on that thread, and its
 * result map is then posted to handler. The handler parses the map with PayResult and either
 * notifies the listener or shows a failure toast.
 */
package com.jallalor.mds.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class PayThread implements Runnable {
    private String orderInfo;
    private PayResultListener listener;
    private Thread thread;

    public PayThread(PayResultListener listener) {
        this.listener = listener;
    }

    private void pay() {
        PayTask alipay = new PayTask(listener.getActivity());
        // payV2 blocks until the payment ends, which is why it runs on its own thread.
        Map<String, String> result = alipay.payV2(orderInfo, true);

        Log.i("msp", result.toString());

        android.os.Message msg = new android.os.Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    public void startPay(String orderInfo) {
        this.orderInfo = orderInfo;
        thread = new Thread(this);
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    // Only the status "9000" counts as success; any other status gets the failure
                    // toast.
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        listener.onPaySuccess();
                        Toast.makeText(listener.getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(listener.getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void run() {
        pay();
    }
}
