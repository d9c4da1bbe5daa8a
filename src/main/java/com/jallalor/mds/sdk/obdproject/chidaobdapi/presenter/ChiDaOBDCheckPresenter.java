/*
 * Posts one OBD test result to the ChiDa server's /api/cd/obd endpoint and reports the result to
 * an IChiDaOBDCheckView. uploadChiDaOBDCheck reads address, port and the bound VCI list from
 * PreferenceStore, takes record fields from OBDParametersList.getRowsBean, fills gaps in plate and
 * fuel from other shared sources, and sends everything as form parameters. The callback maps a
 * status of 200 to chiDaOBDCheckSuccess and every other path to chiDaOBDCheckFailure, except a
 * null parsed body, which is dropped without toast or callback.
 */
package com.jallalor.mds.sdk.obdproject.chidaobdapi.presenter;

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
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaOBDCheckBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.RowsBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.views.IChiDaOBDCheckView;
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
 * 尺道api 上传检测数据
 */

public class ChiDaOBDCheckPresenter extends BasePresenter3 {
    private IChiDaOBDCheckView mIChiDaOBDCheckView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;
    /*自己的VCI*/
    private String bandVciStr;
    /*VCISN*/
    private String vciSn = "";
    /*本机VCI*/
    private VciDevice defaultDevice;

    /**
     * mContext comes from the view's activity and serves as the context for both the toasts and
     * the request callback.
     */
    public ChiDaOBDCheckPresenter(IChiDaOBDCheckView mIChiDaOBDCheckView) {
        this.mIChiDaOBDCheckView = mIChiDaOBDCheckView;
        mContext = mIChiDaOBDCheckView.getActivity();
        mSharedFileUtils = mIChiDaOBDCheckView.getSharedFileUtils();
    }

    /**
     * 尺道检测上传
     *
     * @param data  上传的obd数据
     * @param flag  同步标记
     */
    public void uploadChiDaOBDCheck(String data, String flag) {
        serverAddr = mSharedFileUtils.getChiDaAddr();
        serverPort = mSharedFileUtils.getChiDaPort();
        bandVciStr = mSharedFileUtils.getUserVci();
        // A missing address or port stops the upload with a toast and no view callback.
        if (TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)) {
            ToastUtil.showToastWithDuration(mContext, "服务器地址或端口号为空，请到设置界面设置。", Toast.LENGTH_SHORT);
            return;
        }
        // Bound devices are stored as a JSON array; the default one chosen by VciDeviceHelper
        // supplies the serial sent as vcinumber. vciSn starts empty and is only overwritten when
        // that device has a non-null serial, so it keeps the last value found across calls on the
        // same presenter.
        if (!TextUtils.isEmpty(bandVciStr)) {
            ArrayList<VciDevice> devices = GsonUtils.fromJson(bandVciStr, new TypeToken<List<VciDevice>>() {
            }.getType());
            defaultDevice = VciDeviceHelper.getDefaultDevice(devices);
            if (defaultDevice.getVcisn() != null) {
                vciSn = defaultDevice.getVcisn();
            }
        }

        String url = "http://" + serverAddr + ":" + serverPort + "/api/cd/obd";
        RowsBean rowsBean = OBDParametersList.getRowsBean();
        // Row values win when non-empty; an empty pzhm falls back to
        // getVehicleData().getPlateNum() and an empty rylx to AnCheSingleton's fuel.
        String pzhm = "";
        if (!TextUtils.isEmpty(rowsBean.getPzhm())) {
            pzhm = rowsBean.getPzhm();
        } else {
            pzhm = OBDParametersList.getVehicleData().getPlateNum();
        }
        String rylx = "";
        if (!TextUtils.isEmpty(rowsBean.getRylx())) {
            rylx = rowsBean.getRylx();
        } else {
            rylx = AnCheSingleton.getInstance().getFuel();
        }

        Map<String, Object> param = new HashMap<>();
        param.put("jcbh", rowsBean.getJCBH());
        param.put("pzhm", pzhm);
        param.put("pzlx", rowsBean.getPzlx());
        param.put("vin", rowsBean.getClsbdh());
        param.put("data", data);
        // Manufacturer and model are fixed strings, not read from the connected device.
        param.put("OBDsccj", "示例设备公司");
        param.put("OBDxh", "OBD_D91TA");
        param.put("flag", flag);
        param.put("rylx", rylx);
        param.put("vcinumber", vciSn);
        mOkHttpRequest.post(url, param, new SimpleOkHttpCallback<ChiDaOBDCheckBean>(mContext) {
            @Override
            public void onError(Response call, int errorNo, Exception e) {
                super.onError(call, errorNo, e);
                mIChiDaOBDCheckView.chiDaOBDCheckFailure();
            }

            @Override
            public void onRequestFailure(Request httpRequest, IOException e) {
                // A network failure notifies the view directly, without calling the superclass.
                mIChiDaOBDCheckView.chiDaOBDCheckFailure();
            }

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                mIChiDaOBDCheckView.chiDaOBDCheckFailure();
            }

            @Override
            public void onSuccess(Response call, ChiDaOBDCheckBean mChiDaOBDCheckBean) {
                super.onSuccess(call, mChiDaOBDCheckBean);
                // Status 200 is the only success; any other status shows a toast with the code and
                // error message, e.g. 500 and "x" both appear in the text, then notifies failure.
                if (mChiDaOBDCheckBean != null && mChiDaOBDCheckBean.getStatus() == 200) {
                    mIChiDaOBDCheckView.chiDaOBDCheckSuccess(mChiDaOBDCheckBean);
                } else if (mChiDaOBDCheckBean == null) {
                    return;
                } else {
                    ToastUtil.showToastWithDuration(mContext,
                            " 上传错误!错误代码为:" + mChiDaOBDCheckBean.getStatus() + ",错误信息为:" + mChiDaOBDCheckBean.getErrorMessage(), Toast.LENGTH_SHORT);
                    mIChiDaOBDCheckView.chiDaOBDCheckFailure();
                }
            }
        });
    }
}
