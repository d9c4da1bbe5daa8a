/*
 * Uploads fault-feedback files over FTP and posts feedback parameters to a server, reporting each
 * outcome to an IFeedbackResult. upLoadProblemInfo drives the upload through an Observable from
 * getFtpInfo. That request posts the stored login user's credentials, saves the returned FTP user,
 * password, upload path and root into the PreferenceStore, and emits the reply. On a matching
 * result code, startUpLoadFileFromFtp reads those saved values back to connect and send the files,
 * so the save must come first. Network work runs on the Rx io scheduler, and results arrive on the
 * Android main thread. sendParamsToServer and sendParamsToServerOss are standalone posts judged by
 * the returned result code.
 */
package com.jallalor.mds.sdk.feedback.utils;

import android.text.TextUtils;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.util3.PreferenceStore;
import com.jallalor.mds.sdk.feedback.BaseCallback;
import com.jallalor.mds.sdk.feedback.ConfigProblemFeedback;
import com.jallalor.mds.sdk.feedback.IFeedbackResult;
import com.jallalor.mds.sdk.feedback.OkHttpHelper;
import com.jallalor.mds.sdk.feedback.model.FtpData;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.request.BaseHttpRespond;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 功能: 故障反馈的上传工具类
 */

public class LogUpLoadUtils {
    private String TAG = this.getClass().getSimpleName();
    private Map<String, Object> params;
    /**
     * Left null by the one-argument constructor, in which case null is what reaches
     * uploadMultiFile as the progress listener.
     */
    private FTP.UploadProgressListener mListener;
    /**
     * Taken from OkHttpHelper.getInstance, so every instance of this class posts through the same
     * helper.
     */
    private OkHttpHelper okHttpHelper;
    protected PreferenceStore mSharedFileUtils;

    public LogUpLoadUtils(PreferenceStore mSharedFileUtils, FTP.UploadProgressListener listener) {
        mListener = listener;
        okHttpHelper = OkHttpHelper.getInstance();
        // Shared request map, refilled by each getFtpInfo call.
        params = new HashMap<>(1);
        this.mSharedFileUtils = mSharedFileUtils;
    }

    public LogUpLoadUtils(PreferenceStore mSharedFileUtils) {
        okHttpHelper = OkHttpHelper.getInstance();
        params = new HashMap<>(1);
        this.mSharedFileUtils = mSharedFileUtils;
    }

