/*
 * Syncs the vehicle list for a serial number by sending the caller's md5 and comparing it with the
 * md5 the server returns. If the two match, nothing is stored. Otherwise VehicleDbManager is
 * cleared and refilled with the content, and the new md5 is saved to PreferenceStore. Outcomes
 * reach ProgressView.getNetVehicleDataResult as a status: 0 for new data with content, 1 for
 * unchanged, 2 for "0019"/"0001", and 3 for other codes or a network failure.
 */
package com.jallalor.mds.sdk.presenter;

import android.text.TextUtils;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.NetVehicleDataBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.view.ProgressView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VehiclePresenter extends BasePresenter3 {

    private ProgressView view;
    /**
     * md5 keeps the value from the latest request and is read inside the response callback. A
     * newer request overwrites it before an older response arrives.
     */
    private String md5, serverMd5;
    private PreferenceStore sharedFileUtils;

    public VehiclePresenter(ProgressView view) {
        this.view = view;
        // mContext and mOkHttpRequest are not declared here, so they come from BasePresenter3.
        this.mContext = view.getActivity();
        mOkHttpRequest = OkHttpRequest.getInstance();
        sharedFileUtils = view.getSharedFileUtils();
    }

    public void fetchVehicleData(String md5, String url, String sn){
       // An empty guid means the guid parameter is left out of the request.
       fetchVehicleDataWithGuid(md5,url,sn,"");
    }

    public void fetchVehicleDataWithGuid(String md5, String url, String sn, String guid) {
        this.md5 = md5;
        Map<String, Object> params = new HashMap<>();
        params.put("customerno", "" + sn);
        params.put("serviceno", "" + AppConfig.vehicleListServiceNo);
        params.put("md5", this.md5);
        // guid is sent only when it is non-empty and not "0".
        if (!TextUtils.isEmpty(guid) && !guid.equals("0")) {
            params.put("guid", guid);
        }
        mOkHttpRequest.get(url, params, new DialogOkhttpCallback<NetVehicleDataBean>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onSuccess(okhttp3.Response response, NetVehicleDataBean bean) {

                String resultCode = bean.getResultcode();
                if(resultCode.equals("0000")){
                    serverMd5 = bean.getMd5();
                    if (serverMd5.equals(VehiclePresenter.this.md5)) {
                        view.getNetVehicleDataResult(1, null);
                    } else {
                        // The table is cleared before the save runs. If the save throws, the table
                        // stays empty and the md5 is not stored, yet the view still receives
                        // status 0 with the content.
                        VehicleDbManager.getInstance().clear();
                        try {
                            VehicleDbManager.getInstance().save(bean.getContent());

                            sharedFileUtils.setVehicleDataMd5(serverMd5);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view.getNetVehicleDataResult(0, bean.getContent());
                    }
                }else if (resultCode.equals("0022")) {
                    // "0022" is reported as status 1, the same as matching md5s.
                    view.getNetVehicleDataResult(1, null);
                } else if (resultCode.equals("0019")) {
                    view.getNetVehicleDataResult(2, null);
                } else if (resultCode.equals("0001")) {
                    view.getNetVehicleDataResult(2, null);
                } else {
                    // Unlisted codes go to HttpRespondCode.handleRespond with the context before
                    // status 3 is reported.
                    HttpRespondCode.handleRespond(mContext, resultCode);
                    view.getNetVehicleDataResult(3, null);
                }
            }

            @Override
            public void onRequestFailure(okhttp3.Request request, IOException msg) {
                super.onRequestFailure(request, msg);
                view.getNetVehicleDataResult(3, null);
            }

            @Override
            public void onTokenError(okhttp3.Response response, int code) {
                // Unlike DeviceDataPresenter, this does not call the base onTokenError; it only
                // asks the view to log in again.
                view.loginAgain();
            }
        });
    }
}
