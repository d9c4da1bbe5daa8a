/*
 * Requests the order list for one number from the configured SOAP server and returns the decoded
 * reply to the view. The number is turned into GB2312 bytes, passed through ByteCodec.encode, and
 * sent as the Number parameter of GetOrderList. The first property of the reply goes back through
 * ByteCodec.decode and GB2312 before getOrderListSuccess receives it. A blank server address stops
 * the request with a toast, and call errors reach getOrderListFailed.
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
import com.jallalor.mds.sdk.obdproject.webservice.view.IGetOrderListView;

import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceGetOrderListPresenter extends BasePresenter3 {

    private static final String METHOD = "GetOrderList";

    private IGetOrderListView mView;
    private String serverAddr;
    private PreferenceStore mSharedFileUtils;

    public WebServiceGetOrderListPresenter(IGetOrderListView view){
        mView = view;
        mSharedFileUtils = mView.getSharedFileUtils();
    }

    public void requestOrderList(String orderFrom,String jclsh){
        serverAddr = mSharedFileUtils.getServerAddress();
        if(TextUtils.isEmpty(serverAddr)){
            ToastUtil.showToastWithDuration(mView.getActivity(),"服务器地址为空",Toast.LENGTH_SHORT);
            return;
        }
        // Starts as the raw value, so if GB2312 is unsupported the unencoded jclsh is sent. A null
        // jclsh throws NullPointerException at getBytes before any request is made.
        String encStr = jclsh;
        try {
            encStr = ByteCodec.encode(jclsh.getBytes("GB2312"), 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SimpleArrayMap<String, String> params = new SimpleArrayMap<>();
        params.put("Number",encStr);
        WebServiceUtils.call(serverAddr, orderFrom, METHOD, params, mThreadPool, new DialogWebServiceCallback(mView.getActivity(),"") {


            @Override
            public void onError(Exception e) {
                super.onError(e);
                mView.getOrderListFailed(e);
            }

            @Override
            public void onSuccess(SoapObject property) {
                super.onSuccess(property);
                if (property != null) {
                    String backStr = property.getProperty(0).toString();
                    // Starts as an empty string, unlike the null used by the OBD order list
                    // presenter, so an unsupported charset leaves the view with an empty string.
                    String orderListSoapResult = "";
                    try {
                        orderListSoapResult = new String(ByteCodec.decode(backStr.getBytes(), 0), "GB2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mView.getOrderListSuccess(orderListSoapResult);
                }
            }
        });
    }
}
