/*
 * Requests the restriction data for the user's stored VCI devices and reports the outcome to a
 * ConnectStateView as connected or not connected. The serial list comes from the stored user VCI
 * JSON, and the caller passes in the customer number and guid. Only result 10000 stores the data
 * through setVciImpose and sets connected to true. Any other result, an error, a request failure
 * or a token error sets it to false. If no devices are stored, no request is sent and setConnected
 * is not called.
 */
package com.jallalor.mds.sdk.vci.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.httpbean.GetDeviceRestrictTypeBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.device.view.ConnectStateView;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestrictTypeRequest extends BasePresenter3 {

    private ConnectStateView view;
    private PreferenceStore sharedFileUtils;

    public RestrictTypeRequest(ConnectStateView view) {
        this.view = view;
        sharedFileUtils = view.getSharedFileUtils();
    }

    private void saveRestrictTypes(GetDeviceRestrictTypeBean bean) {
        // Only the data part of the response is stored, not the whole bean.
        String funcs = GsonUtils.toJsonStr(bean.getData());
        sharedFileUtils.setVciImpose(funcs);
    }

    public void requestRestrictTypes(String domain, String customerNo, String guid) {
        String vciListStr = "";
        String vciList = "";
        String userVci = sharedFileUtils.getUserVci();
        // An empty stored value or "[]" skips parsing and leaves vciListStr empty.
        if (!TextUtils.isEmpty(userVci) && !userVci.equals("[]")) {
            Type type = new TypeToken<List<VciDevice>>() {
            }.getType();
            ArrayList<VciDevice> vcis = GsonUtils.fromJson(userVci, type);
            for (int i = 0; i < vcis.size(); i++) {
                vciList += vcis.get(i).getVcisn() + "_";
            }
            // Cutting at the last underscore removes only the trailing one, so "A1_B2_" becomes
            // "A1_B2".
            vciListStr = vciList.substring(0, vciList.lastIndexOf("_"));
        }
        // Returning here means the view gets no setConnected call at all for a user without
        // devices.
        if (TextUtils.isEmpty(vciListStr))
            return;

        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.vci.impose.get");
        params.put("clientNum", customerNo);
        params.put("vciNumList", vciListStr);
        params.put("guid", guid);
        mOkHttpRequest.get(domain, params, new SimpleOkHttpCallback<GetDeviceRestrictTypeBean>(view.getActivity()) {
            @Override
            public void onSuccess(Response res, GetDeviceRestrictTypeBean t) {
                super.onSuccess(res, t);
                if ("10000".equals(t.getResult())) {
                    // The data is saved before setConnected(true), so it is already stored by the
                    // time the view reacts.
                    saveRestrictTypes(t);
                    view.setConnected(true);
                }else {
                    view.setConnected(false);
                }
            }

            @Override
            public void onError(Response res, int id, Exception exception) {
                super.onError(res, id, exception);
                view.setConnected(false);
            }

            @Override
            public void onRequestFailure(Request response, IOException e) {
                super.onRequestFailure(response, e);
                view.setConnected(false);
            }

            @Override
            public void onTokenError(Response res, int id) {
                super.onTokenError(res, id);
                // A token error asks for a new login and ends the wait as a failed request.
                view.loginAgain();
                view.setConnected(false);
            }
        });
    }
}
