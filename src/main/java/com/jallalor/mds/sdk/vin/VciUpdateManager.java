/*
 * Checks a remote service for newer versions of the VIN library and of per-brand diagnostic path
 * databases, downloads what differs from the locally recorded route versions, and reports each
 * stage to one listener. A check runs as a chain of steps: the VIN library query runs first, then
 * the path database query (unless only the VIN library was requested), then one download task per
 * outdated item. Each finished download is confirmed back to the service. Network calls and result
 * handling run on a fixed thread pool. Listener callbacks are posted as messages to a handler, and
 * all stages share the single mListener field.
 */
package com.jallalor.mds.sdk.vin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.DownloadTask;
import com.jallalor.mds.sdk.okhttp.download.OkHttpDownloadManager;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.request.BaseOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.ResDsResourceConfirm;
import com.jallalor.mds.sdk.vin.bean.RouteVersionInfo;
import com.jallalor.mds.sdk.vin.bean.RspDsResourceVinQuery;
import com.jallalor.mds.sdk.vin.bean.RspDsVinResourceQuery;
import com.jallalor.mds.sdk.vin.bean.VinLibInfo;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.jallalor.mds.sdk.vin.network.VciPathDownLoadTask;
import com.jallalor.mds.sdk.vin.network.VinLibDownloadTask;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one listener at a time; each public entry point overwrites it, so callbacks from a check
 * still in progress go to the most recently supplied listener.
 */
public class VciUpdateManager{
    /**
     * Service that performs the query and confirm requests; every call to it is submitted to
     * mThreadPool instead of running on the caller's thread.
     */
    private IVinService mVinService;
    /**
     * Message codes handled by UpdateHandler; the callback helpers at the end of the class send
     * them, so a new callback kind needs a code here and a case in handleMessage.
     */
    private static final int CALLBACK_ON_START_MSG = 0;
    private static final int CALLBACK_FINISH_MSG = 1;
    private static final int CALLBACK_UPDATE_INFO_MSG = 2;
    private static final int CALLBACK_PROGRESS_MSG = 3;
    private static final int CALLBACK_ERROR_MSG = 4;
    /**
     * Every listener notification is routed through this handler, so the listener is called on the
     * handler's thread and not on pool or download threads.
     */
    private Handler mHandler = new UpdateHandler(this);
    private OkHttpDownloadManager mDownloadManager;
    private IOnVciUpdateListener mListener;
    /**
     * Sized to the CPU count when the instance is built, for example 8 threads on an 8-core
     * device; queries, result processing and confirmations all share it.
     */
    private ExecutorService mThreadPool;

    /**
     * Turns queued callback messages into listener calls; the payload keys it reads must match the
     * ones the callback helpers write.
     */
    private static class UpdateHandler extends WeakRefHandler<VciUpdateManager> {

        private final VciUpdateManager mRef;

