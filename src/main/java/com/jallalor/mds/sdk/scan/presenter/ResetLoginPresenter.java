/*
 * Sends a password login to the IMS client endpoint. On result code "0000" it stores the returned
 * credentials and login data in the preference store, rebuilds the local vehicle authorisation
 * table from the per-device VIN lists, and points the shared Bluetooth connector at the account's
 * default VCI. A network error, a token error or any other result code ends in
 * callback.loginFailure(); other result codes are first passed to HttpRespondCode. mContext and
 * mOkHttpRequest are inherited from BasePresenter3.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.sdk.data.VehicleAuthorManager;
import com.jallalor.mds.sdk.data.vehicle.VehicleAuthorData;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.util2.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VciVehicleAuthorBean;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResetLoginPresenter extends BasePresenter3 {
    
    /**
     * Receives the credentials, login JSON, VCI count and VCI list JSON that loginSuccess writes.
     */
    private PreferenceStore mSharedFileUtils;
    
    public ResetLoginPresenter(Context context, PreferenceStore sharedFileUtils) {
        this.mContext = context;
        this.mSharedFileUtils = sharedFileUtils;
    }
    
    /**
     * 登录成功后处理相关信息
     */
    private void loginSuccess(LoginBean bean) {
        // The credentials, the whole bean as JSON and the VCI count are written first, before the
        // authorisation rows and the Bluetooth setup.
        mSharedFileUtils.setGuid(bean.getGuid());
        mSharedFileUtils.setCiphercode(bean.getCiphercode());
        mSharedFileUtils.setLoginUser(GsonUtils.toJsonStr(bean));
        mSharedFileUtils.setLoginUserName(bean.getUsername());
        mSharedFileUtils.setLoginPassWord(bean.getPassword());
        mSharedFileUtils.setPasswordStatus(true);
        mSharedFileUtils.setVciCount(bean.getVcicount());
        // Logout closes the authorisation database, so each login opens it again.
        VehicleAuthorManager.getInstance().open(StoragePaths.downloadDir);
        // Authorisation rows are replaced only when both the VCI list is non-empty and the VCI
        // count is non-zero; a list of two devices with a count of 0 takes the else branch.
        if (bean.getVcilist().size() != 0 && bean.getVcicount() != 0) {
            //设置vci信息
            mSharedFileUtils.setUserVci(GsonUtils.toJsonStr(bean.getVcilist()));
            // Clearing the table first means it holds exactly this login's pairs: a device with
            // three entries in content gives three rows sharing its serial, and two such devices
            // give six rows.
            VehicleAuthorManager.getInstance().deleteAll();
            List<VehicleAuthorData> list = new ArrayList<>();
            List<VciVehicleAuthorBean> datas = bean.getData();
            for (VciVehicleAuthorBean authorBean : datas) {
                String vcisn = authorBean.getVcisn();
                List<String> content = authorBean.getContent();
                for (String vid : content) {
                    VehicleAuthorData authorData = new VehicleAuthorData();
                    authorData.setVciSn(vcisn);
                    authorData.setVehicleAuthorNumber(vid);
                    list.add(authorData);
                }
            }
            VehicleAuthorManager.getInstance().saveAll(list);
        } else {
            // With no VCIs the stored VCI JSON becomes empty, and deleteAll is not called, so rows
            // from an earlier login stay in the table.
            mSharedFileUtils.setUserVci("");
        }
        // Runs in both branches, so the connector is configured from whatever device list the
        // server returned.
        setConnectDefaultDevice(bean.getVcilist());
    }
    
    /**
     * Copies every device into a BandVci list. When VciDeviceHelper picks a default, the shared
     * connector gets that device's formatted address, pairing code and serial, plus the full list.
     */
    private void setConnectDefaultDevice(List<VciDevice> vciListBean) {
        List<BandVci> bandVcis = new ArrayList<>();
        for (VciDevice bean : vciListBean) {
            BandVci vci = new BandVci();
            vci.setBluetoothadd(bean.getBluetoothadd());
            vci.setIsdefault(bean.getIsdefault());
            vci.setVcisn(bean.getVcisn());
            vci.setPairingpwd(bean.getPairingpwd());
            bandVcis.add(vci);
        }
        VciDevice bean = VciDeviceHelper.getDefaultDevice(vciListBean);
        if (bean != null) {
            //设置默认vci
            BluetoothConnector connector = BluetoothConnector.getInstance();
            connector.setDeviceAddress(BluetoothUtils.formatAddress(bean.getBluetoothadd()));
            connector.setPinCode(bean.getPairingpwd());
            connector.setSerialNumber(bean.getVcisn());
            connector.setBandVcis(bandVcis);
            
            // An existing connection is left alone; otherwise the connector is marked disconnected
            // before a reconnect is scheduled.
            if (!connector.isConnected()) {
                connector.setDisconnected(true);
                connector.scheduleReconnect();
            }
        }
    }
    
    public void login(String customerNo, String hardwareCode, String userName, String userPwd, final IResetLoginCallback callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerNo);
        params.put("username", userName);
        params.put("password", userPwd);
        params.put("serviceno", AppConfig.passwordLoginServiceNo);
        // The hardware code is sent only when it is non-empty.
        if (!TextUtils.isEmpty(hardwareCode)) {
            params.put("hardwarecode", hardwareCode);
        }
        mOkHttpRequest.post(AppConfig.imsClientNewUrl, params, new SimpleOkHttpCallback<LoginBean>() {
            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                callback.loginFailure();
            }
            
            @Override
            public void onTokenError(Response response, int responseCode) {
                super.onTokenError(response, responseCode);
                callback.loginFailure();
            }
            
            @Override
            public void onSuccess(Response response, LoginBean loginBean) {
                String resultCode = loginBean.getResultcode();
                // "0000" is the only success code. Login data is stored before
                // callback.loginSuccess() runs, so the caller already sees it.
                if (resultCode.equals("0000")) {
                    //处理相关信息
                    loginSuccess(loginBean);
                    callback.loginSuccess();
                } else {
                    HttpRespondCode.handleRespond(mContext, resultCode);
                    callback.loginFailure();
                }
            }
        });
    }
}
