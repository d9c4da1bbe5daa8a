package com.jallalor.mds.sdk.analyse.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.List;

/**
 * Checks that the connected VCI may still diagnose: a restriction stored for its serial with a
 * positive impose type and no time left blocks it, and its hint is shown.
 */
public class ActivePresenter {
    private final VehicleRightActivity activity;

    public ActivePresenter(VehicleRightActivity activity) {
        this.activity = activity;
    }

    public boolean checkActive() {
        return checkRestriction(activity, activity.getSharedFileUtils(), BluetoothConnector.getInstance().getConnectSn());
    }

    public static boolean checkRestriction(Context context, PreferenceStore store, String sn) {
        String json = store.getVciImpose();
        if (TextUtils.isEmpty(json) || "[]".equals(json) || TextUtils.isEmpty(sn)) {
            return true;
        }
        List<DeviceRestrictTypeBean> list = GsonUtils.fromJson(json, new TypeToken<List<DeviceRestrictTypeBean>>() {
        }.getType());
        if (list == null) {
            return true;
        }
        for (DeviceRestrictTypeBean bean : list) {
            if (sn.equals(bean.getVcisn()) && bean.getImposeType() > 0 && bean.getSurplusTime() <= 0) {
                ToastUtil.showToastText(context, bean.getHint());
                return false;
            }
        }
        return true;
    }
}
