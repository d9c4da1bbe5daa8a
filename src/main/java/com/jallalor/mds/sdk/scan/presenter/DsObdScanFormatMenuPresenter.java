/*
 * Opens an OBD menu source and returns the first child menu of the item at a chosen position
 * through IDsObdScanFormatMenuCallback. format first tries DtcDatabase, opened encrypted unless
 * the path is a debug file. When that open fails, DynamicMenuLoader loads the same source and
 * reports back through onLoadMenuXmlDataResult, which this class implements as the MenuView.
 * Position and callback are stored per format call, so a second call before the first result
 * arrives replaces both.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.database.DtcDatabase;
import com.jallalor.mds.sdk.presenter.DynamicMenuLoader;
import com.jallalor.mds.sdk.util.DebugModeChecker;
import com.jallalor.mds.sdk.view.MenuView;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * JBT-DS OBD 故障扫码格式化菜单Presenter
 */

public class DsObdScanFormatMenuPresenter implements MenuView {

    /**
     * 回调接口
     */
    private IDsObdScanFormatMenuCallback mCallback;
    /**
     * Activity
     */
    private Activity mActivity;
    /**
     * 点击的item位置
     */
    private int mPosition;
    /**
     * SharedPreferences工具类
     */
    private PreferenceStore mSharedFileUtils;
    /**
     * 第一次加载菜单数据
     */
    private List<VehicleMenu> mVehicleMenuList;

    public DsObdScanFormatMenuPresenter(Activity activity, PreferenceStore sharedFileUtils) {
        this.mActivity = activity;
        this.mSharedFileUtils = sharedFileUtils;
    }

    public void format(int position, String arg, IDsObdScanFormatMenuCallback callback) {
        //保存数据
        this.mPosition = position;
        this.mCallback = callback;
        //非调试文件时按加密方式打开
        boolean isEncrypted = !DebugModeChecker.getInstance().checkDebugFile(arg);
        DtcDatabase sqlDatabase = DtcDatabase.getInstance();
        boolean isOK = sqlDatabase.open(arg, isEncrypted);
        // On this path only menus whose flag is "0", "2" or empty are kept, and the result is
        // reported through onLoadMenuXmlDataResult.
        if (isOK) {
            List<VehicleMenu> vehicleMenuList = sqlDatabase.getVehicleMenus(DtcDatabase.dbVersion);
            List<VehicleMenu> vehicleMenuListTmp = new ArrayList<>();
            for (VehicleMenu menu : vehicleMenuList) {
                if (menu.getFlag().equals("0")
                        || menu.getFlag().equals("2")
                        || TextUtils.isEmpty(menu.getFlag())) {
                    vehicleMenuListTmp.add(menu);
                }
            }
            mVehicleMenuList = vehicleMenuListTmp;
            // Database rows carry no children: those of the chosen menu are the rows its forward
            // value names.
            if (mPosition < vehicleMenuListTmp.size()) {
                VehicleMenu menu = vehicleMenuListTmp.get(mPosition);
                menu.setChilds(sqlDatabase.getVehicleMenus(menu.getForward()));
            }
            onLoadMenuXmlDataResult(vehicleMenuListTmp);
        } else {
            // The path is passed as both loader arguments; results arrive asynchronously in
            // onLoadMenuXmlDataResult.
            new DynamicMenuLoader(this.mActivity, this).startLoading(arg, arg, isEncrypted, false);
        }
    }

    @Override
    public void showMenuLoading() {

    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> vehicleMenus) {
        // A null or empty list dismisses the loading dialog and reports a message suggesting a
        // missing key file.
        if (vehicleMenus == null || vehicleMenus.size() == 0) {
            LoadingDialog.dismiss();
            if (mCallback != null) {
                mCallback.formatMenuFailure("解析菜单错误，可能缺少密钥文件，可尝试删除诊断软件重新到升级管理界面下载。");
            }
        } else {
            LoadingDialog.dismiss();
            // Needs mPosition to lie inside the list and that item to have at least one child; the
            // first child is the one returned.
            mVehicleMenuList = vehicleMenus.get(mPosition).getChilds();
            VehicleMenu vehicleMenu = mVehicleMenuList.get(0);
            //回调
            if (mCallback != null) {
                mCallback.formatMenuSuccess(vehicleMenu);
            }
        }
    }

    @Override
    public PreferenceStore getSharedFileUtils() {
        return mSharedFileUtils;
    }

    /**
     * Login requests from the loader are ignored here.
     */
    @Override
    public void loginAgain() {

    }
}
