/*
 * Asks a server whether a newer build of the app exists and stores what it learns. checkApkUpdate
 * sends a GET with customer number, service number and flag through the inherited mOkHttpRequest,
 * showing the view's progress indicator. A parsed reply goes to handleUpdateBean, which compares
 * the server version with the installed version read once at construction. It then writes either
 * the new version's path, description and size or a reset of the stored version into the view's
 * preference store, and reports to the view; a token error asks the view to log in again.
 */
package com.jallalor.mds.sdk.update.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.util3.AppUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.util3.VersionUtil;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.okhttp.request.DialogOkhttpCallback;
import com.jallalor.mds.sdk.update.view.ApkUpdateView;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public class ApkUpdatePresenter extends BasePresenter3 {
    private ApkUpdateView view;

    private String localVersion = "";

    private PreferenceStore sharedFileUtils;

    public ApkUpdatePresenter(ApkUpdateView view) {
        this.view = view;
        this.sharedFileUtils = view.getSharedFileUtils();
        // Read once here, so every later check compares against the version that was running when
        // the presenter was built.
        this.localVersion = AppUtils.getAppVersion(view.getActivity());
    }

    public void checkApkUpdate(String url, String customerNo, int serviceno, String flag) {

        //Checking for updates
        Map<String, Object> params = new HashMap(2);
        params.put("customerno", customerNo);
        params.put("serviceno", serviceno);
        params.put("flag", flag);
        mOkHttpRequest.get(url, params, new DialogOkhttpCallback<CheckApkUpdateBean>(view.getActivity(),view.getHttpRequestProgress()) {
            @Override
            public void onSuccess(Response request, CheckApkUpdateBean result) {
                handleUpdateBean(result);
            }

            @Override
            public void onTokenError(Response request, int id) {
                super.onTokenError(request, id);
                view.loginAgain();
            }
        });
    }

    private void handleUpdateBean(CheckApkUpdateBean result) {
        boolean updateAvailable = false;
        // Only result code "0000" leads to the version comparison; any other code reports no
        // update but still passes the bean on.
        if (result.getResultcode().equals("0000")) {
            String newVersion = result.getVersion();
            //新版本比当前版本要新 需要更新
            if (VersionUtil.isOlderThan(localVersion, newVersion)) {
                updateAvailable = true;
                sharedFileUtils.setNewVersion(newVersion);
                sharedFileUtils.setUpdatePathUrl(result.getPath());
                sharedFileUtils.setUpdateDetail(result.getDescription());
                sharedFileUtils.setApkFileSize(result.getSize());
            } else {
                // An up-to-date reply overwrites any newer version stored earlier with the local
                // one and sets the downloaded version to "0".
                sharedFileUtils.setNewVersion(localVersion);
                sharedFileUtils.setDownloadedVersion("0");
            }
            view.checkApkUpdateResult(updateAvailable, result);
        } else {
            view.checkApkUpdateResult(false, result);
        }
    }

}
