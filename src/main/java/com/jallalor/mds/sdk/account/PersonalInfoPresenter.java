/*
 * Sends three profile-related GET requests for a ConnectionView and maps each result code to a
 * view callback. checkCode calls ims.update.tel and reports "10000" through onBluetoothOff().
 * submitRegister sends profile fields and tells "0000" apart from "0053". submitLogin sends
 * user-name fields and reports "0000" through onBluetoothOn(). Each request uses a
 * DialogOkhttpCallback with the view's progress indicator, and unrecognised codes go to
 * HttpRespondCode.
 */
package com.jallalor.mds.sdk.account;

import com.jallalor.mds.sdk.contract.ConnectionView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.helper.log.android.Logger;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoPresenter extends BasePresenter3 implements RegisterApi {

    private ConnectionView view;

    public PersonalInfoPresenter(ConnectionView view) {
        this.view = view;
    }



    @Override
    public void checkCode(String url, String customerNo) {
        // The customerNo argument is sent as guid, while newTel and checkCode are fixed values
        // rather than arguments.
        Map<String, Object> params = new HashMap<>(2);

        params.put("method","ims.update.tel");
        params.put("guid", customerNo);
        params.put("newTel", "");
        params.put("checkCode", "");

        mOkHttpRequest.get(url, params, new DialogOkhttpCallback<BaseHttpRespond>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onTokenError(Response response, int errorCode) {
                // Only the base handling runs on a token error here; unlike submitRegister,
                // loginAgain() is not called.
                super.onTokenError(response, errorCode);
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond info) {
                super.onSuccess(response, info);
                String result = info.getResult();

                // This request reads its status from getResult(), while the other two read
                // getResultcode().
                if(result.equals("10000")) {
                    view.onBluetoothOff();
                }
                else
                {
                    HttpRespondCode.handleRespond(view.getActivity(), result);
                }

            }

        });
    }


    @Override
    public void submitRegister(String url, String customerNo, String tel, int serviceNo, String username, String country, String address, String carType, String carNo) {
        // Parameters are renamed on the way out: tel goes as guid, username as telno, country as
        // company, address as email, carType as address and carNo as code.
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerNo);
        params.put("guid", tel);
        params.put("serviceno", serviceNo);
        params.put("telno", username);
        params.put("company", country);
        params.put("email", address);
        params.put("address", carType);
        params.put("code", carNo);

        // The log line lists every parameter except code.
        Logger.print("==changePersonalInfor==", url  + "customerno:" + customerNo +
                "guid:" + tel + "serviceno:" + serviceNo +
                "telno:" + username+ "company:" + country+
                "email:" + address+ "address:" + carType);

        mOkHttpRequest.get(url, params, new DialogOkhttpCallback<BaseHttpRespond>(view.getActivity(), view.getHttpRequestProgress()) {

            @Override
            public void onTokenError(Response response, int errorCode) {
                super.onTokenError(response, errorCode);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond info) {
                super.onSuccess(response, info);

                String resultcode = info.getResultcode();
                // "0000" ends the loading state, while "0053" switches the view to its connecting
                // state instead of being treated as an error.
                if(resultcode.equals("0000")) {
                    view.hideLoading();
                }
                else if(resultcode.equals("0053"))
                {
                    view.showConnecting();
                }
                else
                {
                    HttpRespondCode.handleRespond(view.getActivity(), resultcode);
                }

            }

        });
    }

    @Override
    public void submitLogin(String url, String customerNo, int serviceNo, String name, String location, String cost, String carNo) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("serviceno", serviceNo);
        params.put("customerno", customerNo);
        params.put("username", name);
        // location is sent as oldusername and cost as telno; name and carNo keep the username and
        // code keys.
        params.put("oldusername", location);
        params.put("telno", cost);
        params.put("code", carNo);

        mOkHttpRequest.get(url, params, new DialogOkhttpCallback<BaseHttpRespond>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onTokenError(Response response, int errorCode) {
                // As in checkCode, a token error here does not call loginAgain().
                super.onTokenError(response, errorCode);
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond info) {
                super.onSuccess(response, info);

                String resultcode = info.getResultcode();
                if(resultcode.equals("0000")) {
                    view.onBluetoothOn();
                }else
                {
                    HttpRespondCode.handleRespond(view.getActivity(), resultcode);
                }
            }

        });
    }


}
