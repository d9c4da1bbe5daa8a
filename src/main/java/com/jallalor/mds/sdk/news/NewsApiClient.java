/*
 * Sends the app's HTTP requests for update checks, the bidding lobby list, bidding details and
 * city lookups, and also handles location permission, file saving and launching the companion app.
 * Requests are GET calls with a parameter map through the mOkHttpRequest inherited from
 * BasePresenter3. Most methods first check connectivity and report onNoNetwork to the NewsCallback
 * given at construction. Responses are sorted by result code into NewsCallback methods: the update
 * check and bidding details report through showError, the lobby list through showNewsError.
 * getCityList and getCurrentCity instead hand the response to a callback the caller supplies.
 */
package com.jallalor.mds.sdk.news;

import android.app.AppOpsManager;
import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.httpbean.CheckApkUpdateBean;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.permission.PermissionUtils;
import com.jallalor.mds.sdk.qd.bean.QdNewsListBean;
import com.jallalor.mds.sdk.qd.bean.ReportListBean;
import com.jallalor.mds.sdk.qd.app.AppLauncher;
import com.jallalor.mds.sdk.qd.util.QdAppUtils;
import com.jallalor.mds.sdk.qd.utils.QdConstants;
import com.jallalor.mds.sdk.qd.utils.SaveFileUtils;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NewsApiClient  extends BasePresenter3 {
    /**
     * Receives results and errors from the request methods; getCityList and getCurrentCity use it
     * only for the no-network case.
     */
    private NewsCallback callback;
    private Context context;

    public NewsApiClient(Context context, NewsCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    public void requestLocationPermission() {
        // When location services are off, the user is sent to turn them on and the permission
        // check is skipped; otherwise settings open if either checkOp result is MODE_IGNORED.
        if (!PermissionUtils.isLocationServiceEnabled(context)) {
            PermissionUtils.openLocationService(context);
        } else {
            int resultLocation = PermissionUtils.checkOp(context, 2, AppOpsManager.OPSTR_FINE_LOCATION);
            int resultLocation2 = PermissionUtils.checkOp(context, 1, AppOpsManager.OPSTR_FINE_LOCATION);
            if (AppOpsManager.MODE_IGNORED == resultLocation || AppOpsManager.MODE_IGNORED == resultLocation2) { //没有权限
                PermissionUtils.openPermissionSettings(context);
            }
        }
    }

    public void checkAppUpdate() {
        // Passes the configured endpoint, customer number and service number with flag "0".
        checkVersion(AppConfig.imsClientUrl, QdConstants.CUSTOMER_NO, AppConfig.apkUpdateServiceNo, "0");
    }

    public void checkVersion(String url, final String customerno, final int serviceno, final String flag) {
        // Returns at once with onNoNetwork when there is no connection, so no request is sent.
        if (NetWorkUtils.isNetworkAvailable(context) == NetWorkUtils.NETWORK_NONE) {
            //连接网络
            callback.onNoNetwork();
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("customerno", customerno);
        params.put("serviceno", serviceno);
        params.put("flag", flag);
        mOkHttpRequest.get(url, params, new BaseOkHttpCallback<CheckApkUpdateBean>() {
            @Override
            public void onSuccess(Response response, final CheckApkUpdateBean checkApkUpdateBean) {
                // Only resultcode "0000" is passed on as update info; any other code sends the
                // server's own message to showError.
                if (checkApkUpdateBean.getResultcode().equals("0000")) {
                    callback.onUpdateAvailable(checkApkUpdateBean);
                } else {
                    callback.showError(checkApkUpdateBean.getMessage());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                // Errors, failed requests and token errors all reduce to the same
                // RESPONSE_SERVER_FAILED text.
                callback.showError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                callback.showError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public void onRequestComplete(Response response) {
            }

            @Override
            public void onTokenError(Response response, int code) {
                callback.showError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public boolean onRequestBefore(Request request) {
                // No connectivity check here, since checkVersion already checked before sending.
                return true;
            }
        });
    }

    public void getCityList(SimpleOkHttpCallback<String> callback) {
        // The caller's callback gets the response; this object's callback is used only when
        // offline.
        if (NetWorkUtils.isNetworkAvailable(context) == NetWorkUtils.NETWORK_NONE) {
            this.callback.onNoNetwork();
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        // Every grab API call shares AppConfig.grabApiUrl and differs by the method parameter.
        params.put("method", "ims.bid.home.cityList");
        params.put("lastTime", "");
        mOkHttpRequest.get(AppConfig.grabApiUrl, params, callback);
    }

    public void getLobbyList(String guid, String page, String clickCity) {
        if (NetWorkUtils.isNetworkAvailable(context) == NetWorkUtils.NETWORK_NONE) {
            //连接网络
            callback.onNoNetwork();
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.bid.bidding.grab.lobby.list");
        params.put("guid", guid);
        params.put("type", "1");
        params.put("lastQueryTime", "");
        params.put("state", "");
        params.put("serviceModules", "");
        params.put("vehicleBrands", "");
        params.put("serviceModes", "");
        params.put("city", clickCity);
        params.put("latitude", "");
        params.put("longitude", "");
        params.put("page", page);
        // Pages are requested 10 items at a time, with page passed through as the caller gave it.
        params.put("pageSize", "10");
        params.put("orderBys", "");
        mOkHttpRequest.get(AppConfig.grabApiUrl, params, new BaseOkHttpCallback<QdNewsListBean>() {
            @Override
            public void onSuccess(Response response, QdNewsListBean bean) {
                String result = bean.getResult();
                // "10000" delivers the list, "24001" and "24002" show the not_news and login_out
                // strings, and any other code shows the server's message.
                if (result.equals("10000")) {
                    callback.onNewsListLoaded(bean);
                } else if (result.equals("24001")) {
                    callback.showNewsError(context.getString(R.string.not_news));
                } else if (result.equals("24002")) {
                    callback.showNewsError(context.getString(R.string.login_out));
                } else {
                    callback.showNewsError(bean.getMessage());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                callback.showNewsError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                callback.showNewsError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public void onRequestComplete(Response response) {
            }

            @Override
            public boolean onRequestBefore(Request request) {
                // Connectivity is checked again just before sending, since it may drop after the
                // first check; when offline it reports onNoNetwork and returns false.
                if (NetWorkUtils.isNetworkAvailable(context) == NetWorkUtils.NETWORK_NONE) {
                    callback.onNoNetwork();
                    return false;
                }
                return true;
            }

            @Override
            public void onTokenError(Response response, int code) {
                callback.showNewsError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }
        });
    }

    public void getBiddingDetails(String guid, String orderNumber) {
        // No up-front connectivity check here; the only one is in onRequestBefore, which reports
        // no_network through showError rather than onNoNetwork.
        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.bid.bidding.details.bidding.base");
        params.put("guid", guid);
        params.put("orderNumber", orderNumber);
        mOkHttpRequest.get(AppConfig.grabApiUrl, params, new BaseOkHttpCallback<ReportListBean>() {
            @Override
            public void onSuccess(Response response, ReportListBean bean) {
                if (bean.getResult().equals("10000")) {
                    // On "10000" the diagnostic id is read from the nested repair order info and
                    // passed to onDiagnosticIdReceived.
                    callback.onDiagnosticIdReceived(bean.getData().getRepairBidingDetailsBase().getRepairOrderInfo().getDiagnosticId());
                } else {
                    callback.showError(bean.getMessage());
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                callback.showError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                callback.showError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }

            @Override
            public void onRequestComplete(Response response) {
            }

            @Override
            public boolean onRequestBefore(Request request) {
                if (NetWorkUtils.isNetworkAvailable(context) == NetWorkUtils.NETWORK_NONE) {
                    callback.showError(context.getString(R.string.no_network));
                    return false;
                }
                return true;
            }

            @Override
            public void onTokenError(Response response, int code) {
                callback.showError(context.getString(R.string.RESPONSE_SERVER_FAILED));
            }
        });
    }

    public boolean saveFile(String qrUrl) {
        // Returns false without saving when any of SaveFileUtils.PERMISSIONS is missing; true
        // means saveFile was called, not that it succeeded.
        if (SaveFileUtils.hasPermissions(context, SaveFileUtils.PERMISSIONS)) {
            SaveFileUtils.saveFile(context, qrUrl);
            return true;
        } else {
            return false;
        }
    }

    public void getCurrentCity(String guid, String city, String cityCode,SimpleOkHttpCallback<String> callback) {
        // Same flow as getCityList: offline goes to this.callback.onNoNetwork, otherwise the
        // caller's callback gets the response.
        if (NetWorkUtils.isNetworkAvailable(context) == NetWorkUtils.NETWORK_NONE) {
            this.callback.onNoNetwork();
            return;
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("method", "ims.bid.business.currentCity");
        params.put("guid", guid);
        params.put("city",city);
        params.put("cityCode",cityCode);
        mOkHttpRequest.get(AppConfig.grabApiUrl, params, callback);
    }

    /** Makes the location source ready; the caller registers its listener next. */
    public void initLocation() {
        LocationHelper.getInstance(context);
    }

    /** Opens the companion app with the JSON parameters; false when it is not installed. */
    public boolean openQdApp(String data) {
        if (!QdAppUtils.isAppInstalled(context, QdAppUtils.QD_PACKAGE_NAME)) {
            return false;
        }
        // data is passed unchanged to AppLauncher.launch.
        AppLauncher.launch(context, QdAppUtils.QD_PACKAGE_NAME, data);
        return true;
    }
}
