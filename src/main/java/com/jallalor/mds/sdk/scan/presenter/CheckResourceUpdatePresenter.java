/*
 * Checks which vehicle resources need updating and reports the list through
 * ICheckResourceUpdateCallback. checkResourceUpdate signals the start and stores the device
 * ANDROID_ID in AppConfig.userToken. With no stored credentials it fetches the network vehicle
 * list directly; otherwise it logs in through ResetLoginPresenter first. VehiclePresenter answers
 * in getNetVehicleDataResult. A non-empty success list goes to matchNeedUpdate; an empty one falls
 * back to local vehicle groups loaded by VehicleGroupLoader, which answer in
 * loadLocalVehicleGroupResult and reach matchNeedUpdate too. The class acts as the view for both
 * loaders, so their progress and login hooks land here.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.presenter.VehicleGroupLoader;
import com.jallalor.mds.sdk.presenter.VehiclePresenter;
import com.jallalor.mds.sdk.view.DownloadMenuView2;
import com.jallalor.mds.sdk.view.ProgressView;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 检查资源更新业务逻辑
 */

public class CheckResourceUpdatePresenter implements ProgressView, DownloadMenuView2 {
    /**
     * 回调接口
     */
    private ICheckResourceUpdateCallback mCallback;
    /**
     * Activity
     */
    private final Activity mActivity;
    /**
     * 应用id
     */
    private final String mAppId;
    /**
     * SharedPreferences工具类
     */
    private final PreferenceStore mSharedFileUtils;
    /**
     * 重新登录处理
     */
    private ResetLoginPresenter mResetLoginPresenter;

    /**
     * 获取网络车型数据
     */
    private VehiclePresenter mGetNetVehicleDataPresenter;

    /**
     * The VehiclePresenter gets this object as its view, so network results come back to
     * getNetVehicleDataResult.
     */
    public CheckResourceUpdatePresenter(Activity activity, PreferenceStore sharedFileUtils, String appId, ICheckResourceUpdateCallback callback) {
        this.mCallback = callback;
        this.mActivity = activity;
        this.mAppId = appId;
        this.mSharedFileUtils = sharedFileUtils;
        //获取网络车型数据Presenter
        mGetNetVehicleDataPresenter = new VehiclePresenter(this);
    }

    /**
     * 回调检查结果
     */
    private void callbackFinish(List<VehicleData> list) {
        if (mCallback != null) {
            mCallback.checkResourceUpdateResult(list);
        }
    }

    /**
     * 回调登录
     */
    private void callbackLogin() {
        if (mCallback != null) {
            mCallback.loginAgain();
        }
    }

    /**
     * 回调开始检查
     */
    private void callbackStart() {
        if (mCallback != null) {
            mCallback.startCheckResourceUpdate();
        }
    }

    /**
     * 加载本地的车型数据
     */
    private void loadLocalVehicleGroupData() {
        VehicleGroupLoader vehicleGroupLoader = new VehicleGroupLoader(this);
        vehicleGroupLoader.start2();
    }

    /**
     * Keeps only entries whose en value is "Function" or "OBDII". An entry is added when the
     * version check passes and then the brand check passes. Null entries are skipped. It ends with
     * callbackFinish in every case, so a null or empty input reports an empty list.
     */
    private void matchNeedUpdate(List<VehicleData> vehicleDatas) {
        List<VehicleData> needUpdateList = new ArrayList<>();
        if (vehicleDatas != null && vehicleDatas.size() > 0) {
            boolean need = false;
            for (VehicleData theChildData : vehicleDatas) {
                if (theChildData == null) continue;
                if (theChildData.getEn().equals("Function") || theChildData.getEn().equals("OBDII")) {
                    String vehiclenum = theChildData.getVehiclenum();
                    String maxVersion = theChildData.getMaxver();
                    String vehicleBrand = theChildData.getVehicleBrand();
                    String clientPath = theChildData.getClientPath();
                    String dmsadmPath = null;
                    if (clientPath != null) {
                        // Only the last path segment is kept: on a "/" separator, "a/b/c" yields
                        // "c". A null clientPath passes null to the brand check.
                        String[] paths = clientPath.split(File.separator);
                        dmsadmPath = paths[paths.length - 1];
                    }
                    //检查车型版本是否需要更新
                    need = VciDBManager.checkVehicleUpdate(vehiclenum, maxVersion);
                    //检查车型品牌是否需要更新
                    if (need)
                        need = VciDBManager.checkVehicleBrandUpdate(vehicleBrand, dmsadmPath, maxVersion);
                    if (need) needUpdateList.add(theChildData);
                }
            }
            // The version database is closed once after all entries, and only when the input was
            // non-empty.
            VciDBManager.closeVehicleVersionDb();
        }
        callbackFinish(needUpdateList);
    }

