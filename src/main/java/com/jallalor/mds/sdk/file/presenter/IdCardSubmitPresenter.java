/*
 * Checks and submits a technician's ID card values for certification. submitIdCard first makes
 * sure both values are non-empty, and for the first missing one it shows a short toast and
 * returns. It then sends a GET with the method name, the stored guid and both values through a
 * DialogOkhttpCallback bound to the view's activity. Result codes 10000 and 24024 pass the parsed
 * bean to onCertificationLoaded, and every other code goes to HttpRespondCode.
 */
package com.jallalor.mds.sdk.file.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.certification.CertificationListener;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianCertificationBean;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class IdCardSubmitPresenter extends BasePresenter3 implements IdCardSubmitContract {
    private CertificationListener view;
    private PreferenceStore fileUtils;

    public IdCardSubmitPresenter(CertificationListener view) {
        this.view = view;
        fileUtils = view.getSharedFileUtils();
    }

    @Override
    public void submitIdCard(String url, String idCardFront, String idCardReverse) {
        // Front is checked before reverse, so when both are empty only the front-photo toast
        // appears and no request is sent.
        if (TextUtils.isEmpty(idCardFront)) {
            ToastUtil.showToastWithDuration(view.getActivity(),"请上传手持身份证正面照",Toast.LENGTH_SHORT);
            return;
        }
        if(TextUtils.isEmpty(idCardReverse)) {
            ToastUtil.showToastWithDuration(view.getActivity(),"请上传手持身份证反面照",Toast.LENGTH_SHORT);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.bid.certified.technicianCertified");
        map.put("guid", fileUtils.getGuid());
        // Both values are sent exactly as given; this presenter does not upload any image itself.
        map.put("idCardFront",idCardFront);
        map.put("idCardReverse",idCardReverse);
        mOkHttpRequest.get(url, map, new DialogOkhttpCallback<TechnicianCertificationBean>(view.getActivity(), "") {
            @Override
            public void onSuccess(Response request, TechnicianCertificationBean result) {
                super.onSuccess(request, result);
                String resultCode = result.getResult();
                if("10000".equals(resultCode)||"24024".equals(resultCode)) {
                    view.onCertificationLoaded(result);
                } else {
                    HttpRespondCode.handleRespond(view.getActivity(),resultCode);
                }
            }

            @Override
            public void onError(Response request, int errorCode, Exception e) {
                super.onError(request, errorCode, e);
            }

            @Override
            public void onTokenError(Response request, int errorCode) {
                super.onTokenError(request, errorCode);
            }
        });
    }
}