    /**
     * 从服务器端获取ftp服务器地址信息
     */
    private Observable<FtpData> getFtpInfo(final IFeedbackResult result) {
        // A missing or empty stored login user makes this return null instead of an Observable,
        // and upLoadProblemInfo turns that null into a failure callback.
        String loginUserStr = mSharedFileUtils.getLoginUser();
        if (TextUtils.isEmpty(loginUserStr)) {
            return null;
        } else {
            LoginUser user = GsonUtils.fromJson(loginUserStr, LoginUser.class);
            final String url = ConfigProblemFeedback.url_problem;
            // Cleared first because the map is a field, so keys from an earlier request would
            // otherwise be posted again.
            params.clear();
            params.put("serviceno", ConfigProblemFeedback.SERVICENO_FTP_INFO);
            params.put("username", user.getUsername());
            params.put("password", user.getPassword());
            Logger.logInfo(TAG, "\u83b7\u53d6ftp\u4fe1\u606f\u8bf7\u6c42\u5f00\u59cb  param");
            // 只记录参数名，避免密码写入日志
            Logger.logInfo(TAG, params.keySet().toString());
            // Nothing is sent until something subscribes. Each subscription posts the request
            // once, using the url and params captured here.
            return Observable.create(new ObservableOnSubscribe<FtpData>() {
                @Override
                public void subscribe(final ObservableEmitter<FtpData> observableEmitter) {
                    // Skips the request when the subscriber has already disposed.
                    if (!observableEmitter.isDisposed()) {
                        okHttpHelper.post(url, params, new BaseCallback<FtpData>() {
                            @Override
                            public void onRequestBefore(Request request) {
                                Logger.logInfo(TAG, "\u83b7\u53d6ftp\u4fe1\u606f\u8bf7\u6c42\u5f00\u59cb");
                            }

                            @Override
                            public void onFailure(Request request, IOException e) {
                                Logger.logInfo(TAG, "\u83b7\u53d6ftp\u4fe1\u606f\u5931\u8d25");
                                if (result != null) {
                                    resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "\u83b7\u53d6ftp\u4fe1\u606f\u5931\u8d25");
                                }
                            }

                            @Override
                            public void onError(Response response, int code, Exception e) {
                                resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "\u83b7\u53d6ftp\u4fe1\u606f\u9519\u8bef");
                            }

                            @Override
                            public void onSuccess(Response response, FtpData data) {
                                // onNext fires only for a successful HTTP reply with non-null data
                                // whose result code equals problem_feedback_success. onComplete
                                // follows in every case this method handles.
                                if (response.isSuccessful()) {
                                    //已经拿data的json对象
                                    if (data != null) {

                                        if (data.getResultcode().equals(ConfigProblemFeedback.problem_feedback_success)) {
                                            // Saved before onNext because the upload chain started
                                            // from onNext reads the FTP user, password and path
                                            // back from the PreferenceStore.
                                            setFtpInfo(data);
                                            //继续函数执行，开始上传文件到ftp
                                            observableEmitter.onNext(data);
                                        } else {
                                            //请求出错
                                            resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "\u83b7\u53d6ftp\u4fe1\u606f\u9519\u8bef");
                                        }
                                    }
                                }
                                observableEmitter.onComplete();
                            }

                            @Override
                            public void onRequestComplete(Response response) {
                                Logger.logInfo(TAG, "\u83b7\u53d6ftp\u4fe1\u606f\u8bf7\u6c42\u5b8c\u6210");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 上传文件到ftp服务器
     */
    private void getResultUpLoadFileFromFtp(String callback_serviceno, List<String> listfile, String remoteRootpath, final IFeedbackResult result) {
        // The FTP transfer blocks, so it is subscribed on the io scheduler. observeOn moves the
        // terminal callbacks to the main thread before result is called.
        startUpLoadFileFromFtp(listfile, remoteRootpath)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.logInfo(TAG, "\u6587\u4ef6\u4e0a\u4f20\u9519\u8bef");
                        // Covers any exception thrown while building the FTP connection or
                        // uploading, since Observable.create routes throws from subscribe to
                        // onError.
                        resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "\u6587\u4ef6\u4e0a\u4f20\u9519\u8bef");
                    }

                    @Override
                    public void onComplete() {
                        Logger.logInfo(TAG, "\u6587\u4ef6\u4e0a\u4f20\u5b8c\u6210");
                        // Success is reported only after uploadMultiFile has returned for all
                        // files.
                        resultCallFunction(result);
                    }
                });
    }

    /**
     * 回调
     */
    private void resultCallFunction(IFeedbackResult result) {
        if (result != null) {
            // Hands back the result's own upload type, so the caller can tell which upload
            // finished.
            result.resultCallFunction(result.getUpType());
        }
    }

    /**
     * 回调
     */
    private void resultCallFunctionInfo(IFeedbackResult result, IFeedbackResult.RESULT status, String info) {
        if (result != null) {
            // Both callback helpers do nothing for a null result, so callers may pass null.
            result.resultCallFunctionInfo(status, info, result.getUpType());
        }
    }

    /**
     * 保存到本地存储，利于其他方法的获取
     */
    private void setFtpInfo(FtpData data) {
        if (null != data) {
            mSharedFileUtils.setFtpUser(data.getData().getFtp_user());
            mSharedFileUtils.setFtpPwd(data.getData().getFtp_pwd());
            mSharedFileUtils.setFtpUploadPath(data.getData().getFtp_url());
            mSharedFileUtils.setFtpRoot(data.getData().getFtp_root());
            // Also stored in a static field of ConfigProblemFeedback, visible to any code reading
            // that field after this call.
            ConfigProblemFeedback.remoteRootpath = data.getData().getFtp_root();

        }
    }

    /**
     * 上传文件到ftp
     */
    private Observable<String> startUpLoadFileFromFtp(final List<String> listfile, final String remote) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> observableEmitter) throws IOException {
                if (!observableEmitter.isDisposed()) {
                    // Drops the first six characters of the stored upload path; e.g. "abcdefhost"
                    // gives "host". A stored path shorter than six characters makes substring
                    // throw, which ends in onError.
                    FTP ftp = new FTP(mSharedFileUtils.getFtpUser(), mSharedFileUtils.getFtpPwd(), mSharedFileUtils.getFtpUploadPath().substring(6));
                    LinkedList<File> files = new LinkedList<>();
                    for (String s : listfile) {
                        File file = new File(s);
                        files.add(file);
                    }
                    // Called with the listener given to the constructor. An IOException here skips
                    // onComplete and goes to onError instead.
                    ftp.uploadMultiFile(files, remote, mListener);
                    observableEmitter.onComplete();
                }
            }
        });
    }


    /**
     * 请求服务器
     */
    public void sendParamsToServer(String url, Map<String, Object> params, final IFeedbackResult result) {
        Logger.logInfo(TAG, "--params--" + params.toString());
        okHttpHelper.post(url, params, new BaseCallback<FtpData>() {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFailure(Request request, IOException e) {
                resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
            }

            @Override
            public void onSuccess(Response response, FtpData ftpData) {
                // The catch also covers exceptions thrown by the result callback itself, which are
                // then reported as a FAIL with "error".
                try {
                    if (response.isSuccessful()) {
                        //已经拿data的json对象
                        if (ftpData != null && ftpData.getResultcode() != null) {
                            // Reports SUCCESS or FAIL with the server's own result code as the
                            // info text.
                            if (ftpData.getResultcode().equals(ConfigProblemFeedback.problem_feedback_success)) {
                                //呼叫成功
                                resultCallFunctionInfo(result, IFeedbackResult.RESULT.SUCCESS, ftpData.getResultcode());
                            } else {
                                //呼叫失败
                                resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, ftpData.getResultcode());
                            }
                        }
                    }
                } catch (Exception e) {
                    //请求出错
                    resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
                }
            }

            @Override
            public void onRequestComplete(Response response) {
            }
        });
    }

    /**
     * 请求服务器
     */
    public void sendParamsToServerOss(String url, Map<String, Object> params, final IFeedbackResult result) {
        okHttpHelper.post(url, params, new BaseCallback<BaseHttpRespond>() {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFailure(Request request, IOException e) {
                resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
            }

            @Override
            public void onSuccess(Response response, BaseHttpRespond httpRespond) {

                // A null httpRespond or null result code throws inside the try, and the catch
                // reports that as a FAIL with "error".
                try {
                    if (response.isSuccessful()) {
                        //已经拿data的json对象
                        if (httpRespond.getResult().equals("10000")) {
                            //呼叫成功
                            resultCallFunctionInfo(result, IFeedbackResult.RESULT.SUCCESS, httpRespond.getResult());
                        } else {
                            //呼叫失败
                            resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, httpRespond.getResult());
                        }
                    }
                } catch (Exception e) {
                    //请求出错
                    resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
                }
            }

            @Override
            public void onRequestComplete(Response response) {

            }
        });
    }

    public void upLoadProblemInfo(final String okResult, final String callServiceno, final List<String> listfile, final String remoteRootpath, final IFeedbackResult result) {
        // An empty file list reports success at once, without contacting the server.
        if (listfile.size() == 0) {
            resultCallFunction(result);
            return;
        }
        Observable<FtpData> ftpInfo = getFtpInfo(result);
        // Null means no login user was stored, so no request is attempted.
        if (ftpInfo == null) {
            resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
            return;
        }
        // The FTP-info request is posted from an io thread, and onNext and onError run on the main
        // thread.
        ftpInfo
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FtpData>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull FtpData data) {
                        // getFtpInfo emits only replies carrying problem_feedback_success, so the
                        // upload starts only when okResult equals that code. Otherwise the emitted
                        // code is reported as a failure.
                        if (data.getResultcode().equals(okResult)) {
                            getResultUpLoadFileFromFtp(callServiceno, listfile, remoteRootpath, result);
                        } else {
                            resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, data.getResultcode());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        resultCallFunctionInfo(result, IFeedbackResult.RESULT.FAIL, "error");
                    }

                    @Override
                    public void onComplete() {
                    }
                });


    }
}
