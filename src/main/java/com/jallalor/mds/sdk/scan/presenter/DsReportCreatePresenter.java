/*
 * Builds a diagnosis report on the platform in two stages: it uploads the scan data, then polls
 * with the returned ticket until the report is ready. uploadReport(ScanResult) serializes the scan
 * on a background thread into mUploadDataJson and then signals UploadHandler. UploadHandler passes
 * that JSON to uploadReport(String), which posts it and, on success, starts queryReportUpdate.
 * Each query result either finishes through reportCreateSuccess, schedules another query two
 * seconds later, or ends in reportCreateFailed. mLifecycleOwner is kept from the latest
 * uploadReport call and reused by every query.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.scan.bean.ReportInfo;
import com.jallalor.mds.sdk.scan.bean.RspQueryReportInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseAsyncUpload;
import com.jallalor.mds.sdk.vin.network.IVinService;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import io.reactivex.functions.Consumer;

import java.util.concurrent.Executors;

import rxhttp.wrapper.param.RxHttp;

/**
 * 生成检测报告Presenter。
 */

public class DsReportCreatePresenter {
    /**
     * Message code UploadHandler reacts to; prepareUploadJson sends it once the JSON string has
     * been built.
     */
    public static final int UPLOAD_REPORT_START = 0x101;
    protected Handler mHandler;
    private IDsReportCreateCallback mCallback;

    /**
     * Written on the executor thread in prepareUploadJson and read by UploadHandler; the start
     * message is sent only after the assignment.
     */
    private String mUploadDataJson = "";
    /**
     * Kept here because the status queries run later from response callbacks and still need the
     * owner passed to the most recent uploadReport call.
     */
    private LifecycleOwner mLifecycleOwner;

    public DsReportCreatePresenter(IDsReportCreateCallback callback) {
        this.mHandler = new UploadHandler(this);
        this.mCallback = callback;
    }

    //region private method
    private void retryQueryReport(String ticket) {
        queryReportUpdate(ticket);
    }

    private void queryReportUpdate(String ticket) {
        // Form POST asking for the report status of the given ticket; it is first called from
        // handleUploadResult and then again for each retry.
        RxHttp httpClient = RxHttp.postForm(AppConfig.dsPlatformUrl);
        httpClient.add("method", IVinService.METHOD_DIAGNOSE_UPLOAD_QUERY);
        httpClient.add("ticket", ticket);

        // RxLife ties the subscription to mLifecycleOwner and delivers results on the main thread;
        // any request or parse error goes to handleUploadFailed.
        ObservableLife rxLife = httpClient.asObject(RspQueryReportInfo.class).as(RxLife.asOnMain(mLifecycleOwner));
        rxLife.subscribe((Consumer<RspQueryReportInfo>) rspQueryReportInfo -> onQueryReportResult(ticket, rspQueryReportInfo),
                (Consumer<Throwable>) e -> handleUploadFailed(e));
    }

    private void onQueryReportResult(String ticket, RspQueryReportInfo rspQueryReportInfo) {
        handleQueryReportResult(rspQueryReportInfo, ticket);
    }

    /**
     * Any non-null status is handled by handleUploadQueryRsp. Result "53011" is
     * passed to the callback unchanged. Anything else is reported as "111002".
     */
    private void handleQueryReportResult(RspQueryReportInfo rspQueryReportInfo, String ticket) {
        if (rspQueryReportInfo != null && rspQueryReportInfo.getStatus() != null) {
            handleUploadQueryRsp(rspQueryReportInfo, ticket);
        } else if (rspQueryReportInfo != null && rspQueryReportInfo.getResult().equals("53011")) {
            callbackUploadError(rspQueryReportInfo.getResult());
        } else {
            Logger.d("TAG", "上传诊断报告失败");
            callbackUploadError("111002");
        }
    }

    private void callbackUploadError(String error) {
        if (mCallback != null) {
            mCallback.reportCreateFailed(error);
        }
    }

    private void callbackUploadFinish(boolean isfree, ReportInfo reportInfo) {
        if (mCallback != null) {
            mCallback.reportCreateSuccess(isfree, reportInfo);
        }
    }

    /**
     * The throwable is not inspected, so every transport or parse failure maps to the same code
     * "111000".
     */
    private void handleUploadFailed(Throwable throwable) {
        callbackUploadError("111000");
    }

