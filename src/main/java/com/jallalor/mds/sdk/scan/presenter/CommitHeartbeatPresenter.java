/*
 * Sends heartbeat packets of a numbered type through VinUtils.dsMaintainHeartbeat and reports each
 * outcome with that same type. One process-wide instance is shared, and it holds one callback.
 * Every error, request failure, token error or rejected response becomes callbackFailure; an
 * accepted response becomes callbackSuccess. setCallback returns the instance, so it chains with
 * getInstance. A later setCallback replaces the receiver for replies that have not yet arrived.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.BaseRsp;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 提交心跳包Presenter
 */

public class CommitHeartbeatPresenter {
    /**
     * Source-only marker for int parameters meant to take the HEARTBEAT_TYPE_* constants; it lists
     * no allowed values, so nothing is checked.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HeartbeatType {
    }

    /**
     * 上传GPS数据
     */
    public static final int HEARTBEAT_TYPE_GPS = 0;
    /**
     * 监测设备状态
     */
    public static final int HEARTBEAT_TYPE_DETECTION_STATE = 1;
    /**
     * 运行时间
     */
    public static final int HEARTBEAT_TYPE_RUNNING_TIME = 2;
    /**
     * 推送消息确认
     */
    public static final int HEARTBEAT_TYPE_CONFIRM_PUSH = 3;
    /**
     * app版本
     */
    public static final int HEARTBEAT_TYPE_APP_VERSION = 4;
    /**
     * ds状态
     */
    public static final int HEARTBEAT_TYPE_DS_STATE = 5;
    /**
     * 单例对象
     */
    private static CommitHeartbeatPresenter heartbeatPresenter;
    /**
     * 回调接口
     */
    private ICommitHeartbeatCallback mCallback;

    /**
     * 回调失败
     */
    private void callbackFailure(@HeartbeatType int type, Throwable message) {
        if (mCallback != null) {
            mCallback.commitHeartbeatFailure(type, message);
        }
    }

    /**
     * 回调成功
     */
    private void callbackSuccess(@HeartbeatType int type) {
        if (mCallback != null) {
            mCallback.commitHeartbeatSuccess(type);
        }
    }

    private CommitHeartbeatPresenter() {
    }

    /**
     * The instance is created lazily; the second check inside the lock stops concurrent first
     * calls from building two instances.
     */
    public static CommitHeartbeatPresenter getInstance() {
        if (heartbeatPresenter == null) {
            synchronized (CommitHeartbeatPresenter.class) {
                if (heartbeatPresenter == null) {
                    heartbeatPresenter = new CommitHeartbeatPresenter();
                }
            }
        }
        return heartbeatPresenter;
    }

    /**
     * 提交心跳包
     */
    public synchronized void commitHeartbeat(@HeartbeatType int heartbeatType, String data) {
        Logger.d("TAG", "commitHeartbeat : " + data);
        VinUtils.dsMaintainHeartbeat(heartbeatType, data, new SimpleOkHttpCallback<BaseRsp>() {
            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                Logger.d("TAG", "commitHeartbeat error");
                callbackFailure(heartbeatType, e);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                Logger.d("TAG", "commitHeartbeat failure");
                callbackFailure(heartbeatType, e);
            }

            @Override
            public void onTokenError(Response response, int resultCode) {
                super.onTokenError(response, resultCode);
                Logger.d("TAG", "commitHeartbeat error");
                // A token error carries no exception, so the result code becomes the Throwable
                // message: code 401 gives "401".
                callbackFailure(heartbeatType, new Throwable(String.valueOf(resultCode)));
            }

            @Override
            public void onSuccess(Response response, BaseRsp baseRsp) {
                super.onSuccess(response, baseRsp);
                // Success needs a non-null response whose isSuccess is true; anything else is
                // reported as a server data error.
                if (baseRsp != null && baseRsp.isSuccess()) {
                    Logger.d("TAG", "commitHeartbeat success");
                    callbackSuccess(heartbeatType);
                } else {
                    Logger.d("TAG", "commitHeartbeat failure");
                    callbackFailure(heartbeatType, new Throwable("服务器数据异常"));
                }
            }
        });
    }

    /**
     * Returns this for chaining, as in getInstance().setCallback(cb).commitHeartbeat(type, data).
     */
    public CommitHeartbeatPresenter setCallback(ICommitHeartbeatCallback callback) {
        this.mCallback = callback;
        return this;
    }
}
