/*
 * Validates a registration form from a PasswordView and posts it to the server. requestLogin
 * checks the user name, then the address field, then the password and its confirmation, stopping
 * at the first failure with a toast. Only the user name, password, customer and service numbers
 * and an optional hardware code are sent. A "0000" result is passed to view.setPassword. Other
 * codes go to HttpRespondCode, and token errors trigger loginAgain().
 */
package com.jallalor.mds.sdk.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.contract.PasswordView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PatternChecker;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter extends BasePresenter3 implements PhoneLoginApi {

    private PasswordView view;

    public RegisterPresenter(PasswordView view) {
        mContext = view.getActivity();
        this.view = view;
    }

    @Override
    public void requestLogin(String url, String customerNo, int serviceNo, String hardwareCode) {

        // token is the confirmation compared against code, and code is the password sent as
        // newpsw.
        String token = view.getToken();
        String code = view.getCode();
        String address = view.getAddress();
        String userName = view.getUserName();



        // A user name needs at least six characters, must pass PatternChecker.isValidUserName and
        // must not end with a dot; "abcdef." clears the length test but is stopped by the
        // final-character test if the pattern accepts it.
        if(!TextUtils.isEmpty(userName) && userName.length() >= 6){
            if(!PatternChecker.isValidUserName(userName)) {
                ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_usernameNotMatch, Toast.LENGTH_SHORT);
                return;
            }
            String endChar =userName.substring(userName.length()-1);
            if (endChar.equals(".")){
                ToastUtil.showToastResWithDuration(mContext,R.string.toast_register_endnotpoint,Toast.LENGTH_LONG);
                return;
            }
        }else {
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_register_username, Toast.LENGTH_SHORT);
            return;
        }

        // The address field needs at least four characters; a failure shows hint_idendtify_code.
        if (TextUtils.isEmpty(address) || address.length() < 4){
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_idendtify_code, Toast.LENGTH_SHORT);
            return;
        }


        // The password needs six or more characters, the PatternChecker rule and an exact match
        // with token; an empty or short password shows the password hint rather than the mismatch
        // message.
        if (!TextUtils.isEmpty(code) && code.length() >= 6){
            if(!PatternChecker.isValidPassword(code)) {
                ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_passwordNotMatch, Toast.LENGTH_SHORT);
                return;
            }

            if (!token.equals(code) && !code.equals(token)){
                ToastUtil.showToastResWithDuration(mContext, R.string.toast_newpwd_confirmpwd_different, Toast.LENGTH_SHORT);
                return;
            }
        }else {
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_register_password, Toast.LENGTH_SHORT);
            return;
        }

        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno",customerNo);
        params.put("username", userName);
        params.put("newpsw", code);
        params.put("serviceno", serviceNo);
        // hardwarecode is included only when non-empty.
        if(!TextUtils.isEmpty(hardwareCode)){
            params.put("hardwarecode", hardwareCode);
        }

        mOkHttpRequest.post(url, params, new SimpleOkHttpCallback<BaseHttpRespond>(view.getActivity()) {

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond info) {

                String resultcode = info.getResultcode();
                if(resultcode.equals("0000")) {
                    view.setPassword(info.getResultcode());
                }
                else
                {
                    HttpRespondCode.handleRespond(mContext, resultcode);
                }
            }
        });
    }





}
