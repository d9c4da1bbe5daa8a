/*
 * Requests the OBD order list from the configured SOAP server and passes the decoded reply text to
 * the view. Each request reads the server address, shows a toast and stops if the address is
 * blank, and otherwise calls GetObdOrderList with no parameters on the base class's thread pool.
 * The first property of the reply is decoded by ByteCodec and read as GB2312 text before it
 * reaches getOrderListSuccess. Errors go to getOrderListFailed.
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

import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;

public class WebServiceGetOBDOrderListPresenter extends BasePresenter3 {

    private static final String METHOD = "GetObdOrderList";

    private IGetOrderListView mView;
    private String serverAddr;
    private PreferenceStore mSharedFileUtils;

    public WebServiceGetOBDOrderListPresenter(IGetOrderListView view){
        mView = view;
        mSharedFileUtils = mView.getSharedFileUtils();
    }

    public void requestOrderList(String orderFrom){
        // The address is read on every call rather than in the constructor, so a changed server
        // address takes effect on the next request.
        serverAddr = mSharedFileUtils.getServerAddress();
        if(TextUtils.isEmpty(serverAddr)){
            ToastUtil.showToastWithDuration(mView.getActivity(),"服务器地址为空",Toast.LENGTH_SHORT);
            return;
        }
        WebServiceUtils.call(serverAddr, orderFrom, METHOD, null, mThreadPool, new DialogWebServiceCallback(mView.getActivity(),"") {


            @Override
            public void onError(Exception e) {
                super.onError(e);
                mView.getOrderListFailed(e);
            }

            @Override
            public void onSuccess(SoapObject property) {
                super.onSuccess(property);
                // A null reply triggers neither success nor failure on the view, so the view gets
                // no callback for it.
                if (property != null) {
                    String backStr = property.getProperty(0).toString();
                    // Stays null if GB2312 is unsupported, and that null is what the view then
                    // receives.
                    String orderListSoapResult = null;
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
