/*
 * Joins the serial numbers of the user's stored VCI devices with underscores and asks the server
 * for each device's vehicle authorizations. On result 10000, saveAuthorities replaces all locally
 * saved authorization records with the returned ones. It flattens each device's content strings
 * into one VehicleAuthorData per device and number pair, then saves them in bulk through
 * VehicleAuthorManager. A network failure shows the no-network toast through the context set in
 * the constructor.
 */
package com.jallalor.mds.sdk.vci.request;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.base.BaseView;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.httpbean.GetDeviceAuthorBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VciVehicleAuthorBean;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerAuthorRequest extends BasePresenter3 {

    private BaseView view;
    private PreferenceStore sharedFileUtils;

    public PowerAuthorRequest(BaseView view) {
        this.view = view;
        sharedFileUtils = view.getSharedFileUtils();
        // mContext must be set here because the failure callback reads it to load and show the
        // no-network string.
        mContext = view.getActivity();

        String userVci = sharedFileUtils.getUserVci();
    }

    public void requestPower(String domain) {
        String vciListStr = "";
        String userVci = sharedFileUtils.getUserVci();
        // An empty stored value or "[]" means there are no devices. vciListStr then stays empty
        // and the method returns before sending a request.
        if (!TextUtils.isEmpty(userVci) && !userVci.equals("[]")) {
            Type type = new TypeToken<List<VciDevice>>() {
            }.getType();
            List<VciDevice> vcis = GsonUtils.fromJson(userVci, type);
            for (int i = 0; i < vcis.size(); i++) {
                vciListStr += vcis.get(i).getVcisn() + "_";
            }
            // Drops the trailing underscore: serials A1 and B2 build "A1_B2_", which becomes
            // "A1_B2".
            vciListStr = vciListStr.substring(0, vciListStr.length() - 1);
        }
        if (TextUtils.isEmpty(vciListStr))
            return;

        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.vci.power.get");
        params.put("vciNumList", vciListStr);
        mOkHttpRequest.get(domain, params, new SimpleOkHttpCallback<GetDeviceAuthorBean>(view.getActivity()) {
            @Override
            public void onSuccess(Response res, GetDeviceAuthorBean t) {
                // Any result other than 10000 is ignored, and the stored authorities stay as they
                // were.
                if (t.getResult().equals("10000")) {
                    saveAuthorities(t);
                }

            }

            @Override
            public void onRequestFailure(Request response, IOException e) {
                super.onRequestFailure(response, e);
                ToastUtil.showToastWithDuration(mContext, mContext.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
            }
        });
    }


    public void saveAuthorities(GetDeviceAuthorBean t) {
        // Deleting everything first makes the save a full replacement, so a device missing from
        // the response loses its old records.
        VehicleAuthorManager.getInstance().deleteAll();
        List<VehicleAuthorData> vehicleData = new ArrayList<>();
        List<VciVehicleAuthorBean> list = t.getList();
        for (int j = 0; j < list.size(); j++) {
            VciVehicleAuthorBean vciVehicleAuthorBean = list.get(j);
            String vciSn = vciVehicleAuthorBean.getVcisn();
            // A device "A1" with content ["x", "y"] yields two records, (A1, x) and (A1, y).
            for (String vehicleAuthorNumber : vciVehicleAuthorBean.getContent()) {
                VehicleAuthorData vehicleAuthorData = new VehicleAuthorData();
                vehicleAuthorData.setVciSn(vciSn);
                vehicleAuthorData.setVehicleAuthorNumber(vehicleAuthorNumber);
                vehicleData.add(vehicleAuthorData);
            }
        }
        VehicleAuthorManager.getInstance().saveAll(vehicleData);
    }
}
