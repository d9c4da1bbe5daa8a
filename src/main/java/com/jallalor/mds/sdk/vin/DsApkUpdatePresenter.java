/*
 * Asks the platform whether a newer APK exists, passes the answer to a callback as one of three
 * state codes, and can launch the system installer for a downloaded file. queryUpdate first looks
 * for an already merged APK on disk. If that file is newer and for the same package, it reports
 * the install state without going online. Otherwise checkUpdateOnline sends the query, and
 * handleQuerySuccess or handleQueryError turns the response into a callback. The callback is a
 * static field, so every instance shares it and the one set most recently receives all results.
 */
package com.jallalor.mds.sdk.vin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util.FileUriUtils;
import com.jallalor.mds.sdk.util.FileUtils2;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.vin.bean.ApkUpdateInfo;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;
import com.jallalor.mds.sdk.vin.bean.RspDsMaintainApkQuery;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

public class DsApkUpdatePresenter {
    public static final int APP_VERSION_IS_NEW = 0;
    public static final int HAS_NEW_VERSION_APK_DOWNLOAD = 1;
    public static final int HAS_NEW_VERSION_APK_INSTALL = 2;
    /**
     * Static, so each constructor or setter call replaces it for all instances, including queries
     * already in flight.
     */
    private static IDsApkUpdateQueryCallback mCallback;
    private LifecycleOwner mLifecycleOwner;

    public DsApkUpdatePresenter(LifecycleOwner lifecycleOwner, IDsApkUpdateQueryCallback callback) {
        this.mLifecycleOwner = lifecycleOwner;
        mCallback = callback;
    }

    public void queryUpdate(Context context, PreferenceStore mSharedFileUtils, IDsApkUpdateQueryCallback callback) {
        mCallback = callback;
        if (StoragePaths.scanApkFile != null) {
            File scanApkFile = new File(StoragePaths.scanApkFile);
            if (scanApkFile.exists()) {
                PackageInfo _localtPackageInfo = getApkFileInfo(context, scanApkFile.getPath());
                PackageInfo _packageInfo = getAppInfo(context);
                // The stored APK is kept only when both infos load, the package names match and
                // the file's versionCode is higher. For example, installed 10 with file 11 reports
                // install, while file 10 or an unreadable file is deleted.
                if (_localtPackageInfo == null || _packageInfo == null || _packageInfo.versionCode >= _localtPackageInfo.versionCode || !TextUtils.equals(_localtPackageInfo.packageName, _packageInfo.packageName)) {
                    FileUtils2.deleteFile(scanApkFile);
                } else {
                    callBackUpdateInfo(HAS_NEW_VERSION_APK_INSTALL, null);
                    return;
                }
            }
        }
        // The online check runs only when a store is given, and always with an empty verify value.
        if (mSharedFileUtils != null) {
            checkUpdateOnline(context, "");
        }
    }

    private void callBackUpdateInfo(int processState, ApkUpdateInfo apkUpdateInfo) {
        if (mCallback != null) {
            mCallback.apkUpdateInfo(processState, apkUpdateInfo);
        }
    }

    /**
     * Sends the method, the verify value and the running app's versionCode as query parameters;
     * RxLife.asOnMain ties the subscription to mLifecycleOwner and delivers results on the main
     * thread.
     */
    public void checkUpdateOnline(Context context, String serverVerifyValue) {
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.maintain.apk.query");
        request.add("verifyValue", serverVerifyValue);
        request.add("version", getAppInfo(context).versionCode);
        request.asObject(RspDsMaintainApkQuery.class).as(com.rxjava.rxlife.RxLife.asOnMain(mLifecycleOwner)).subscribe(
                (RspDsMaintainApkQuery rsp) -> handleQuerySuccess(rsp),
                (Throwable throwable) -> handleQueryError(throwable));
    }

    private void handleQuerySuccess(RspDsMaintainApkQuery rsp) {
        if (rsp == null) {
            callbackFailure(new Throwable("服务器返回信息为空"));
        } else if (TextUtils.equals(rsp.getResult(), "53009")) {
            callBackUpdateInfo(APP_VERSION_IS_NEW, rsp.getData());
        } else if (rsp.isSuccess()) {
            if (rsp.getData().isNeedUpdate()) {
                callBackUpdateInfo(HAS_NEW_VERSION_APK_DOWNLOAD, rsp.getData());
            } else {
                callBackUpdateInfo(APP_VERSION_IS_NEW, rsp.getData());
            }
        } else {
            callbackFailure(new Throwable(rsp.getResultCodeMessage()));
        }
    }

    private void handleQueryError(Throwable throwable) {
        // The throwable is not passed on, and the callback gets a fixed message.
        callbackFailure(new Throwable("请求服务器错误"));
    }

    private void callbackFailure(Throwable throwable) {
        if (mCallback != null) {
            mCallback.checkApkUpdateFailure(throwable);
        }
    }

    public static IDsApkUpdateQueryCallback getCallback() {
        return mCallback;
    }

    public void setCallback(IDsApkUpdateQueryCallback callback) {
        mCallback = callback;
    }

    public void installAPK(Context context, PreferenceStore mSharedFileUtils, String filePath) {
        try {
            if (context != null && filePath != null) {
                File _file = new File(filePath);
                if (_file.exists()) {
                    // Records the version that is running before the installer starts.
                    if (getAppInfo(context) != null && mSharedFileUtils != null) {
                        mSharedFileUtils.setDsCurrentApkVersion(getAppInfo(context).versionCode);
                    }
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    // Needed when the context is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUriUtils.getUriForFile(context, _file)
                            : Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                    context.startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the response and any error are ignored.
     */
    public void confirmApkUpdate(String serverVerifyValue) {
        RxHttp request = RxHttp.get(AppConfig.dsPlatformUrl);
        request.add("method", "ds.maintain.apk.confirm");
        request.add("verifyValue", serverVerifyValue);
        request.asObject(BaseRsp.class).as(com.rxjava.rxlife.RxLife.asOnMain(mLifecycleOwner)).subscribe(
                (BaseRsp rsp) -> {
                },
                (Throwable throwable) -> {
                });
    }

    public PackageInfo getApkFileInfo(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        try {
            PackageManager _pm = context.getPackageManager();
            // Callers here read only packageName and versionCode.
            return _pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null context or when the lookup throws.
     */
    public PackageInfo getAppInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
