/*
 * Fetches the status of each VCI device listed in the stored user VCI JSON. On result 10000 it
 * saves the returned list as JSON through setVciStatus. No request is sent when no devices are
 * stored. A token error makes the view ask for login again, and other result codes are ignored.
 */
package com.jallalor.mds.sdk.vci.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.httpbean.GetDeviceStatusBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusRequest extends BasePresenter3 {

    private BaseView view;
    private PreferenceStore sharedFileUtils;

    public StatusRequest(BaseView view) {
        this.view = view;
        sharedFileUtils = view.getSharedFileUtils();
    }

    private void saveStatus(GetDeviceStatusBean bean) {
        String funcs = GsonUtils.toJsonStr(bean.getList());
        sharedFileUtils.setVciStatus(funcs);
    }

    public void requestStatus(String domain) {
        String vciListStr = "";
        String userVci = sharedFileUtils.getUserVci();
        // Each serial is appended with an underscore, and the last underscore is then cut: serials
        // A1 and B2 give "A1_B2".
        if (!TextUtils.isEmpty(userVci) && !userVci.equals("[]")) {
            Type type = new TypeToken<List<VciDevice>>() {
            }.getType();
            ArrayList<VciDevice> vcis = GsonUtils.fromJson(userVci, type);
            for (int i = 0; i < vcis.size(); i++) {
                vciListStr += vcis.get(i).getVcisn() + "_";
            }
            vciListStr = vciListStr.substring(0, vciListStr.lastIndexOf("_"));
        }
        if (TextUtils.isEmpty(vciListStr))
            return;

        // Only the method and the serial list are sent; there is no customer number or guid.
        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.vci.status.get");
        params.put("vciNumList", vciListStr);
        mOkHttpRequest.get(domain, params, new SimpleOkHttpCallback<GetDeviceStatusBean>(view.getActivity()) {
            @Override
            public void onSuccess(Response res, GetDeviceStatusBean t) {
                super.onSuccess(res, t);
                // A non-10000 result leaves the previously saved status unchanged.
                if ("10000".equals(t.getResult())) {
                    saveStatus(t);
                }
            }

            @Override
            public void onTokenError(Response res, int id) {
                super.onTokenError(res, id);
                view.loginAgain();
            }
        });
    }
}
