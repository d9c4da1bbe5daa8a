/*
 * Checks registration input from a RegisterView and posts it to the register URL. register reads
 * four fields and stops at the first failed check with a toast. Only when all checks pass does it
 * send the form. A "0000" result goes to view.onRegisterResult, and any other code goes only to
 * HttpRespondCode.
 */
package com.jallalor.mds.sdk.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.contract.RegisterView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PatternChecker;
import com.jallalor.mds.sdk.util3.PhoneValidator;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter2 extends BasePresenter3 implements RegisterRequestApi {

    private RegisterView view;

    public RegisterPresenter2(RegisterView view) {
        this.mContext = view.getActivity();
        this.view = view;
    }

    @Override
    public void register(String registerUrl, String customerNum, int serviceNum, String hardwareCode) {
        // The phone number is read from getVerifyCode and the code from getEmail. The checks below
        // run in the order phone, code, username, password.
        final String username = view.getName();
        final String password = view.getPhone();
        final String tel = view.getVerifyCode();
        final String code = view.getEmail();

        if(!PhoneValidator.isValidPhone(tel)){
            ToastUtil.showToastResWithDuration(mContext, R.string.input_phone_num_is_unvalid, Toast.LENGTH_SHORT);
            return;
        }

        // The code needs at least four characters, so "123" is rejected.
        if (TextUtils.isEmpty(code) || code.length()<4) {
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_idendtify_code, Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(username) || username.length() < 6) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_usernameNotMatch, Toast.LENGTH_SHORT);
            return;
        }
        if (!PatternChecker.matches(username)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_usernameNotMatch, Toast.LENGTH_SHORT);
            return;
        }
        // The length check above guarantees at least six characters, so substring always has a
        // last character to read; a name ending in "." is rejected here.
        String lastWord = username.substring(username.length() - 1);
        if (lastWord.equals(".")) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_endnotpoint, Toast.LENGTH_LONG);
            return;
        }


        // The password follows two of the username's rules, six or more characters and a
        // PatternChecker match, but has no trailing-dot rule.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_passwordNotMatch, Toast.LENGTH_SHORT);
            return;
        }

        if (!PatternChecker.matches(password)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_passwordNotMatch, Toast.LENGTH_SHORT);
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerNum);
        params.put("telno", tel);
        params.put("username", username);
        params.put("password", password);
        params.put("serviceno", serviceNum);
        params.put("code", code);
        if (!TextUtils.isEmpty(hardwareCode)) {
            params.put("hardwarecode", hardwareCode);
        }

        // Request failures fall through to SimpleOkHttpCallback's own handling; only token errors
        // and success are overridden.
        mOkHttpRequest.post(registerUrl, params, new SimpleOkHttpCallback<LoginBean>(view.getActivity()) {

            @Override
            public void onTokenError(Response e, int i) {
                super.onTokenError(e, i);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response e, LoginBean response) {
                String loginResult = response.getResultcode();
                if (loginResult.equals("0000")) {
                    view.onRegisterResult(response.getResultcode(), response);
                } else {
                    HttpRespondCode.handleRespond(mContext, loginResult);
                }
            }
        });
    }
}
