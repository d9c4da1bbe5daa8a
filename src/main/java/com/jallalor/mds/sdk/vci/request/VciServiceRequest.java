/*
 * Adds or removes a service number on one VCI device for a customer. Each call sends the guid,
 * customer number, service number and device serial through a dialog-showing callback. Both calls
 * treat result "0000" as success rather than the 10000 used by the other requests here. After
 * adding, success shows the device detail; after removing, it shows the device. Other codes go to
 * HttpRespondCode, and a token error in either call asks the view for login again.
 */
package com.jallalor.mds.sdk.vci.request;

import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.device.view.VciDeviceView;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class VciServiceRequest extends BaseRequest {
    private VciDeviceView view;

    public VciServiceRequest(VciDeviceView view) {
        super(view.getActivity());
        this.view = view;
        // This sets context to the same activity that super already stored.
        this.context = view.getActivity();
    }


    /**
     * The callback captures device and hands it back to the view on success.
     */
    public void addService(String domain, String clientNum, int serviceNo, String guid,final VciDevice device) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("guid", guid);
        params.put("customerno", clientNum);
        params.put("serviceno", serviceNo);
        // Unlike the other requests here, no method parameter is put in the map.
        params.put("vcisn", device.getVcisn());

        okHttpRequest.get(domain, params, new DialogOkhttpCallback<BaseHttpRespond>(view.getActivity(),"") {
            @Override
            public void onTokenError(Response res, int id) {
                super.onTokenError(res, id);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response res, BaseHttpRespond baseHttpRespond) {
                String code = baseHttpRespond.getResultcode();
                // A result code of "0000" opens the detail for the same device object that was
                // passed in.
                if (code.equals("0000")) {
                    view.showDeviceDetail(device);
                } else {
                    HttpRespondCode.handleRespond(view.getActivity(), code);
                }
            }
        });

    }

    public void removeService(String domain, String clientNum, int serviceNo, String guid,final VciDevice device) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("guid", guid);
        params.put("customerno", clientNum);
        params.put("serviceno", serviceNo);
        params.put("vcisn", device.getVcisn());

        okHttpRequest.get(domain, params, new DialogOkhttpCallback<BaseHttpRespond>(view.getActivity(),"") {
            @Override
            public void onTokenError(Response res, int id) {
                super.onTokenError(res, id);
                view.loginAgain();
            }


            @Override
            public void onSuccess(Response res, BaseHttpRespond baseHttpRespond) {
                String code = baseHttpRespond.getResultcode();
                if (code.equals("0000")) {
                    view.showDevice(device);
                } else {
                    HttpRespondCode.handleRespond(mContext, code);
                }
            }
        });

    }
}