        UpdateHandler(VciUpdateManager ref) {
            super(ref);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            // peekData returns the bundle without creating one, so only the three codes whose
            // senders attach a bundle read from it.
            Bundle data = msg.peekData();
            switch (msg.what) {
                case CALLBACK_ON_START_MSG:
                    if(mRef.mListener != null){
                        mRef.mListener.onStart();
                    }
                    break;
                case CALLBACK_FINISH_MSG:
                    if(mRef.mListener != null){
                        mRef.mListener.onFinish();
                    }
                    break;
                case CALLBACK_UPDATE_INFO_MSG:
                    ArrayList<RouteVersionInfo> list = data.getParcelableArrayList("update_info");
                    if(mRef.mListener != null){
                        mRef.mListener.updateInfo(list);
                    }
                    break;
                case CALLBACK_PROGRESS_MSG:
                    Progress progress = (Progress) data.getSerializable("progress");
                    if(mRef.mListener != null){
                        mRef.mListener.onProgress(progress);
                    }
                    break;
                case CALLBACK_ERROR_MSG:
                    // Error messages carry both the failing progress and its exception under two
                    // keys, which callbackError sets together.
                    Throwable e = (Throwable) data.getSerializable("exception");
                    progress = (Progress) data.getSerializable("progress");
                    if(mRef.mListener != null){
                        mRef.mListener.onError(progress,e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the worker pool once per instance and uses the download manager's shared instance,
     * so tasks queued by other code are visible to isAllTaskFinish.
     */
    public VciUpdateManager(IVinService service) {
        mVinService = service;
        mDownloadManager = OkHttpDownloadManager.getInstance();
        int cpuNum = Runtime.getRuntime().availableProcessors();
        mThreadPool = Executors.newFixedThreadPool(cpuNum);
    }

    /**
     * A null brand list means every path entry is a candidate, and onlyCheckVinLib is false, so
     * the path database check always follows the VIN library step.
     */
    public void checkUpdate(boolean b, IOnVciUpdateListener listener) {
        checkVinLibUpdate(null,b,false,listener);
    }

    /**
     * 查询对应的版本数据库是否需要更新
     */
    public void checkUpdate(List<String> brand, boolean isAuto, IOnVciUpdateListener listener) {
        checkVinLibUpdate(brand,isAuto,false, listener);
    }

    /**
     * 尝试去更新VIN库以及对应的版本数据库
     */
    public void checkVinLibUpdate(List<String> brand,boolean isAuto,boolean onlyCheckVinLib,IOnVciUpdateListener listener) {
        // Stored before the query starts so that later stages, which read mListener, report to
        // this listener.
        mListener = listener;
        dsResourceVinQuery(new SimpleOkHttpCallback<RspDsResourceVinQuery>(){
            @Override
            public void onSuccess(Response response, RspDsResourceVinQuery rspDsResourceVinQuery) {
                super.onSuccess(response, rspDsResourceVinQuery);
                // A response that arrived but is not marked successful counts as a failure, so the
                // chain goes on without a VIN library update.
                if(rspDsResourceVinQuery != null && rspDsResourceVinQuery.isSuccess()){
                    VinLibInfo vinLibInfo = rspDsResourceVinQuery.getData();
                    //检查完VIN库以后，异步线程去检查车源版本库
                    handleCheckVinLibSuccess(brand,vinLibInfo,isAuto,onlyCheckVinLib,listener);
                }else{
                    // When only the VIN library was requested the chain ends here; otherwise a
                    // failed VIN query still lets the path database check run.
                    if(onlyCheckVinLib){
                        callbackFinish();
                    }else{
                        checkVciDbUpdate(brand,isAuto);
                    }
                }
            }

            // Every failure kind falls back in the same way as a rejected response, so a VIN
            // service outage never blocks the path database update.
            @Override
            public void onError(Response response, int errCode, Exception e) {
                super.onError(response, errCode, e);
                if(onlyCheckVinLib){
                    callbackFinish();
                }else{
                    checkVciDbUpdate(brand,isAuto);
                }
            }

            @Override
            public void onRequestFailure(Request call, IOException e) {
                super.onRequestFailure(call, e);
                if(onlyCheckVinLib){
                    callbackFinish();
                }else{
                    checkVciDbUpdate(brand,isAuto);
                }
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
                if(onlyCheckVinLib){
                    callbackFinish();
                }else{
                    checkVciDbUpdate(brand,isAuto);
                }
            }
        });
    }

    /**
     * 请求接口，查询当前可用的VCI的路径版本信息
     */
    public void dsResourceQuery(final BaseOkHttpCallback<RspDsVinResourceQuery> callback) {
        // The query runs on a pool thread with a null first argument; the callback runs wherever
        // the service invokes it.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mVinService.dsResourceQuery(null,callback);
            }
        });
    }

    /**
     * 获取最新的Vin库信息
     */
    public void dsResourceVinQuery(final BaseOkHttpCallback<RspDsResourceVinQuery> callback) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mVinService.dsResourceVinQuery(callback);
            }
        });
    }

    /**
     * Second stage of the chain: network, token and request failures end the check with onFinish,
     * and a response is handed to handleCheckVciDbSuccess.
     */
    private void checkVciDbUpdate(List<String> brand,boolean isAuto){
        dsResourceQuery(new SimpleOkHttpCallback<RspDsVinResourceQuery>(){
            @Override
            public void onError(Response response, int errCode, Exception e) {
                super.onError(response, errCode, e);
                callbackFinish();
            }

            @Override
            public void onRequestFailure(Request call, IOException e) {
                super.onRequestFailure(call, e);
                callbackFinish();
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
                callbackFinish();
            }

            @Override
            public void onSuccess(Response response, RspDsVinResourceQuery rspDsVinResourceQuery) {
                super.onSuccess(response, rspDsVinResourceQuery);
                // The response's success flag is not tested here; handleVinQueryResult checks it
                // on a pool thread.
                handleCheckVciDbSuccess(brand,rspDsVinResourceQuery,isAuto);
            }
        });
    }

    /**
     * Only path download tasks count; a VIN library task still running does not keep this false.
     * Finished or failed tasks are removed from the manager before this is called, so the last
     * path task to end is the one that sees true.
     */
    public boolean isAllTaskFinish(){
        List<DownloadTask> list = mDownloadManager.getDownLoadTaskList();
        for(DownloadTask task : list){
            if(task != null && task instanceof VciPathDownLoadTask){
                return false;
            }
        }
        return true;
    }

    /**
     * 异步处理检查VIN库是否需要更新
     */
    public void handleCheckVinLibSuccess(List<String> brand, VinLibInfo vinLibInfo, boolean isAuto, boolean onlyCheckVinLib, IOnVciUpdateListener listener){
        mListener = listener;
        // The comparison reads the local route records, so it is moved off the callback thread.
        mThreadPool.execute(()->handleVinLibQueryResult(vinLibInfo,onlyCheckVinLib,isAuto,brand));
    }

    /**
     * 处理检查改车源是否需要更新的过程
     */
    private void handleCheckVciDbSuccess(List<String> brand,RspDsVinResourceQuery rspDsVinResourceQuery,boolean isAuto) {
        mThreadPool.execute(()->{
            handleVinQueryResult(rspDsVinResourceQuery,brand,isAuto);
        });
    }

    /**
     * 异步处理检查VIN库是否需要更新
     * @param result
     *  @param onlyCheckVinLib
     * @param isAuto
     * @param brand
     */
    private void handleVinLibQueryResult(VinLibInfo result, boolean onlyCheckVinLib, boolean isAuto, List<String> brand){
        // A null result is treated like an up-to-date library, so the check goes straight to the
        // next step.
        if(result != null && vinLibNeedUpdateInfo(result)){//VIN库需要更新
            RouteVersionInfo info = new RouteVersionInfo();
            info.setName(result.getName());
            info.setUpdateTime(result.getUpdateTime());
            info.setUrl(result.getUrl());
            info.setMd5(result.getMd5());
            info.setSize(result.getSize());
            info.setVersion(result.getVersion());
            // Only a manual VIN-only check stops at reporting the available version; in every
            // other combination, including a manual full check, the library is downloaded right
            // away.
            if(onlyCheckVinLib && !isAuto){
                ArrayList<RouteVersionInfo> list = new ArrayList<>();
                list.add(info);
                callbackUpdateInfo(list);
            }else{
                startVinLibUpdate(brand,isAuto,onlyCheckVinLib,info, mListener);
            }
        }else{
            // In the path branch the VIN library is current or absent.
            if(onlyCheckVinLib){//如果只检查VIN库，检查完就应该结束
                callbackFinish();
            }else{//如果检查过VIN库，直接跳过
                checkVciDbUpdate(brand,isAuto);
            }
        }
    }
    /**
     * 异步处理检查车源是否需要更新
     * @param result
     */
    private void handleVinQueryResult(RspDsVinResourceQuery result,List<String> brand,boolean isAuto){
        // A rejected response and an empty list of outdated paths both end the check with
        // onFinish.
        if(result != null && result.isSuccess()){
            List<DiagnosePathInfo> list = needUpdateInfo(brand,result.getData());
            if(list != null && list.size() != 0){
                //进行更新操作
                startVciUpdate(isAuto,list, mListener);
            }else{
                callbackFinish();
            }
        }else{
            callbackFinish();
        }
    }

    /**
     * 检测单个车源是否需要更新
     * @param brands
     * @param list
     * @return
     */
    public static List<DiagnosePathInfo> needUpdateInfo(List<String> brands,List<DiagnosePathInfo> list){
        // Example: brands ["BMW"] with entries for BMW and Audi keeps only the BMW entry, and
        // drops it too if the local records hold the name and version built from its country and
        // brand. If brands is non-empty but matches no entry, the result is empty; only a null or
        // empty brand list checks the whole list. The result is never null.
        ArrayList<DiagnosePathInfo> resultList = new ArrayList<>();
        if(list != null){
            List<DiagnosePathInfo> needDownLoadVci = checkSpecialUpdate(brands,list);//先找出这次提供的路径信息中符合条件的所有路径
            List<RouteVersionInfo> currentVciPathInfo = VciDBManager.getRouteInfos();//获取本地目前以及下载好的路径信息
            // checkSpecialUpdate returns null when no brands were given, and an empty list when
            // none matched.
            if(needDownLoadVci != null && needDownLoadVci.size() > 0) {
                for (DiagnosePathInfo info : needDownLoadVci) {
                    if (checkUpdateByNameAndVersion(info, currentVciPathInfo)) {
                        resultList.add(info);
                    }
                }
            }else{
                // A requested brand with no matching entry leaves the result empty; the full list
                // is not used as a fallback.
                if(brands == null || brands.size() == 0){
                    for (DiagnosePathInfo info : list) {
                        if (checkUpdateByNameAndVersion(info, currentVciPathInfo)) {
                            resultList.add(info);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Filters entries by exact brand match. Returns null, not an empty list, when the list or
     * brands are missing, which needUpdateInfo relies on to tell "no filter" from "no match".
     */
    private static List<DiagnosePathInfo> checkSpecialUpdate(List<String> brands, List<DiagnosePathInfo> list){
        List<DiagnosePathInfo> result = null;
        if(list != null && brands != null && brands.size() > 0){
            result = new ArrayList<>();
            for(DiagnosePathInfo info : list){
                try {
                    if(brands.contains(info.getBrand())){
                        result.add(info);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 检测路径信息是否需要更新
     * @param info
     * @param list
     * @return
     */
    private static boolean checkUpdateByNameAndVersion(DiagnosePathInfo info, List<RouteVersionInfo> list){
        // Local names follow the country_brand pattern, for example country "CN" and brand "BMW"
        // give "CN_BMW". An update is needed unless a record has both that name and the same
        // version string. A missing local list or a null entry also counts as needing an update.
        if(list != null && info != null){
            String name = info.getCountry() + "_" + info.getBrand();
            for(RouteVersionInfo infor : list){
                if(infor.getName().equals(name) && infor.getVersion().equals(info.getVersion())){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares against the same local route records as the path check, using the library's own
     * name; TextUtils.equals treats two nulls as equal, and with no local records the answer is
     * true.
     */
    private boolean vinLibNeedUpdateInfo(VinLibInfo info){
        boolean result = true;
        List<RouteVersionInfo> routeInfos = VciDBManager.getRouteInfos();
        if(info != null && routeInfos != null){
            for(RouteVersionInfo routeInfo : routeInfos){
                if(TextUtils.equals(routeInfo.getName(),info.getName())
                        && TextUtils.equals(routeInfo.getVersion(),info.getVersion())){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds one route record per entry in the country_brand form that the version check compares
     * against. In auto mode each record starts a download at once. Otherwise the records are
     * collected and reported for the user to choose.
     */
    public void startVciUpdate(boolean isAuto,List<DiagnosePathInfo> infos, IOnVciUpdateListener listener){
        mListener = listener;
        if(infos != null && infos.size() > 0){
            // onStart is posted only when at least one entry was supplied; an empty or null list
            // goes straight to onFinish.
            callbackOnStart();
            ArrayList<RouteVersionInfo> list = new ArrayList<>();
            for(DiagnosePathInfo info : infos){
                if(info == null){
                    continue;
                }
                //创建自动更新数据
                RouteVersionInfo routeInfo = new RouteVersionInfo();
                routeInfo.setName(info.getCountry() + "_" + info.getBrand());
                routeInfo.setCountry(info.getCountry());
                routeInfo.setBrand(info.getBrand());
                routeInfo.setUpdateTime(info.getUpdateTime());
                routeInfo.setUrl(info.getUrl());
                routeInfo.setMd5(info.getMd5());
                routeInfo.setSize(info.getSize());
                routeInfo.setVersion(info.getVersion());
                //如果采用自动更新的方式，相当于直接调用单个更新方法
                if(isAuto){
                    // An entry without a URL is skipped silently by the single-item overload, so
                    // it produces no progress or error message.
                    startVciUpdate(routeInfo, mListener);
                }else{
                    list.add(routeInfo);
                }
            }
            // In auto mode finish is posted as soon as the downloads are queued, not when they
            // complete; handleVciPathProgress posts it again when the last path task ends. With no
            // listener, nothing beyond finish is reported.
            if(isAuto || list.size() <= 0 || mListener == null){
                callbackFinish();
            }else{
                //最后通知用户哪里个更新信息有了更新
                callbackUpdateInfo(list);
            }
        }else{
            callbackFinish();
        }
    }

    /**
     * Downloads the VIN library and continues the chain from its progress callbacks, so the path
     * database check starts only after this download succeeds or fails.
     */
    public void startVinLibUpdate(List<String> brand,boolean isAuto,boolean onlyCheckVinLib,RouteVersionInfo info,IOnVciUpdateListener listener){
        mListener = listener;
        VinLibDownloadTask.Builder builder = new VinLibDownloadTask.Builder();
        builder.setRouteInfo(info)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        System.out.println("###apkDownloadProgress:" + progress.tag + "->" + progress.status);
                        callbackProgress(progress);
                        // On error the persisted download record, the task's own state and the
                        // manager entry are all cleared under the progress tag, so a later attempt
                        // starts afresh.
                        if (progress.status == Progress.ERROR) {//下载出错
                            OkHttpDownloadDB.getInstance().delete(progress.tag);
                            DownloadTask downloadTask = mDownloadManager.getDownloadTask(progress.tag);
                            if (downloadTask != null) {
                                downloadTask.remove();
                            }
                            mDownloadManager.removeDownloadTask(progress.tag);
                            if (progress.exception != null) {
                                progress.exception.printStackTrace();
                            }
                            // In a full check the path database check is started before the error
                            // is posted, so a failed library download does not stop the path
                            // updates.
                            if(onlyCheckVinLib){
                                callbackError(progress, progress.exception);
                            }else{
                                checkVciDbUpdate(brand,isAuto);
                                callbackError(progress, progress.exception);
                            }
                        } else if (progress.status == Progress.FINISH) {//下载完成
                            OkHttpDownloadDB.getInstance().delete(progress.tag);
                            mDownloadManager.removeDownloadTask(progress.tag);
                            resourceDownloadConfirm("vin",progress.downloadTarget);
                            if(onlyCheckVinLib){
                                callbackFinish();
                            }else{
                                checkVciDbUpdate(brand,isAuto);
                            }
                        }
                    }
                });
        VinLibDownloadTask task = builder.build();
        // Registered under its URL before start, so the manager already holds the task when the
        // first progress arrives.
        mDownloadManager.addDownloadTask(task.getUrl(),task);
        task.start();
    }

    //    发起VCI更新数据
    public void startVciUpdate(RouteVersionInfo info, IOnVciUpdateListener listener){
        mListener = listener;
        // An empty or null URL returns without a callback, so the caller gets no onFinish from
        // this item.
        if(TextUtils.isEmpty(info.getUrl())){
            return;
        }
        //开启一个VCI路径下载任务
        VciPathDownLoadTask.Builder builder = new VciPathDownLoadTask.Builder();
        builder.setRouteInfo(info)
                .setProgressListener(progress -> handleVciPathProgress(progress));
        VciPathDownLoadTask task = builder.build();
        mDownloadManager.addDownloadTask(task.getUrl(), task);
        task.start();
    }

    /**
     * Shared progress handler for every path download. Each update is forwarded to the listener.
     * The terminal states clean up the task and then post onFinish only when no path task is left,
     * so parallel downloads produce one completion from this handler.
     */
    private void handleVciPathProgress(Progress progress){
        System.out.println("###apkDownloadProgress:" + progress.tag + "->" + progress.status);
        callbackProgress(progress);
        if (progress.status == Progress.ERROR) {//下载出错
            OkHttpDownloadDB.getInstance().delete(progress.tag);
            DownloadTask downloadTask = mDownloadManager.getDownloadTask(progress.tag);
            if (downloadTask != null) {
                downloadTask.remove();
            }
            mDownloadManager.removeDownloadTask(progress.tag);
            if (progress.exception != null) {
                progress.exception.printStackTrace();
            }
            callbackError(progress, progress.exception);

            // The error is reported for this item first; finishing still depends on the remaining
            // path tasks, so one failure does not cancel the others.
            if (isAllTaskFinish()) {
                callbackFinish();
            }
        } else if (progress.status == Progress.FINISH) {//下载完成
            OkHttpDownloadDB.getInstance().delete(progress.tag);
            mDownloadManager.removeDownloadTask(progress.tag);
            // Path downloads are confirmed with the "full" resource type, unlike the VIN library's
            // "vin".
            resourceDownloadConfirm("full",progress.downloadTarget);
            if (isAllTaskFinish()) {
                callbackFinish();
            }
        }
    }

    /**
     * 车源下载完毕接口
     * @param resType 下载类型
     * @param path 下载目标
     */
    private void resourceDownloadConfirm(final String resType,final String path){
        // Confirmation results go no further than the base callback and a success log line; the
        // update chain never waits for them.
        resourceDownloadConfirm(resType, path, new SimpleOkHttpCallback<ResDsResourceConfirm>(){
            @Override
            public void onError(Response response, int errCode, Exception e) {
                super.onError(response, errCode, e);
            }

            @Override
            public void onRequestFailure(Request call, IOException e) {
                super.onRequestFailure(call, e);
            }

            @Override
            public void onTokenError(Response response, int code) {
                super.onTokenError(response, code);
            }

            @Override
            public void onSuccess(Response response, ResDsResourceConfirm resDsResourceConfirm) {
                super.onSuccess(response, resDsResourceConfirm);
                Logger.d("TAG", "resourceDownloadConfirm onSuccess: " + path);
            }
        });
    }

    /**
     * Submits the confirmation to the pool; resType and path go to the service unchanged.
     */
    public void resourceDownloadConfirm(final String resType,final String path, final BaseOkHttpCallback<ResDsResourceConfirm> callback) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mVinService.dsResourceConfirm(resType,path,callback);
            }
        });
    }


    /**
     * Both values are stored with putSerializable under the keys that the error case of
     * handleMessage reads back.
     */
    private void callbackError(Progress progress,Throwable e){
        Bundle data = new Bundle();
        data.putSerializable("progress",progress);
        data.putSerializable("exception",e);
        Message msg = mHandler.obtainMessage();
        msg.what = CALLBACK_ERROR_MSG;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Carries no data; the handler just calls onFinish, which can arrive more than once per check.
     */
    private void callbackFinish(){
        mHandler.sendEmptyMessage(CALLBACK_FINISH_MSG);
    }

    private void callbackOnStart(){
        mHandler.sendEmptyMessage(CALLBACK_ON_START_MSG);
    }

    private void callbackProgress(Progress progress){
        Bundle data = new Bundle();
        data.putSerializable("progress",progress);
        Message msg = mHandler.obtainMessage();
        msg.what = CALLBACK_PROGRESS_MSG;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * The list goes in as a parcelable array under "update_info", so RouteVersionInfo must stay
     * parcelable for the handler to read it back.
     */
    private void callbackUpdateInfo(ArrayList<RouteVersionInfo> list){
        Bundle data = new Bundle();
        data.putParcelableArrayList("update_info",list);
        Message msg = mHandler.obtainMessage();
        msg.what = CALLBACK_UPDATE_INFO_MSG;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

}