    /**
     * 开始检查
     */
    public void checkResourceUpdate() {
        //开始检查
        callbackStart();
        //读取android_id
        if (mActivity != null && mActivity.getContentResolver() != null)
            AppConfig.userToken = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A new login presenter is built on each call.
        mResetLoginPresenter = new ResetLoginPresenter(mActivity, mSharedFileUtils);
        //判空
        if (mSharedFileUtils == null) {
            // Without preferences nothing is fetched and an empty list is reported at once.
            callbackFinish(new ArrayList<>());
            return;
        } else if (TextUtils.isEmpty(mSharedFileUtils.getLoginUserName()) || TextUtils.isEmpty(mSharedFileUtils.getLoginPassWord())) {
            // A missing user name or password skips login and fetches with the stored data MD5 and
            // guid.
            mGetNetVehicleDataPresenter.fetchVehicleDataWithGuid(mSharedFileUtils.getVehicleDataMd5(), AppConfig.imsClientNewUrl, mAppId, mSharedFileUtils.getGuid());
            return;
        }
        //登录后获取网络车型数据
        mResetLoginPresenter.login(mAppId, AppConfig.userToken, mSharedFileUtils.getLoginUserName(), mSharedFileUtils.getLoginPassWord(), new IResetLoginCallback() {
            @Override
            public void loginFailure() {
                // A failed login asks the caller to log in again; no vehicle data is fetched.
                mCallback.loginAgain();
            }

            @Override
            public void loginSuccess() {
                mGetNetVehicleDataPresenter.fetchVehicleDataWithGuid(mSharedFileUtils.getVehicleDataMd5(), AppConfig.imsClientNewUrl, mAppId, mSharedFileUtils.getGuid());
            }
        });
    }

    /**
     * No progress UI is shown, so both progress hooks are empty and getHttpRequestProgress returns
     * null.
     */
    @Override
    public void showLoadProgress() {

    }

    @Override
    public void LoadProgressDismiss() {

    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    @Override
    public void getNetVehicleDataResult(int code, List<VehicleData> vehicleDatas) {
        // Codes 0 and 1 count as success. Any other code passes the list, possibly null, straight
        // to the callback without version checks.
        if (code == 0 || code == 1) {
            // 从网络获取车型信息成功
            // 获取车型菜单列表
            if (vehicleDatas != null && vehicleDatas.size() > 0) {
                matchNeedUpdate(vehicleDatas);
            } else {
                loadLocalVehicleGroupData();
            }
        } else {
            // 回调检查结果
            callbackFinish(vehicleDatas);
        }
    }

    @Override
    public void loadLocalVehicleGroupResult(boolean success, List<VehicleGroup> vehicleGroups) {
        // Takes the vehicle list of the group captioned "汽车诊断"; if several match, the last wins,
        // and if none match an empty list goes on.
        List<VehicleData> localVehicleDatas = new ArrayList<>();
        for (int index = 0; index < vehicleGroups.size(); index++) {
            if (vehicleGroups.get(index).getCaption().equals("汽车诊断")) {
                localVehicleDatas = vehicleGroups.get(index).getVehicleDatas();
            }
        }
        matchNeedUpdate(localVehicleDatas);
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return mSharedFileUtils;
    }

    /**
     * A login request from a loader is forwarded to the caller's loginAgain.
     */
    @Override
    public void loginAgain() {
        callbackLogin();
    }
}
