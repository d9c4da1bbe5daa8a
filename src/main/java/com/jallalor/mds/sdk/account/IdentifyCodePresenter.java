/*
 * Requests a verification code for either a phone number or a user name, and runs a 60-second
 * cooldown on the send button. loginUser picks its validation from view.getCountdown(). It starts
 * the cooldown before sending and stops it early on a non-"0000" result, a failed request or a
 * rejected token. A Timer task posts message 1 each second to a Handler that updates the button.
 * The countdown, countdownTimer and button are shared between these pieces.
 */
package com.jallalor.mds.sdk.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.contract.IdentifyCodeView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PhoneValidator;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IdentifyCodePresenter extends BasePresenter3 implements LoginApi {

    private IdentifyCodeView view;
    /**
     * Remaining seconds of the cooldown, also returned by getServiceNumber().
     */
    private int countdown = 60;
    private Button button;
    private TimerTask countdownTask;
    private Timer countdownTimer;

    public IdentifyCodePresenter(IdentifyCodeView view) {
        this.view = view;
        this.button = view.getSendButton();
    }

    @Override
    public void loginUser(String url, String customerNo, int serviceNo, String hardwareCode) {
        String message = view.getCodeInput();
        int mode = view.getCountdown();
        Map<String, Object> params = new HashMap<>(2);

        // Mode 0 treats the input as a phone number sent as telno; any other mode needs a user
        // name of at least six characters, sent as username.
        if(mode == 0) {
            if(!PhoneValidator.isValidPhoneLength(message)){
                ToastUtil.showToastResWithDuration(view.getActivity(), R.string.input_phone_num_is_unvalid, Toast.LENGTH_SHORT);
                return;
            }
            params.put("telno", message);
        }
        else{
            if(TextUtils.isEmpty(message) || message.length() < 6){
                ToastUtil.showToastResWithDuration(view.getActivity(), R.string.hint_register_username, Toast.LENGTH_SHORT);
                return;
            }
            params.put("username", message);
        }

        params.put("customerno",customerNo);
        params.put("serviceno", serviceNo);
        if(!TextUtils.isEmpty(hardwareCode)){
            params.put("hardwarecode", hardwareCode);
        }

        // The cooldown starts before the response arrives, so the button stays disabled while the
        // request is in flight.
        startCountdown();

        mOkHttpRequest.get(url, params, new SimpleOkHttpCallback<IdentifyCode>(view.getActivity()) {
            @Override
            public void onSuccess(Response response, IdentifyCode info) {
                String resultcode = info.getResultcode();
                if (resultcode.equals("0000")) {
                    view.showIdentifyCode(info);
                } else {
                    HttpRespondCode.handleRespond(view.getActivity(), resultcode);
                    stopCountdown();
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception exception) {
                super.onError(response, errorCode, exception);

            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                stopCountdown();
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                view.loginAgain();
                stopCountdown();
            }
        });
    }


    @Override
    public int getServiceNumber() {
        return countdown;
    }

    /**
     * Does nothing if no cooldown was ever started. Removing pending message 1 keeps a tick
     * already queued by the timer from overwriting the label after it is reset.
     */
    public void stopCountdown(){
        if(countdownTimer != null){
            countdownTimer.cancel();
            handler.removeMessages(1);
            button.setEnabled(true);
            button.setText("获取验证码");
        }
    }

    /**
     * Each call resets the count to 60 and creates a new Timer. The first tick fires at once, so
     * the label reads "59s" immediately and reaches 0 on the 60th tick, about 59 seconds later,
     * when the button is re-enabled.
     */
    public void startCountdown(){
        countdown = 60;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        button.setEnabled(false);
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * ticks update the button on that thread rather than on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countdown--;

                if (countdown > 0) {
                    button.setText(countdown + "s");
                } else {
                    button.setText("重新获取");
                    countdownTimer.cancel();
                    button.setEnabled(true);
                }
            }
        }
    };
}