    private void handleUploadQueryRsp(RspQueryReportInfo rspQueryReportInfo, String ticket) {
        Logger.d("TAG", "rspQueryReportInfo : " + rspQueryReportInfo.toString());

        // Example: the statuses preparing, preparing, ready produce three queries, the last two
        // each posted 2000 ms after the previous reply, and then one success callback. Any other
        // status string ends polling with "111002". No retry count is kept, so polling goes on for
        // as long as the server answers preparing.
        switch (rspQueryReportInfo.getStatus()) {
            case "ready":
                handleUpdateReady(rspQueryReportInfo);
                break;
            case "preparing":
                mHandler.postDelayed(() -> retryQueryReport(ticket), 2000L);
                break;
            default:
                callbackUploadError("111002");
                break;
        }
    }

    private void handleUploadResult(RspDiagnoseAsyncUpload rspDiagnoseUpload) {
        Logger.d("TAG", "rspDiagnoseUpload : " + rspDiagnoseUpload.toString());
        // A failed upload forwards the server's own result code when a response object exists;
        // only a missing response falls back to "111002".
        if (rspDiagnoseUpload == null || !rspDiagnoseUpload.isSuccess() || rspDiagnoseUpload.getData() == null) {
            /*判空 防止下面空指针*/
            if (rspDiagnoseUpload != null) {
                callbackUploadError(rspDiagnoseUpload.getResult());
            } else {
                Logger.d("TAG",
                        "检测报告上传失败");
                callbackUploadError("111002");
            }
        } else {
            /*请求查询报告状态地址 通过ticket*/
            String ticket = rspDiagnoseUpload.getData();
            queryReportUpdate(ticket);
        }
    }

    private void handleUpdateReady(RspQueryReportInfo rspQueryReportInfo) {
        // A ready status that carries no report data still ends as a failure.
        if (rspQueryReportInfo.getData() != null) {
            callbackUploadFinish(rspQueryReportInfo.isNeedPay(), rspQueryReportInfo.getData());
        } else {
            callbackUploadError("111002");
        }
    }

    private void prepareUploadJson(ScanResult result) {
        // A VIN whose check digit fails and that VinUtils2 treats as a dummy is sent as "0". A VIN
        // that passes the check, or fails it without being a dummy, is sent unchanged.
        if (!VinUtils2.isValidCheckDigit(result.getVinCode())) {
            if (VinUtils2.isDummyVin(result.getVinCode())) {
                result.setVinCode("0");
            }
        }
        // Mutates the caller's ScanResult: the function path list is left out of the JSON and
        // stays null on that object afterwards.
        result.setFunctionPathList(null);
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as $ref references.
        mUploadDataJson = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
        // Hands control from the executor thread to UploadHandler, which then calls
        // uploadReport(String) with this JSON.
        mHandler.sendEmptyMessage(UPLOAD_REPORT_START);
    }
    //endregion

    /**
     * 生成诊断报告
     */
    public void uploadReport(ScanResult result, LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;

        if (result == null) {
            callbackUploadError("111001");
            return;
        }
        mUploadDataJson = "";

        // Serialization runs off the calling thread on a new single-thread executor, and its
        // result comes back only through mHandler.
        Executors.newSingleThreadExecutor().execute(() -> prepareUploadJson(result));
    }

    /**
     * Used by UploadHandler, and can also be called directly with ready-made JSON; a null or empty
     * string fails with "111000" before any request is made.
     */
    public void uploadReport(String reportDataJson, LifecycleOwner lifecycleOwner) {
        Logger.d("TAG", "reportDataJson:" + reportDataJson);
        mLifecycleOwner = lifecycleOwner;

        if (TextUtils.isEmpty(reportDataJson)) {
            callbackUploadError("111000");
            return;
        }

        RxHttp httpClient = RxHttp.postForm(AppConfig.dsPlatformUrl);
        // The whole report travels as the form field info; a successful response carries the
        // ticket in getData.
        httpClient.add("method", IVinService.METHOD_DIAGNOSE_UPLOAD);
        httpClient.add("info", reportDataJson);

        ObservableLife rxLife = httpClient.asObject(RspDiagnoseAsyncUpload.class).as(RxLife.asOnMain(lifecycleOwner));
        rxLife.subscribe((Consumer<RspDiagnoseAsyncUpload>) rspDiagnose -> handleUploadResult(rspDiagnose),
                (Consumer<Throwable>) e -> handleUploadFailed(e));
    }

    private static class UploadHandler extends WeakRefHandler<DsReportCreatePresenter> {
        private final DsReportCreatePresenter mRef;

        UploadHandler(DsReportCreatePresenter ref) {
            super(ref);
            mRef = getRef();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_REPORT_START:
                    // Reads the shared JSON and lifecycle owner when the start message arrives and
                    // begins the upload.
                    mRef.uploadReport(mRef.mUploadDataJson, mRef.mLifecycleOwner);
                    break;
                default:
            }
        }
    }
}
