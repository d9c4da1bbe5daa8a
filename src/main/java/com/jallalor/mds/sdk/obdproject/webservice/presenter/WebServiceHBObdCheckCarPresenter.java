/*
 * Uploads one OBD check result to the configured SOAP server through HBObdCheckCar and passes the
 * decoded reply to the view. A blank server address or an empty jclsh only shows a toast.
 * Otherwise, an empty check count becomes "1", each value is converted to GB2312 bytes and run
 * through ByteCodec.encode, and the ten values are sent as named parameters. The first property of
 * the reply is decoded with ByteCodec and GB2312 before uploadOBDCheckCarSuccess receives it, and
 * call errors go to uploadOBDCheckCarFailed.
 */
package com.jallalor.mds.sdk.obdproject.webservice.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.util.ByteCodec;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.webservice.DialogWebServiceCallback;
import com.jallalor.mds.sdk.obdproject.webservice.WebServiceUtils;
import com.jallalor.mds.sdk.obdproject.webservice.view.IHBObdCheckCarView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceHBObdCheckCarPresenter extends BasePresenter3 {
    private static final String METHOD = "HBObdCheckCar";
    private IHBObdCheckCarView mView;
    private String serverAddr;
    private PreferenceStore mSharedFileUtils;

    public WebServiceHBObdCheckCarPresenter(IHBObdCheckCarView mView) {
        this.mView = mView;
        this.mSharedFileUtils = mView.getSharedFileUtils();
    }

    public void uploadObdCheckCar(String orderFrom, String jclsh, String jccs,
                                  String role, String queryXml, String result,
                                  String startTime, String endTime, String hphm,
                                  String hpzl, String rlzl) {
        serverAddr = mSharedFileUtils.getServerAddress();
        if (TextUtils.isEmpty(serverAddr)) {
            ToastUtil.showToastWithDuration(mView.getActivity(), "服务器地址为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(jclsh)) {
            ToastUtil.showToastWithDuration(mView.getActivity(), "流水号为空", Toast.LENGTH_SHORT);
        } else {
            // An empty or null count defaults to "1" before encoding, so JCCS always carries a
            // value. For example, "" becomes "1" and is then encoded.
            if (TextUtils.isEmpty(jccs)) {
                jccs = "1";
            }

            // Encode each value in turn; on failure the remaining values are sent unencoded
            try {
                jclsh = ByteCodec.encode(jclsh.getBytes("GB2312"), 0);
                jccs = ByteCodec.encode(jccs.getBytes("GB2312"), 0);
                // role, queryXml, result, startTime and endTime are encoded without a check, so a
                // null in any of them throws NullPointerException here and no request is sent.
                role = ByteCodec.encode(role.getBytes("GB2312"), 0);
                queryXml = ByteCodec.encode(queryXml.getBytes("GB2312"), 0);
                result = ByteCodec.encode(result.getBytes("GB2312"), 0);
                startTime = ByteCodec.encode(startTime.getBytes("GB2312"), 0);
                endTime = ByteCodec.encode(endTime.getBytes("GB2312"), 0);
                // These last three values are encoded only when non-empty, so an empty or null
                // hphm, hpzl or rlzl goes into the map unchanged.
                if (!TextUtils.isEmpty(hphm)) {
                    hphm = ByteCodec.encode(hphm.getBytes("GB2312"), 0);
                }

                if (!TextUtils.isEmpty(hpzl)) {
                    hpzl = ByteCodec.encode(hpzl.getBytes("GB2312"), 0);
                }

                if (!TextUtils.isEmpty(rlzl)) {
                    rlzl = ByteCodec.encode(rlzl.getBytes("GB2312"), 0);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
            params.put("JCLSH", jclsh);
            params.put("JCCS", jccs);
            params.put("Role", role);
            params.put("QueryXml", queryXml);
            params.put("Result", result);
            params.put("StartTime", startTime);
            params.put("EndTime", endTime);
            params.put("HPHM", hphm);
            params.put("HPZL", hpzl);
            params.put("RLZL", rlzl);
            // The literal passed here, not the METHOD constant, decides which service method is
            // called. The two currently hold the same text.
            WebServiceUtils.call(this.serverAddr, orderFrom, "HBObdCheckCar", params, this.mThreadPool, new DialogWebServiceCallback(this.mView.getActivity(), "") {
                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    WebServiceHBObdCheckCarPresenter.this.mView.uploadOBDCheckCarFailed(e);
                }

                @Override
                public void onSuccess(SoapObject property) {
                    super.onSuccess(property);
                    // A null reply produces no view callback at all.
                    if (property != null) {
                        String backStr = property.getProperty(0).toString();
                        // Stays null when GB2312 is unsupported, and the view is then given null.
                        String uploadObdInfoResult = null;

                        try {
                            uploadObdInfoResult = new String(ByteCodec.decode(backStr.getBytes(), 0), "GB2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        WebServiceHBObdCheckCarPresenter.this.mView.uploadOBDCheckCarSuccess(uploadObdInfoResult);
                    }

                }
            });
        }

    }
}
