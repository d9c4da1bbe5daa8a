/*
 * Logs a user in by phone code or by username and password, saves the login result and prepares
 * the Bluetooth connector for the account's default VCI. Each login method checks view input where
 * it applies, posts the form with a dialog-showing callback and branches on the result code. On
 * "0000", loginSuccess writes session and user fields to the PreferenceStore, reloads vehicle
 * authorisation rows into VehicleAuthorManager and then calls setConnectDefaultDevice. Only after
 * that is the view told of the result.
 */
package com.jallalor.mds.sdk.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.contract.LoginView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VciVehicleAuthorBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.network.interceptor.TokenInterceptor;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPresenter extends BasePresenter3 {

    private LoginView view;
    /**
     * Taken from the view once at construction; every write made by loginSuccess goes through this
     * store.
     */
    private PreferenceStore sharedFileUtils;

    public LoginPresenter(Context context, LoginView view) {
        this.mContext = context;
        this.view = view;
        sharedFileUtils = view.getSharedFileUtils();
        new LoginUser();
    }

    /**
     * 通过手机号码登录
     *
     */
    public void loginByPhone(String url, String customerNum, int serviceNum, String hardwareCode) {
        // The phone number comes from view.getServerUrl() and the code from view.getPassword2();
        // only emptiness is checked here.
        final String phone = view.getServerUrl();
        final String verifyCode = view.getPassword2();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.input_phone_num_is_unvalid, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_idendtify_code, Toast.LENGTH_SHORT);
            return;
        }

        // The capacity 2 is only a starting size; the map grows to hold the four or five entries.
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerNum);
        params.put("tel", phone);
        params.put("code", verifyCode);
        params.put("serviceno", serviceNum);
        // The hardwarecode field is left out entirely, rather than sent empty, when no hardware
        // code is given.
        if (!TextUtils.isEmpty(hardwareCode)) {
            params.put("hardwarecode", hardwareCode);
        }

        mOkHttpRequest.post(url, params, new DialogOkhttpCallback<LoginBean>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);

            }

            @Override
            public void onTokenError(Response e, int i) {
                super.onTokenError(e, i);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response e, LoginBean response) {
                // There are three outcomes. "0000" saves the login before notifying the view.
                // "0052" passes the response to onLoginSuccess without saving anything. Any other
                // code goes to HttpRespondCode and then to view.setAccount.
                String loginResult = response.getResultcode();
                if (loginResult.equals("0000")) {
                    loginSuccess(response);
                    view.onLoginResult(response.getResultcode(), response);

                } else {
                    if (loginResult.equals("0052")) {
                        view.onLoginSuccess(response);
                    } else {
                        HttpRespondCode.handleRespond(mContext, loginResult);
                        view.setAccount(loginResult);
                    }
                }
            }

        });
    }

    public void loginByPassword(String url, String customerNum, int serviceNum, String hardwareCode) {
        // The username comes from view.getAccount() and the password from view.getLoginType().
        // Both need at least six characters, so "abc12" is rejected with a toast and nothing is
        // sent.
        final String username = view.getAccount();
        final String password = view.getLoginType();
        if (TextUtils.isEmpty(username) || username.length() < 6) {
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_register_username, Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6) {
            ToastUtil.showToastResWithDuration(mContext, R.string.hint_register_password, Toast.LENGTH_SHORT);
            return;
        }

        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerNum);
        params.put("username", username);
        params.put("password", password);
        params.put("serviceno", serviceNum);
        if (!TextUtils.isEmpty(hardwareCode)) {
            params.put("hardwarecode", hardwareCode);
        }

        // The callbacks mirror loginByPhone: the same three result branches and the same
        // loginAgain on a token error.
        mOkHttpRequest.post(url, params, new DialogOkhttpCallback<LoginBean>(view.getActivity(), view.getHttpRequestProgress()) {
            @Override
            public void onRequestFailure(Request request, IOException e) {

                super.onRequestFailure(request, e);
            }

            @Override
            public void onTokenError(Response e, int i) {
                super.onTokenError(e, i);
                view.loginAgain();
            }

            @Override
            public void onSuccess(Response e, LoginBean response) {

                String loginResult = response.getResultcode();
                if (loginResult.equals("0000")) {
                    loginSuccess(response);
                    view.onLoginResult(response.getResultcode(), response);

                } else {
                    if (loginResult.equals("0052")) {
                        view.onLoginSuccess(response);
                    } else {
                        HttpRespondCode.handleRespond(mContext, loginResult);
                        view.setAccount(loginResult);
                    }
                }
            }
        });
    }

    /**
     * Takes the credentials as arguments and skips all length checks. Unlike the other two
     * methods, it builds the dialog callback from mContext, has no "0052" branch and does not call
     * loginAgain on a token error.
     */
    public void loginWithCredentials(String url, String customerNum, int serviceNum, String hardwareCode, String username, String password) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerNum);
        params.put("username", username);
        params.put("password", password);
        params.put("serviceno", serviceNum);
        if (!TextUtils.isEmpty(hardwareCode)) {
            params.put("hardwarecode", hardwareCode);
        }

        mOkHttpRequest.post(url, params, new DialogOkhttpCallback<LoginBean>(mContext, view.getHttpRequestProgress()) {
            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);

            }

            @Override
            public void onTokenError(Response e, int i) {
                super.onTokenError(e, i);

            }

            @Override
            public void onSuccess(Response e, LoginBean response) {

                String loginResult = response.getResultcode();
                if (loginResult.equals("0000")) {
                    loginSuccess(response);
                    view.onLoginResult(response.getResultcode(), response);

                } else {
                    HttpRespondCode.handleRespond(mContext, loginResult);
                    view.setAccount(loginResult);
                }
            }

        });
    }


    private void loginSuccess(LoginBean response) {

        // These preference writes happen on every successful login, before the VCI list is
        // inspected.
        sharedFileUtils.setGuid(response.getGuid());
        sharedFileUtils.setCiphercode(response.getCiphercode());
        sharedFileUtils.setLoginUser(GsonUtils.toJsonStr(response));
        sharedFileUtils.setLoginUserName(response.getUsername());
        sharedFileUtils.setUserName(response.getUsername());
        sharedFileUtils.setLoginPassWord(response.getPassword());
        sharedFileUtils.setPasswordStatus(view.isAutoLogin());
        sharedFileUtils.setVciCount(response.getVcicount());
        // Logout closes the authorisation database, so each login opens it again.
        VehicleAuthorManager.getInstance().open(StoragePaths.downloadDir);
        // Authorisation rows are rebuilt only when the VCI list is non-empty and the VCI count is
        // non-zero. Otherwise the stored VCI list is set to "" and the existing rows are not
        // touched.
        if (response.getVcilist().size() != 0 && response.getVcicount() != 0) {
            sharedFileUtils.setUserVci(GsonUtils.toJsonStr(response.getVcilist()));

            // The table is cleared first, so only rows from this response are saved afterwards.
            // Each data entry gives one row per content string; for example, a VCI with two
            // content entries gives two rows with the same serial.
            VehicleAuthorManager.getInstance().deleteAll();
            List<VehicleAuthorData> datas = new ArrayList<>();
            for (VciVehicleAuthorBean bean : response.getData()) {
                String vci = bean.getVcisn();
                for (String car : bean.getContent()) {
                    VehicleAuthorData data = new VehicleAuthorData();
                    data.setVciSn(vci);
                    data.setVehicleAuthorNumber(car);
                    datas.add(data);
                }
            }
            VehicleAuthorManager.getInstance().saveAll(datas);
        } else {
            sharedFileUtils.setUserVci("");
        }
        // Runs in both branches of the check above.
        setConnectDefaultDevice(response.getVcilist());
    }

    private void setConnectDefaultDevice(List<VciDevice> vcilist) {
        // Every listed device is copied into a BandVci, whether or not it is the default, and the
        // whole list is handed to the connector.
        List<BandVci> vcis=new ArrayList<>();
        for (VciDevice vciDevice:vcilist){
            BandVci bandVci=new BandVci();
            bandVci.setBluetoothadd(vciDevice.getBluetoothadd());
            bandVci.setIsdefault(vciDevice.getIsdefault());
            bandVci.setVcisn(vciDevice.getVcisn());
            bandVci.setPairingpwd(vciDevice.getPairingpwd());
            vcis.add(bandVci);
        }
        VciDevice mD = VciDeviceHelper.findDefaultDevice(vcilist);
        // With no default device nothing below runs, so the connector, the stored scan serial,
        // AppConfig.currentVciSn and the tokens keep their previous values.
        if (mD != null) {
            BluetoothConnector connector= BluetoothConnector.getInstance();
            // The address passes through BluetoothUtils.formatAddress before use; the pin and
            // serial come from the same default record.
            connector.setDeviceAddress(BluetoothUtils.formatAddress(mD.getBluetoothadd()));
            connector.setPinCode(mD.getPairingpwd());
            connector.setSerialNumber(mD.getVcisn());
            connector.setBandVcis(vcis);
            // A reconnect is scheduled only when the connector is not already connected, and the
            // disconnected flag is set just before it.
            if(!connector.isConnected()){
                connector.setDisconnected(true);
                connector.scheduleReconnect();
            }
            sharedFileUtils.setScanDeviceSn(mD.getVcisn());
            AppConfig.currentVciSn = mD.getVcisn();
            // Two distinct TokenInterceptor classes each hold a token, so both are cleared once
            // the default VCI is set.
            TokenInterceptor.setToken(null);
            TokenInterceptor.clearToken();
            com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor.TokenInterceptor.clearToken();
        }
    }
}
