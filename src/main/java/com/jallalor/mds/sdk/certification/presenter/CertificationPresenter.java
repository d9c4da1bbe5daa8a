/*
 * Sends one GET request for the shop's certification, keyed by the stored guid, and routes the
 * reply to the view by its result code. A token error and code 24002 both send the view back to
 * login.
 */
package com.jallalor.mds.sdk.certification.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.certification.view.CertificationView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessCertificationBean;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the shop's certification, the same way CertifiedInfoPresenter loads the technician's.
 */
public class CertificationPresenter extends BasePresenter3 {
    private CertificationView view;

    public CertificationPresenter(CertificationView view) {
        this.view = view;
    }

    public void loadCertification(String url) {
        // The request parameters are the server method name and the guid read from the view's
        // settings store.
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.bid.certified.getBusinessCertifiedInfo");
        map.put("guid", view.getSharedFileUtils().getGuid());
        // The callback is built from the view's activity and an empty string, and each override
        // below calls super before its own handling so the base callback still runs.
        mOkHttpRequest.get(url, map, new DialogOkhttpCallback<BusinessCertificationBean>(view.getActivity(), "") {
            @Override
            public void onSuccess(Response request, BusinessCertificationBean result) {
                super.onSuccess(request, result);
                // The result code is compared as a string, so the checks below use equals on
                // string constants.
                String resultCode = result.getResult();
                // "10000" and "24024" carry a certification; "24002" needs a new login; any other
                // code shows the page with none.
                if ("10000".equals(resultCode) || "24024".equals(resultCode)) {
                    view.showCertification(result);
                } else if ("24002".equals(resultCode)) {
                    view.loginAgain();
                } else {
                    view.showCertification(null);
                }
            }

            @Override
            public void onTokenError(Response request, int errorCode) {
                super.onTokenError(request, errorCode);
                // A token error is treated like code 24002, and the user is sent back to login.
                view.loginAgain();
            }
        });
    }
}
