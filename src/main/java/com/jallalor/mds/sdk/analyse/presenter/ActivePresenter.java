/*
 * checkRestriction and checkCarType are static, so the other screens' checkers call them with
 * their own context, store and serial. checkActive is the instance form for VehicleRightActivity
 * and uses the connected serial. Both checks read the stored JSON through restrictionsOf, which
 * keeps only the entries for that serial. checkCarType always runs checkRestriction first, and
 * every refusal shows a toast before returning false.
 */
package com.jallalor.mds.sdk.analyse.presenter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.activity.VehicleRightActivity;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.httpbean.DeviceRestrictTypeBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the connected VCI may still diagnose, by the restrictions stored for its serial and
 * the vehicle authorisations stored for it; the other checkers of the screens point here.
 */
public class ActivePresenter {
    private final VehicleRightActivity activity;

    public ActivePresenter(VehicleRightActivity activity) {
        this.activity = activity;
    }

    public boolean checkActive() {
        // The serial is read from the Bluetooth connector at call time, so a dropped link leads to
        // the not-connected toast.
        return checkRestriction(activity, activity.getSharedFileUtils(), BluetoothConnector.getInstance().getConnectSn());
    }

    /**
     * Refuses without a connected VCI serial, and for a restriction stored for the serial: online,
     * a positive impose type with no surplus time left (its hint is shown); offline, impose type
     * 5, whose authorisation cannot be verified (as HomeActivity and VincMainActivity have it).
     */
    public static boolean checkRestriction(Context context, PreferenceStore store, String sn) {
        if (TextUtils.isEmpty(sn)) {
            ToastUtil.showToastRes(context, R.string.str_obd_alert_vci_not_connect);
            return false;
        }
        // isNetworkAvailable returns an int; any non-zero value counts as online.
        boolean online = NetWorkUtils.isNetworkAvailable(context) != 0;
        for (DeviceRestrictTypeBean bean : restrictionsOf(store, sn)) {
            // Entries are checked in stored order and the first failing entry decides. Online,
            // impose type 2 with surplus time 0 refuses, while the same entry with surplus time 3
            // passes.
            if (online && bean.getImposeType() > 0 && bean.getSurplusTime() <= 0) {
                // The hint is HTML; fromHtml strips the markup, so the toast shows plain text.
                ToastUtil.showToastText(context, Html.fromHtml(bean.getHint()).toString().trim());
                return false;
            }
            // Offline, only type 5 refuses; other types pass whatever their surplus time.
            if (!online && bean.getImposeType() == 5) {
                ToastUtil.showToastRes(context, R.string.trial_version_msg_check_network);
                return false;
            }
        }
        return true;
    }

    /**
     * The restriction check, then the car type number: a VCI of impose type 5 takes only the
     * vehicle numbers it is authorised for (VehicleAuthorManager), as VehicleMenuFragment marks
     * them; another VCI takes any.
     */
    public static boolean checkCarType(Context context, PreferenceStore store, String carTypeNum, String sn) {
        if (!checkRestriction(context, store, sn)) {
            return false;
        }
        for (DeviceRestrictTypeBean bean : restrictionsOf(store, sn)) {
            // Any type-5 entry for the serial makes the number mandatory. Car type "X" then passes
            // only if queryAuthorNumbers(sn) contains "X".
            if (bean.getImposeType() == 5
                    && !VehicleAuthorManager.getInstance().queryAuthorNumbers(sn).contains(carTypeNum)) {
                ToastUtil.showToastRes(context, R.string.str_vehicle_not_author_for_vci);
                return false;
            }
        }
        return true;
    }

    private static List<DeviceRestrictTypeBean> restrictionsOf(PreferenceStore store, String sn) {
        List<DeviceRestrictTypeBean> matching = new ArrayList<>();
        // A missing or empty stored value means no restrictions, so every check passes.
        String json = store.getVciImpose();
        if (TextUtils.isEmpty(json)) {
            return matching;
        }
        // The whole stored list, covering all serials, is parsed again on every call.
        List<DeviceRestrictTypeBean> list = GsonUtils.fromJson(json, new TypeToken<List<DeviceRestrictTypeBean>>() {
        }.getType());
        if (list != null) {
            for (DeviceRestrictTypeBean bean : list) {
                // Reached only after the empty-serial check in checkRestriction, so sn.equals
                // cannot throw.
                if (sn.equals(bean.getVcisn())) {
                    matching.add(bean);
                }
            }
        }
        return matching;
    }
}
