/*
 * Checks that all three picture addresses are present, then sends them with the stored guid in one
 * GET request and passes a successful reply to the view. The checks run in the order licence,
 * front, reverse, so only the first missing address is reported in a toast and no request goes
 * out.
 */
package com.jallalor.mds.sdk.certification.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.certification.view.CertificationSubmitView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessCertificationBean;
import com.jallalor.mds.sdk.util3.ToastUtil;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Submits the shop's licence and id card pictures (their uploaded addresses), the same way
 * IdCardSubmitPresenter submits the technician's.
 */
public class CertificationSubmitPresenter extends BasePresenter3 {
    private CertificationSubmitView view;

    public CertificationSubmitPresenter(CertificationSubmitView view) {
        this.view = view;
    }

    public void submitCertification(String url, String businessLicense, String idCardFront, String idCardReverse) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one stops the submit
        // here with a toast.
        if (TextUtils.isEmpty(businessLicense)) {
            ToastUtil.showToastWithDuration(view.getActivity(), "请上传营业执照", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(idCardFront)) {
            ToastUtil.showToastWithDuration(view.getActivity(), "请上传手持身份证正面照", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(idCardReverse)) {
            ToastUtil.showToastWithDuration(view.getActivity(), "请上传手持身份证反面照", Toast.LENGTH_SHORT);
            return;
        }
        // Reached only when all three addresses are non-empty.
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.bid.certified.businessCertified");
        map.put("guid", view.getSharedFileUtils().getGuid());
        map.put("businessLicense", businessLicense);
        map.put("idCardFront", idCardFront);
        map.put("idCardReverse", idCardReverse);
        // Like the load in CertificationPresenter, the call is a GET with the picture addresses as
        // parameters, under the view's activity.
        mOkHttpRequest.get(url, map, new DialogOkhttpCallback<BusinessCertificationBean>(view.getActivity(), "") {
            @Override
            public void onSuccess(Response request, BusinessCertificationBean result) {
                super.onSuccess(request, result);
                String resultCode = result.getResult();
                // The success codes are the same as in CertificationPresenter. Every other code,
                // including 24002, goes to HttpRespondCode, and this callback has no token-error
                // override that calls loginAgain.
                if ("10000".equals(resultCode) || "24024".equals(resultCode)) {
                    view.onSubmitResult(result);
                } else {
                    HttpRespondCode.handleRespond(view.getActivity(), resultCode);
                }
            }
        });
    }
}
