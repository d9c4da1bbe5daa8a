/*
 * Fetches the list of vehicles waiting for a check from a remote server and hands it to the view.
 * getWaitCheckVehiclesList reads the server address and port from the settings store supplied by
 * the view. It builds a parameter bean that holds only the node name and posts it as JSON through
 * the inherited mOkHttpRequest. The reply body is URL-decoded and parsed; a code of "1" passes the
 * parsed data to the view, and any other code shows the server's message.
 */
package com.jallalor.mds.sdk.obdproject.anche.presenter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheGetWaitCheckListBean;
import com.jallalor.mds.sdk.obdproject.anche.bean.GetWaitCheckParametersBean;
import com.jallalor.mds.sdk.obdproject.anche.view.IGetWaitCheckVehiclesListView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetWaitCheckVehiclesListPresenter extends BasePresenter3 {
    private static final String TAG = GetWaitCheckVehiclesListPresenter.class.getSimpleName();

    private static final String RESPONE_STATE_SUCCESS = "1";//返回成功

    private IGetWaitCheckVehiclesListView mView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;

    public GetWaitCheckVehiclesListPresenter(IGetWaitCheckVehiclesListView mView) {
        this.mView = mView;
        mSharedFileUtils = mView.getSharedFileUtils();
    }


    public void getWaitCheckVehiclesList() {
        serverAddr = mSharedFileUtils.getAncheWaitCheckAddr();
        serverPort = mSharedFileUtils.getAncheWaitCheckPort();
        // Unlike the delete request, no caller input is checked here. Only an empty address or
        // port stops the request, with a toast.
        if(TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)){
            ToastUtil.showToastWithDuration(mView.getActivity(), "待检车辆服务器地址或端口号为空，请到设置界面设置。",Toast.LENGTH_SHORT);
            return;
        }

        GetWaitCheckParametersBean getWaitCheckParametersBean = new GetWaitCheckParametersBean();
        // The node name "obd" is the only parameter set, so every call sends the same JSON
        // document.
        getWaitCheckParametersBean.setNodeName("obd");

        String json = GsonUtils.toJsonStr(getWaitCheckParametersBean);

        // Posts to the queryObjectOut path with jkid H2017, while the delete presenter uses
        // writeObjectOut with its own jkid.
        String url = "http://"+serverAddr+":"+ serverPort+"/jiance/workInterface/queryObjectOut";
        Map<String, Object> param = new HashMap<>();
        param.put("jkid", "H2017");
        param.put("jsonDoc",json);


        mOkHttpRequest.post(url, param, new DialogOkhttpCallback<String>(mView.getActivity(),"") {
            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response,code,e);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // Without a super call, this method shows the no-network toast itself, guarded
                // against a null context, and then closes the dialog.
                if(mContext != null) {
                   ToastUtil.showToastWithDuration(mContext,mContext.getResources().getString(R.string.an_che_no_network), Toast.LENGTH_SHORT);
                }
                dismissDialog();
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, String s) {
                super.onSuccess(response,s);
                Log.i(TAG, "onSuccess: ");
                AnCheGetWaitCheckListBean result;
                try {
                    // A decoding failure shows a generic toast and returns, so the view gets no
                    // list.
                    result = GsonUtils.fromJson(URLDecoder.decode(s,"UTF-8"),new TypeToken<AnCheGetWaitCheckListBean>(){}.getType());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtil.showToastWithDuration(mView.getActivity(), "异常！",Toast.LENGTH_SHORT);
                    return;
                }
                if(RESPONE_STATE_SUCCESS.equals(result.getCode())){
                    // The parsed data is passed on unchanged, so the view receives whatever the
                    // reply held, including null if Gson found no such field.
                    mView.GetWaitCheckVehiclesListSuccess(result.getData());
                }else {
                    ToastUtil.showToastWithDuration(mView.getActivity(), result.getMessage(),Toast.LENGTH_SHORT);
                }

            }
        });
    }
}
