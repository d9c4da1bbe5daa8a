/*
 * Sends one OBD inspection record to the server chosen in settings and reports the outcome to an
 * IUploadOBDInformationView. uploadOBDInformation first reads the server address and the bound VCI
 * device list from the view's PreferenceStore. It then merges vehicle fields from
 * OBDParametersList's current CarListBean with the caller's arguments into a form map and posts it
 * asynchronously. The posted callback ends in either uploadOBDInformationSuccess or
 * uploadOBDInformationFailure on the view. The fields below are overwritten on each call rather
 * than passed between methods.
 */
package com.jallalor.mds.sdk.obdproject.jbtobd.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.anche.AnCheSingleton;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.CarListBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IUploadOBDInformationView;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on mContext and mOkHttpRequest from BasePresenter3; the constructor fills mContext from
 * the view.
 */
public class UploadOBDInformationPresenter extends BasePresenter3 {

    private IUploadOBDInformationView mIUploadOBDInformationView;

    /**
     * Raw JSON list of bound VCI devices, reread from preferences at the start of each upload.
     */
    private String bandVciStr;
    /**
     * Starts empty and keeps the last serial found, so a later call with no bound devices or a
     * null serial leaves the earlier value in place.
     */
    private String vciSn = "";
    private VciDevice defaultDevice;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;

    /**
     * The view must already be able to return its activity and preference store here, since both
     * are captured once at construction.
     */
    public UploadOBDInformationPresenter(IUploadOBDInformationView iUploadOBDInformationView) {

        this.mIUploadOBDInformationView = iUploadOBDInformationView;
        this.mContext = iUploadOBDInformationView.getActivity();
        this.mSharedFileUtils = iUploadOBDInformationView.getSharedFileUtils();

    }


    public void uploadOBDInformation(String obdData, String flag, String diagnosticVersion,
                                     String appVersion, String startTime, String endTime) {

        // Both values are reread on every call, so a changed server setting takes effect on the
        // next upload.
        serverAddr = mSharedFileUtils.getServerAddress();
        bandVciStr = mSharedFileUtils.getUserVci();
        // Without a server address no request is sent and neither view callback fires; the user
        // only sees a toast.
        if (TextUtils.isEmpty(serverAddr)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }

        if (!TextUtils.isEmpty(bandVciStr)) {
            // Parses the JSON into a List<VciDevice> through a Gson TypeToken, then lets
            // VciDeviceHelper pick the default entry.
            defaultDevice = VciDeviceHelper.getDefaultDevice((ArrayList) GsonUtils.fromJson(bandVciStr,
                    new TypeToken<List<VciDevice>>() {
                    }.getType()));
            if (defaultDevice.getVcisn() != null) {
                vciSn = defaultDevice.getVcisn();
            }
        }


        // The stored address is used as is, so a trailing slash in it produces a double slash
        // before uploadOBDInfor.
        String url = serverAddr + "/uploadOBDInfor";

        CarListBean carListBean = OBDParametersList.getCarListBean();

        // Falls back to the plate number in OBDParametersList's vehicle data when the car list
        // entry's is null or empty.
        String plateNum = TextUtils.isEmpty(carListBean.getPlateNum()) ? OBDParametersList.getVehicleData().getPlateNum()
                : carListBean.getPlateNum();
        String vin = carListBean.getVin();
        String vehicleType = carListBean.getVehicleType();
        String cylsh = carListBean.getCylsh();
        // Fuel type likewise falls back to AnCheSingleton's fuel when the entry's value is null or
        // empty.
        String fuelType = TextUtils.isEmpty(carListBean.getFuelType()) ? AnCheSingleton.getInstance().getFuel() :
                carListBean.getFuelType();

        // Keys are the form field names sent to the server; vin, vehicleType and cylsh are put in
        // even when null.
        Map<String, Object> map = new HashMap<>();
        map.put("plateNum", plateNum);
        map.put("vehicleType", vehicleType);
        map.put("cylsh", cylsh);
        map.put("vin", vin);
        map.put("fuelType", fuelType);
        map.put("obdData", obdData);
        map.put("flag", flag);
        map.put("diagnosticVersion", diagnosticVersion);
        map.put("appVersion", appVersion);
        map.put("startTime", startTime);
        map.put("endTime", endTime);


        // Each callback path below ends in exactly one view call, success or failure.
        mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<BaseHttpRespond>(mContext) {


            @Override
            public void onSuccess(Response call, BaseHttpRespond baseHttpRespond) {
                super.onSuccess(call, baseHttpRespond);

                // Only the result string "10000" counts as success, and any other value shows the
                // server's message before reporting failure. Calling equals on the literal avoids
                // an exception when getResult() is null.
                if ("10000".equals(baseHttpRespond.getResult())) {
                    mIUploadOBDInformationView.uploadOBDInformationSuccess();
                } else {
                    ToastUtil.showToastWithDuration(mContext, baseHttpRespond.getMessage(), Toast.LENGTH_SHORT);
                    mIUploadOBDInformationView.uploadOBDInformationFailure();
                }
            }


            @Override
            public void onTokenError(Response call, int code) {
                super.onTokenError(call, code);
                // The base class handles the token error first, then the view is told the upload
                // failed.
                mIUploadOBDInformationView.uploadOBDInformationFailure();
            }

            @Override
            public void onError(Response call, int code, Exception e) {
                super.onError(call, code, e);
                mIUploadOBDInformationView.uploadOBDInformationFailure();
            }

            // Unlike the other overrides this skips super, so a transport-level IOException only
            // triggers the view's failure callback.
            @Override
            public void onRequestFailure(Request request, IOException e) {
                mIUploadOBDInformationView.uploadOBDInformationFailure();
            }
        });


    }

}
