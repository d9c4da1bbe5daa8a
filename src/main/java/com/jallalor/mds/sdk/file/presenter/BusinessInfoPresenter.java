/*
 * Fetches business and technician info and uploads an image over HTTP, handing each outcome to a
 * BaseCallback2 view. Both info requests post a method name together with the guid from the view's
 * preference store, then branch on the result string. Code 10000 passes the parsed bean to
 * onResult, 24002 calls loginAgain, and any other code goes to HttpRespondCode. getBusinessInfo
 * also maps 24003 to onResult with an empty string. Token errors call loginAgain, and every
 * overridden callback runs its superclass handler first.
 */
package com.jallalor.mds.sdk.file.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.certification.BaseCallback2;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.storeinfomation.bean.GetBusinessInfoBean;
import com.jallalor.mds.sdk.technicianinformation.bean.GetTechnicianInfoBean;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 认证商家信息P层
 */
public class BusinessInfoPresenter extends BasePresenter3 implements BusinessInfoContract {
    private BaseCallback2 view;
    /**
     * Taken from the view once. getGuid is called at request time, not cached here.
     */
    private PreferenceStore fileUtils;

    public BusinessInfoPresenter(BaseCallback2 view) {
        this.view = view;
        fileUtils = view.getSharedFileUtils();
        // mContext comes from BasePresenter3 and is used by the callbacks and by HttpRespondCode.
        // It holds the activity the view returned at construction.
        mContext = this.view.getActivity();
    }

    @Override
    public void getBusinessInfo(String url) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("method", "ims.bid.business.getBusinessInfo");
        map.put("guid", fileUtils.getGuid());
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<GetBusinessInfoBean>(mContext) {
            @Override
            public void onSuccess(Response request, GetBusinessInfoBean result) {
                super.onSuccess(request, result);
                // A null result code matches none of the constants and falls through to
                // HttpRespondCode.
                String resultCode = result.getResult();
                if ("10000".equals(resultCode)) {
                    view.onResult(result);
                } else if("24002".equals(resultCode)) {
                    view.loginAgain();
                } else if ("24003".equals(resultCode)) {
                    // Code 24003 is reported with an empty string instead of a bean, so the view's
                    // onResult must accept both types.
                    view.onResult("");
                } else {
                    HttpRespondCode.handleRespond(mContext, resultCode);
                }
            }

            @Override
            public void onError(Response request, int errorCode, Exception e) {
                super.onError(request, errorCode, e);
                // On a request error the view's onRequestFail is called after the base handling.
                view.onRequestFail();
            }

            @Override
            public void onTokenError(Response request, int errorCode) {
                super.onTokenError(request, errorCode);
                view.loginAgain();
            }
        });
    }

    @Override
    public void getTechnicianInfo(String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.bid.business.getTechnicianInfo");
        map.put("guid", fileUtils.getGuid());
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<GetTechnicianInfoBean>(mContext) {
            @Override
            public void onSuccess(Response request, GetTechnicianInfoBean result) {
                super.onSuccess(request, result);
                String resultCode = result.getResult();
                if ("10000".equals(resultCode)) {
                    view.onResult(result);
                } else if("24002".equals(resultCode)) {
                    view.loginAgain();
                } else {
                    HttpRespondCode.handleRespond(mContext, resultCode);
                }
            }

            @Override
            public void onError(Response request, int errorCode, Exception e) {
                super.onError(request, errorCode, e);
                view.onRequestFail();
            }

            @Override
            public void onTokenError(Response request, int errorCode) {
                super.onTokenError(request, errorCode);
                view.loginAgain();
            }
        });
    }

    @Override
    public void uploadImg_presenter(String guid, String imgPath, String username, int serviceNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("serviceno", serviceNo);
        map.put("guid", guid);
        map.put("username", username);
        List<String> list = new ArrayList<>();
        list.add(imgPath);
        mOkHttpRequest.uploadImg(AppConfig.bidServiceUrl, list, map,new SimpleOkHttpCallback<String>(mContext) {
            @Override
            public void onError(Response request, int errorCode, Exception e) {
                super.onError(request, errorCode, e);
            }

            @Override
            public void onSuccess(Response request, String result) {
                super.onSuccess(request, result);
                // Exceptions thrown by the view are caught and printed so they do not escape into
                // the HTTP callback. The response string is passed to onResult as received.
                try {
                    view.onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
