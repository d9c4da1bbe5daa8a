/*
 * Validates a password change entered on a ForgotPasswordView and posts it to the server.
 * postRequest reads three values from the view and stops at the first failed check with a toast.
 * It then sends both passwords with the customer number, service number, guid and an optional
 * hardware code. A "0000" result goes back through view.setVerifyCode. Other codes go to
 * HttpRespondCode, and token errors trigger loginAgain().
 */
package com.jallalor.mds.sdk.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.contract.ForgotPasswordView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PatternChecker;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordPresenter extends BasePresenter3 implements VehicleAuthApi {

    private ForgotPasswordView view;

    public ChangePasswordPresenter(ForgotPasswordView view) {
        mContext = view.getActivity();
        this.view = view;
    }

    @Override
    public void postRequest(String url, String customerno, int serviceno, String hardwareCode) {

        String code = view.getConfirmPassword();
        String newpsw = view.getNewPassword();
        // The value sent as oldpsw comes from getVerifyCode(), and the guid below comes from
        // getPhoneNumber().
        String oldpsw = view.getVerifyCode();

        // Checks run in order: at least six characters, then the PatternChecker rule, then a match
        // with the confirmation, then a difference from the old password; the first two failures
        // show the same message.
        if (TextUtils.isEmpty(newpsw) || newpsw.length() < 6) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_new_passwordNotMatch, Toast.LENGTH_SHORT);
            return;
        }
        if (!PatternChecker.isValidPassword(newpsw)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_register_new_passwordNotMatch, Toast.LENGTH_SHORT);
            return;
        }

        if (!code.equals(newpsw) && !newpsw.equals(code)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_newpwd_confirmpwd_different, Toast.LENGTH_SHORT);
            return;
        }
        // The comparison is exact, so old and new passwords that differ only in letter case pass
        // this check.
        if (oldpsw.equals(newpsw)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.toast_newpwd_oldpwd_same, Toast.LENGTH_SHORT);
            return;
        }

        String guid = view.getPhoneNumber();

        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno",customerno);
        params.put("oldpsw", oldpsw); // 原密码
        params.put("newpsw", newpsw); // 新密码
        params.put("serviceno", serviceno);
        params.put("guid", guid);
        // hardwarecode is added only when non-empty, so the request carries five or six
        // parameters.
        if(!TextUtils.isEmpty(hardwareCode)){
            params.put("hardwarecode", hardwareCode);
        }


        mOkHttpRequest.post(url, params, new SimpleOkHttpCallback<BaseHttpRespond>(view.getActivity()) {
            @Override
            public void onError(Response response, int errorCode, Exception exception) {
                super.onError(response, errorCode, exception);
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond info) {
                String resultcode = info.getResultcode();
                // On "0000" the view receives the result code string itself.
                if (resultcode.equals("0000")) {
                    view.setVerifyCode(info.getResultcode());
                } else {
                    HttpRespondCode.handleRespond(mContext, resultcode);
                }
            }
        });
    }
}
