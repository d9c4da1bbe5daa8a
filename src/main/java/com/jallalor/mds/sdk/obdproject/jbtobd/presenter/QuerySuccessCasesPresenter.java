/*
 * Posts the current vehicle's identifying details to the server and reports the outcome through
 * the upload view's success and failure callbacks. The request body comes from shared state: the
 * car list bean held by OBDParametersList, with the plate number falling back to
 * OBDParametersList's vehicle data and the fuel type falling back to AnCheSingleton, so those must
 * be filled before querySuccessCases is called.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.CarListBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IUploadOBDInformationView;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QuerySuccessCasesPresenter extends BasePresenter3 {

    private String serverAddr;
    private String serverPort;
    private IUploadOBDInformationView mIUploadOBDInformationView;
    private PreferenceStore mSharedFileUtils;

    public QuerySuccessCasesPresenter(IUploadOBDInformationView iUploadOBDInformationView) {
        this.mIUploadOBDInformationView = iUploadOBDInformationView;
        mContext = iUploadOBDInformationView.getActivity();
        mSharedFileUtils = iUploadOBDInformationView.getSharedFileUtils();
    }

    public void querySuccessCases() {
        serverAddr = mSharedFileUtils.getChiDaAddr();
        serverPort = mSharedFileUtils.getChiDaPort();
        if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址或端口号为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }
        String serverUrl = "http://" + serverAddr + ":" + serverPort + "/api/cd/obd";
        CarListBean bean = OBDParametersList.getCarListBean();
        // A plate number that is null or empty in the car list bean is replaced by the one in the
        // vehicle data, and fuel type likewise by the singleton's fuel; vehicleType, cylsh and vin
        // have no fallback and are sent as found.
        String plateNum = !TextUtils.isEmpty(bean.getPlateNum()) ? bean.getPlateNum() : OBDParametersList.getVehicleData().getPlateNum();
        String fuelType = !TextUtils.isEmpty(bean.getFuelType()) ? bean.getFuelType() : AnCheSingleton.getInstance().getFuel();

        Map<String, Object> params = new HashMap<>();
        params.put("plateNum", plateNum);
        params.put("vehicleType", bean.getVehicleType());
        params.put("cylsh", bean.getCylsh());
        params.put("vin", bean.getVin());
        params.put("fuelType", fuelType);

        mOkHttpRequest.post(serverUrl, params, new SimpleOkHttpCallback<BaseHttpRespond>(mContext) {
            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                mIUploadOBDInformationView.uploadOBDInformationFailure();
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // This override skips the superclass call, and every failure path, including a
                // result other than "10000", ends in uploadOBDInformationFailure, so each callback
                // path leads to exactly one view call.
                mIUploadOBDInformationView.uploadOBDInformationFailure();
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
                mIUploadOBDInformationView.uploadOBDInformationFailure();
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond bean) {
                super.onSuccess(response, bean);
                if ("10000".equals(bean.getResult())) {
                    mIUploadOBDInformationView.uploadOBDInformationSuccess();
                } else {
                    ToastUtil.showToastWithDuration(mContext, bean.getMessage(), Toast.LENGTH_SHORT);
                    mIUploadOBDInformationView.uploadOBDInformationFailure();
                }
            }
        });
    }
}
