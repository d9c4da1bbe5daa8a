/*
 * Queries the VIN service for available diagnostic path resources and keeps those that pass the
 * brand filter and are not already downloaded at the same version. It then downloads them as route
 * packages. fetchPaths sends the query through queryResources on a background pool, and its
 * success callback passes the response to handleQueryResult, which stores the filtered list in
 * pathInfos. downloadAll reads that stored list, so it only has work to do after a fetchPaths call
 * has succeeded with at least one new path. Downloaded-route state comes from VciDBManager, and
 * each download goes to the shared OkHttpDownloadManager.
 */
package com.jallalor.mds.sdk.detector;

import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.vin.VciDBManager;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.bean.RspDsVinResourceQuery;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.jallalor.mds.sdk.vin.network.VciPathDownLoadTask;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VinPathManager {
    private IVinService vinService;
    /**
     * Filtered paths from the last query result; set to null when a query fails or leaves nothing,
     * and read by downloadAll.
     */
    private List<DiagnosePathInfo> pathInfos;
    private OkHttpDownloadManager downloadManager;
    private ExecutorService executor;

    public VinPathManager(IVinService vinService) {
        this.vinService = vinService;
        downloadManager = OkHttpDownloadManager.getInstance();
        // One worker per available processor; queryResources is the only method that submits work
        // to this pool.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Returns null rather than an empty list when either list is null or brands is empty;
     * otherwise keeps, in input order, the paths whose brand equals one of the brands by
     * List.contains.
     */
    private static List<DiagnosePathInfo> filterByBrands(List<String> brands, List<DiagnosePathInfo> allPaths) {
        List<DiagnosePathInfo> brandPaths = null;
        if (allPaths != null && brands != null && brands.size() > 0) {
            brandPaths = new ArrayList<>();
            for (DiagnosePathInfo path : allPaths) {
                if (brands.contains(path.getBrand())) brandPaths.add(path);
            }
        }
        return brandPaths;
    }

    /**
     * A path counts as new unless some downloaded route has the name country+brand and the same
     * version: for country "CN" and brand "B", a downloaded route "CNB" at version "2" makes a
     * path at version "2" not new, while version "3" is new. A null path or null route list yields
     * true.
     */
    private static boolean isNewRoute(DiagnosePathInfo pathInfo, List<RouteVersionInfo> routeInfos) {
        boolean isNewRoute = true;
        if (routeInfos != null && pathInfo != null) {
            String pathName = pathInfo.getCountry() + "" + pathInfo.getBrand();
            for (RouteVersionInfo routeInfo : routeInfos) {
                if (routeInfo.getName().equals(pathName)) {
                    if (routeInfo.getVersion().equals(pathInfo.getVersion())) {
                        isNewRoute = false;
                    }
                }
            }
        }
        return isNewRoute;
    }

    /**
     * Returns true only when the response reports success and filtering leaves at least one path;
     * every other outcome clears pathInfos, so a later downloadAll does nothing.
     */
    private boolean handleQueryResult(RspDsVinResourceQuery result) {
        if (result != null && result.isSuccess()) {
            List<DiagnosePathInfo> pathInfoList = filterValidPaths(result.getData());
            if (pathInfoList != null && pathInfoList.size() != 0) {
                this.pathInfos = pathInfoList;
                return true;
            } else {
                this.pathInfos = null;
                return false;
            }
        } else {
            this.pathInfos = null;
            return false;
        }
    }

    /*根据品牌进行过滤，并去掉已下载的相同版本*/
    public static List<DiagnosePathInfo> filterValidPaths(List<DiagnosePathInfo> data) {
        // The allowed-brand list is built locally, and a path must match one of its entries in
        // filterByBrands before the version check runs.
        List<String> myAllowedBrands = new ArrayList<>();
        myAllowedBrands.add("");
        ArrayList<DiagnosePathInfo> validInfos = new ArrayList<>();
        if (data != null) {
            List<DiagnosePathInfo> secondInfos = filterByBrands(myAllowedBrands, data);
            // Downloaded routes are read once here and reused for every candidate path.
            List<RouteVersionInfo> downloadedRoutes = VciDBManager.getRouteInfos();
            if (secondInfos != null && secondInfos.size() > 0) {
                for (DiagnosePathInfo pathInfo : secondInfos) {
                    if (isNewRoute(pathInfo, downloadedRoutes)) {
                        validInfos.add(pathInfo);
                    }
                }
            } else if (myAllowedBrands.size() == 0) {
                for (DiagnosePathInfo pathInfo : data) {
                    if (isNewRoute(pathInfo, downloadedRoutes)) {
                        validInfos.add(pathInfo);
                    }
                }
            }
        }
        return validInfos;
    }

    public void queryResources(final BaseOkHttpCallback<RspDsVinResourceQuery> callback) {
        // The service call is made from a pool thread rather than the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                vinService.dsResourceQuery("", callback);
            }
        });
    }

    /**
     * Returns the version of the downloaded route whose name equals the fixed literal, or that
     * same literal when the route list is null or has no match.
     */
    public String getBaseVersion() {
        List<RouteVersionInfo> routeInfos = VciDBManager.getRouteInfos();
        if (routeInfos != null) {
            for (RouteVersionInfo routeInfo : routeInfos) {
                if ("".equals(routeInfo.getName())) {
                    return routeInfo.getVersion();
                }
            }
        }
        return "";
    }

    public void fetchPaths(TextCallback callback) {
        // Every outcome, including all three failure callbacks, ends in callback.onMessage; on
        // success handleQueryResult runs first, so pathInfos is already updated when the message
        // arrives.
        queryResources(new SimpleOkHttpCallback<RspDsVinResourceQuery>() {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                callback.onMessage("");
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                callback.onMessage("");
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
                callback.onMessage("");
            }

            @Override
            public void onSuccess(Response response, RspDsVinResourceQuery result) {
                super.onSuccess(response, result);
                boolean isNext = handleQueryResult(result);
                if (isNext) {
                    callback.onMessage("");
                } else {
                    callback.onMessage("");
                }
            }
        });
    }

    public void downloadRoute(RouteVersionInfo routeVersionInfo, ProgressListener progressListener) {
        VciPathDownLoadTask.Builder builder = new VciPathDownLoadTask.Builder();
        builder.setRouteInfo(routeVersionInfo).setProgressListener(progressListener);
        VciPathDownLoadTask loadTask = builder.build();
        // The task is registered with the shared download manager under its URL before start() is
        // called.
        downloadManager.addDownloadTask(loadTask.getUrl(), loadTask);
        loadTask.start();
    }

    /**
     * Does nothing until a successful fetchPaths has stored paths; null entries are skipped and
     * each remaining path starts its own download with the same listener.
     */
    public void downloadAll(ProgressListener progressListener) {
        if (pathInfos != null && pathInfos.size() != 0) {
            for (DiagnosePathInfo pathInfo : pathInfos) {
                if (pathInfo != null) {
                    RouteVersionInfo info = new RouteVersionInfo();
                    // Built as the same country+brand key that isNewRoute compares downloaded
                    // route names against.
                    info.setName(pathInfo.getCountry() + "" + pathInfo.getBrand());
                    info.setCountry(pathInfo.getCountry());
                    info.setBrand(pathInfo.getBrand());
                    info.setUpdateTime(pathInfo.getUpdateTime());
                    info.setUrl(pathInfo.getUrl());
                    info.setMd5(pathInfo.getMd5());
                    info.setSize(pathInfo.getSize());
                    info.setVersion(pathInfo.getVersion());
                    downloadRoute(info, progressListener);
                }
            }
        }
    }
}
