/*
 * Asks a remote server whether a vehicle already has a successful check record and reports one of
 * three outcomes to the view. querySuccessStories reads the server address and port from the
 * view's settings store. It copies its eight arguments into a parameter bean, turning nulls into
 * empty strings, adds a node name and device type, and posts the bean as JSON through the
 * inherited mOkHttpRequest. The reply code selects queryHaveSuccessStories, queryNoSuccessStories
 * or querySuccessStoriesFailed, and the error callbacks also report failure.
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
import com.jallalor.mds.sdk.obdproject.anche.bean.AnCheBaseBean;
import com.jallalor.mds.sdk.obdproject.anche.bean.QuerySuccessStoriesParametersBean;
import com.jallalor.mds.sdk.obdproject.anche.view.IQuerySuccessStoriesView;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QuerySuccessStoriesPresenter extends BasePresenter3{
    private static final String TAG = QuerySuccessStoriesPresenter.class.getSimpleName();

    private static final String RESPONE_STATE_SUCCESS = "1";//返回成功

    private IQuerySuccessStoriesView mView;
    private PreferenceStore mSharedFileUtils;
    private String serverAddr;
    private String serverPort;
    public QuerySuccessStoriesPresenter(IQuerySuccessStoriesView mView){
        this.mView = mView;
        mSharedFileUtils = mView.getSharedFileUtils();
    }

    /**
     * 查询成功记录
     * @param jylsh
     * @param cphm
     * @param hpzl
     * @param ryzl
     * @param ccrq
     * @param clsbdh
     * @param cpxh
     * @param fdjxh
     */
    public void querySuccessStories(String jylsh, String cphm, String hpzl, String ryzl, String ccrq, String clsbdh, String cpxh, String fdjxh){
        serverAddr = mSharedFileUtils.getAncheWaitCheckAddr();
        serverPort = mSharedFileUtils.getAncheWaitCheckPort();
        // Only the server address and port are required. None of the eight vehicle arguments is
        // checked, so empty values are sent as they are.
        if(TextUtils.isEmpty(serverAddr) || TextUtils.isEmpty(serverPort)){
            ToastUtil.showToastWithDuration(mView.getActivity(), "待检车辆服务器地址或端口号为空，请到设置界面设置。",Toast.LENGTH_SHORT);
            return;
        }

        QuerySuccessStoriesParametersBean querySuccessStoriesParametersBean = new QuerySuccessStoriesParametersBean();
        // Each null argument becomes "", so every parameter in the bean holds a string. For
        // example, a null ccrq is stored as an empty ccrq rather than a null one.
        querySuccessStoriesParametersBean.setCcrq(ccrq == null ? "": ccrq);
        querySuccessStoriesParametersBean.setClsbdh(clsbdh == null ? "": clsbdh);
        querySuccessStoriesParametersBean.setCphm(cphm == null ? "": cphm);
        querySuccessStoriesParametersBean.setCpxh(cpxh == null ? "": cpxh);
        querySuccessStoriesParametersBean.setFdjxh(fdjxh == null ? "": fdjxh);
        querySuccessStoriesParametersBean.setHpzl(hpzl == null ? "": hpzl);
        querySuccessStoriesParametersBean.setJylsh(jylsh == null ? "": jylsh);
        querySuccessStoriesParametersBean.setRyzl(ryzl == null ? "": ryzl);
        // The node name here is upper-case "OBD", while the other presenters send lower-case
        // "obd". A fixed device type is also added.
        querySuccessStoriesParametersBean.setNodeName("OBD");
        querySuccessStoriesParametersBean.setDevicetype("03");

        String json = GsonUtils.toJsonStr(querySuccessStoriesParametersBean);

        String url = "http://"+serverAddr+":"+ serverPort+"/jiance/workInterface/queryObjectOut";
        Map<String, Object> param = new HashMap<>();
        // Uses the same queryObjectOut path as the waiting-list query but selects a different
        // interface through jkid S2059.
        param.put("jkid", "S2059");
        param.put("jsonDoc",json);

        mOkHttpRequest.post(url, param, new DialogOkhttpCallback<String>(mView.getActivity(),"") {
            @Override
            public void onError(Response response, int code, Exception e) {
                // Each failure callback first runs its handling: the base method, or for a request
                // failure its own toast and dismissDialog. It then calls
                // querySuccessStoriesFailed, so the view hears of every transport or token
                // failure.
                super.onError(response, code, e);
                mView.querySuccessStoriesFailed();
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                if(mContext != null) {
                    ToastUtil.showToastWithDuration(mContext,mContext.getResources().getString(R.string.an_che_no_network), Toast.LENGTH_SHORT);
                }
                dismissDialog();
                mView.querySuccessStoriesFailed();
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response,code);
                mView.querySuccessStoriesFailed();
            }

            @Override
            public void onSuccess(Response response, String s) {
                super.onSuccess(response,s);
                Log.i(TAG, "onSuccess: ");
                AnCheBaseBean result;
                try {
                    result = GsonUtils.fromJson(URLDecoder.decode(s,"UTF-8"),new TypeToken<AnCheBaseBean>(){}.getType());
                } catch (UnsupportedEncodingException e) {
                    // A decoding failure only shows a toast and returns, without calling any of
                    // the view's result methods.
                    e.printStackTrace();
                    ToastUtil.showToastWithDuration(mView.getActivity(), "异常！",Toast.LENGTH_SHORT);
                    return;
                }
                // Codes map as follows: "0" means a record exists, "1" means none exists, and "-1"
                // is a failure. Unlike in the other presenters, "1" is not the only good outcome
                // here.
                if("0".equals(result.getCode())){
                    mView.queryHaveSuccessStories();
                }else if("1".equals(result.getCode())){
                    mView.queryNoSuccessStories();
                }else if("-1".equals(result.getCode())){
                    mView.querySuccessStoriesFailed();
                } else {
                    // Any other code, including a missing one, shows the server's message and is
                    // also reported to the view as a failure.
                    ToastUtil.showToastWithDuration(mView.getActivity(), result.getMessage(),Toast.LENGTH_SHORT);
                    mView.querySuccessStoriesFailed();
                }

            }
        });
    }
}
