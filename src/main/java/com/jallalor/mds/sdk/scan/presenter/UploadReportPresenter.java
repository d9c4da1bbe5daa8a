/*
 * Uploads a diagnosis report and tracks its progress until the server finishes it.
 * uploadReport(ScanResult) serialises the result on the thread pool, upload sends it, and the
 * ticket that comes back is polled with queryReportUpdate. A "preparing" status is re-queried
 * after 2 s, and a "ready" status goes to handleUpdateReady. Every outcome becomes a Message on
 * mHandler, and UploadHandler turns it into a call on IUploadReportCallback, so callbacks never
 * run on pool threads.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallalor.mds.sdk.handler.WeakRefHandler;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.util.VinUtils2;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseAsyncUpload;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUploadQuery;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadReportPresenter implements IUploadReportPresenter {
    
    /**
     * These values are both the Message.what codes and the error codes passed to
     * uploadReportError, so callers tell a plain failure (0x102) from a repeat submission (0x104)
     * by value.
     */
    public static final int UPLOAD_REPORT_START = 0x101;
    //上传诊断报告失败
    public static final int UPLOAD_REPORT_FAILURE = 0x102;
    //上传诊断报告成功
    public static final int UPLOAD_REPORT_SUCCESS = 0x103;
    //重复提交删除临时文件
    public static final int UPLOAD_FAILURE_AND_DELETE_FILE = 0x104;
    
    protected IUploadReportCallback mCallback;
    
    protected final ExecutorService mThreadPool;
    
    protected Handler mHandler = new UploadHandler(this);
    
    public UploadReportPresenter(IUploadReportCallback callback) {
        mCallback = callback;
        // The pool is sized to the available processors. It runs serialisation, each status query
        // and the ready check.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }
    
    /**
     * All three callback helpers do nothing when no callback was supplied.
     */
    private void callbackStartUpload() {
        if (mCallback != null) {
            mCallback.startReportUpload();
        }
    }
    
    private void callbackUploadFinish(RspDiagnoseUploadQuery rspDiagnoseUpload) {
        if (mCallback != null) {
            mCallback.uploadReportFinish(rspDiagnoseUpload);
        }
    }
    
    private void callbackUploadError(String errorMessage, int code) {
        if (mCallback != null) {
            mCallback.uploadReportError(errorMessage, code);
        }
    }
    
    private void handleQueryReportUpload(final RspDiagnoseUploadQuery rspDiagnoseUpload, final String ticket) {
        // Result "53011" is checked before the status. The server uses it to mean a repeat
        // submission whose report is already uploaded, reported with
        // UPLOAD_FAILURE_AND_DELETE_FILE.
        if (rspDiagnoseUpload != null && rspDiagnoseUpload.getResult().equals("53011")) {
            Logger.d("TAG", "上传诊断报 重复提交");
            sendUploadErrorMsg("重复提交，报告已成功上传", UPLOAD_FAILURE_AND_DELETE_FILE);
        } else if (rspDiagnoseUpload == null || rspDiagnoseUpload.getStatus() == null) {
            Logger.d("TAG", "上传诊断报告失败");
            sendUploadErrorMsg("服务器返回错误，诊断报告上传失败", UPLOAD_REPORT_FAILURE);
        } else {
            handleUpdateQueryRsp(rspDiagnoseUpload, ticket);
        }
    }
    
    private void handleUpdateQueryRsp(final RspDiagnoseUploadQuery rspDiagnoseUpload, final String ticket) {
        // Every status other than "ready" or "preparing" counts as a failure.
        switch (rspDiagnoseUpload.getStatus()) {
            case "ready":
                //上传完成
                handleUpdateReady(rspDiagnoseUpload);
                break;
            case "preparing":
                // new Handler() binds to the Looper of the thread running this callback. The
                // re-query is posted there after 2000 ms and then moves to the pool again,
                // repeating for as long as the status stays "preparing".
                Handler handler = new Handler();
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                //2s 后重发请求
                                queryReportUpdate(ticket);
                            }
                        }, 2000);
                
                break;
            default:
                // Sent with no obj, so UploadHandler passes a null message. An unknown status such
                // as "failed" gives uploadReportError(null, 0x102).
                mHandler.sendEmptyMessage(UPLOAD_REPORT_FAILURE);
                break;
        }
    }
    
    /**
     * Each query is submitted to the pool and runs VinUtils.diagnoseUploadQuery from there. Every
     * error path reports UPLOAD_REPORT_FAILURE with its own message.
     */
    private void queryReportUpdate(final String ticket) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("TAG", "ScanResult ticket :" + ticket);
                VinUtils.diagnoseUploadQuery(ticket, new SimpleOkHttpCallback<RspDiagnoseUploadQuery>() {
                    @Override
                    public void onError(Response response, int errCode, Exception e) {
                        Logger.d("TAG", "上传诊断报告错误 ： " + response.toString());
                        sendUploadErrorMsg("服务器返回错误，诊断报告上传失败", UPLOAD_REPORT_FAILURE);
                    }
                    
                    @Override
                    public void onRequestFailure(Request request, IOException e) {
                        Logger.d("TAG", "诊断报告上传失败 ：" + request.toString());
                        sendUploadErrorMsg("网络异常，诊断报告上传失败", UPLOAD_REPORT_FAILURE);
                    }
                    
                    @Override
                    public void onTokenError(Response response, int responseCode) {
                        Logger.d("TAG", "Token无效");
                        sendUploadErrorMsg("Token无效，诊断报告上传失败", UPLOAD_REPORT_FAILURE);
                    }
                    
                    @Override
                    public void onSuccess(Response response, RspDiagnoseUploadQuery rspDiagnoseUpload) {
                        Logger.d("TAG", "诊断报告上传状态 ：" + rspDiagnoseUpload.getStatus());
                        handleQueryReportUpload(rspDiagnoseUpload, ticket);
                    }
                });
            }
        });
    }
    
    private void upload(String reportData) {
        Logger.d("TAG", "开始上传诊断报告" + "  reportData=" + reportData);
        VinUtils.diagnoseUpload(reportData, new SimpleOkHttpCallback<RspDiagnoseAsyncUpload>() {
            @Override
            public void onError(Response response, int errCode, Exception e) {
                Logger.d("TAG", "上传检测报告错误 ： " + response.toString());
                sendUploadErrorMsg("服务器返回错误，检测报告上传失败", UPLOAD_REPORT_FAILURE);
            }
            
            @Override
            public boolean onRequestBefore(Request request) {
                Logger.d("TAG", "开始上传诊断报告");
                return super.onRequestBefore(request);
            }
            
            @Override
            public void onRequestFailure(Request request, IOException e) {
                Logger.d("TAG", "检测报告上传失败 ：" + request.toString());
                sendUploadErrorMsg("网络异常，检测报告上传失败", UPLOAD_REPORT_FAILURE);
            }
            
            @Override
            public void onTokenError(Response response, int responseCode) {
                Logger.d("TAG", "Token无效");
                sendUploadErrorMsg("Token无效，检测报告上传失败", UPLOAD_REPORT_FAILURE);
            }
            
            @Override
            public void onSuccess(Response response, RspDiagnoseAsyncUpload rspDiagnoseUpload) {
                // A successful upload returns a ticket in getData(). The ticket is handed to
                // queryReportUpdate, which starts the status polling.
                if (rspDiagnoseUpload != null && rspDiagnoseUpload.isSuccess() && rspDiagnoseUpload.getData() != null) {
                    Logger.d("TAG", "数据上传完成，查询报告上传结果");
                    queryReportUpdate(rspDiagnoseUpload.getData());
                } else if (rspDiagnoseUpload != null && rspDiagnoseUpload.getResult().equals("53011")) {
                    Logger.d("TAG", "上传诊断报 重复提交");
                    sendUploadErrorMsg("重复提交，报告已成功上传", UPLOAD_FAILURE_AND_DELETE_FILE);
                } else {
                    Logger.d("TAG", "检测报告上传失败");
                    sendUploadErrorMsg("服务器返回错误，检测报告上传失败", UPLOAD_REPORT_FAILURE);
                }
            }
        });
    }
    
    /**
     * Runs on the pool once the status is "ready". It is protected, so subclasses can change the
     * final check.
     */
    protected void handleUpdateReady(final RspDiagnoseUploadQuery rspDiagnoseUpload) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (rspDiagnoseUpload == null || rspDiagnoseUpload.getData() == null) {
                    Logger.d("TAG", "上传诊断报告失败");
                    sendUploadErrorMsg("服务器返回错误，诊断报告上传失败", UPLOAD_REPORT_FAILURE);
                    return;
                }
                
                String reportSn = rspDiagnoseUpload.getData().getSn();
                Logger.d("TAG", "reportSn : " + reportSn);
                // A report fails only when the serial is empty and no payment is needed. For
                // example, sn "" with isNeedPay() true still ends in UPLOAD_REPORT_SUCCESS.
                if (TextUtils.isEmpty(reportSn) && !rspDiagnoseUpload.getData().isNeedPay()) {
                    Logger.d("TAG", "上传诊断报告失败");
                    sendUploadErrorMsg("服务器返回错误，诊断报告上传失败", UPLOAD_REPORT_FAILURE);
                    return;
                }
                
                
                Logger.d("TAG", "上传诊断报告成功");
                sendUploadFinish(rspDiagnoseUpload);
                
            }
        });
    }
    
    protected void sendStartUploadMsg() {
        mHandler.sendEmptyMessage(UPLOAD_REPORT_START);
    }
    
    protected void sendUploadFinish(RspDiagnoseUploadQuery rspDiagnoseUpload) {
        // obtainMessage takes a Message from the pool with its target set to mHandler; obj carries
        // the query response to the success callback.
        Message message = mHandler.obtainMessage();
        message.what = UPLOAD_REPORT_SUCCESS;
        message.obj = rspDiagnoseUpload;
        mHandler.sendMessage(message);
    }
    
    protected void sendUploadErrorMsg(String errorMsg, int errorCode) {
        // The error code doubles as what, so UploadHandler can send it back unchanged alongside
        // the text in obj.
        Message message = mHandler.obtainMessage();
        message.what = errorCode;
        message.obj = errorMsg;
        mHandler.sendMessage(message);
    }
    
    @Override
    public void uploadReport(final ScanResult scanResult) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // START is posted before the null check, so a null scanResult produces START
                // followed by a failure with a null message.
                sendStartUploadMsg();
                Gson gson = new Gson();
                if (scanResult == null) {
                    mHandler.sendEmptyMessage(UPLOAD_REPORT_FAILURE);
                    return;
                }
                // The VIN becomes "0" only when its check digit is invalid and VinUtils2 also
                // treats it as a dummy. This changes the caller's ScanResult before it is
                // serialised.
                if (!VinUtils2.isValidCheckDigit(scanResult.getVinCode()) && VinUtils2.isDummyVin(scanResult.getVinCode())) {
                    scanResult.setVinCode("0");
                }
                String reportData = gson.toJson(scanResult);
                Logger.d("TAG", "reportData : " + reportData);
                if (TextUtils.isEmpty(reportData)) {
                    mHandler.sendEmptyMessage(UPLOAD_REPORT_FAILURE);
                } else {
                    uploadReport(reportData);
                }
            }
        });
        
        
    }
    
    @Override
    public synchronized void uploadReport(String reportData) {
        if (TextUtils.isEmpty(reportData)) {
            mHandler.sendEmptyMessage(UPLOAD_FAILURE_AND_DELETE_FILE);
            return;
        }
        upload(reportData);
    }
    
    private static class UploadHandler extends WeakRefHandler<UploadReportPresenter> {
        
        /**
         * Field initializers run after super(ref) returns, so getRef() is read once the base
         * constructor has finished. handleMessage then uses this captured value.
         */
        private final UploadReportPresenter mRef = getRef();
        
        UploadHandler(UploadReportPresenter ref) {
            super(ref);
        }
        
        @Override
        public void handleMessage(Message msg) {
            int errorCode;
            switch (msg.what) {
                case UPLOAD_REPORT_START:
                    //开始上传
                    mRef.callbackStartUpload();
                    break;
                case UPLOAD_REPORT_SUCCESS:
                    //上传成功
                    RspDiagnoseUploadQuery rspDiagnoseUpload = (RspDiagnoseUploadQuery) msg.obj;
                    mRef.callbackUploadFinish(rspDiagnoseUpload);
                    break;
                case UPLOAD_REPORT_FAILURE:
                case UPLOAD_FAILURE_AND_DELETE_FILE:
                    //上传失败
                    errorCode = msg.what;
                    String errorMessage = (String) msg.obj;
                    mRef.callbackUploadError(errorMessage, errorCode);
                    break;
                default:
                    errorCode = msg.what;
                    mRef.callbackUploadError("上传报告服务器错误", errorCode);
                    break;
            }
        }
    }
    
}
