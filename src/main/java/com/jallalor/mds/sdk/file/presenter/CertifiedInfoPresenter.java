/*
 * Loads a technician's certification info with a GET that carries a method name and the stored
 * guid. The request goes through a DialogOkhttpCallback bound to the view's activity, and the
 * parsed result goes to a CertificationCallback view. Token errors call loginAgain after the base
 * handling.
 */
package com.jallalor.mds.sdk.file.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.certification.CertificationCallback;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianCertificationBean;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class CertifiedInfoPresenter extends BasePresenter3 implements CertifiedInfoContract {
    private CertificationCallback view;
    private PreferenceStore fileUtils;

    public CertifiedInfoPresenter(CertificationCallback view) {
        this.view = view;
        fileUtils = view.getSharedFileUtils();
    }

    @Override
    public void getCertifiedInfo(String url) {
        Map<String,Object> map = new HashMap<>();
        map.put("method","ims.bid.certified.getTechnicianCertifiedInfo");
        map.put("guid",fileUtils.getGuid());
        mOkHttpRequest.get(url, map, new DialogOkhttpCallback<TechnicianCertificationBean>(view.getActivity(),"") {
            @Override
            public void onSuccess(Response request, TechnicianCertificationBean result) {
                super.onSuccess(request, result);
                String resultCode = result.getResult();
                // Codes 10000 and 24024 both deliver the bean, and 24002 asks the user to log in
                // again. Any other code calls onCertificationUpdated(null), so the view must
                // handle a null result in place of an error message.
                if("10000".equals(resultCode)||"24024".equals(resultCode)) {
                    view.onCertificationUpdated(result);
                } else if("24002".equals(resultCode)) {
                    view.loginAgain();
                } else {
                    view.onCertificationUpdated(null);
                }
            }

            @Override
            public void onError(Response request, int errorCode, Exception e) {
                super.onError(request, errorCode, e);
            }

            @Override
            public void onTokenError(Response request, int errorCode) {
                super.onTokenError(request, errorCode);
                view.loginAgain();
            }
        });
    }
}
