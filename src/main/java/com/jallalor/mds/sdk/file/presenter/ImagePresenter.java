/*
 * Uploads an image as a base64 data URI and fetches OSS path data for a given type. uploadImage
 * wraps a single POST in an RxJava Observable. Each subscription encodes the file and sends the
 * request, then either emits the parsed bean once and completes, or signals an error for transport
 * or token failures. getOssPath issues a GET and, on result 10000, passes the data to the view's
 * onOssPathLoaded; other codes and transport errors go to HttpRespondCode.
 */
package com.jallalor.mds.sdk.file.presenter;

import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.file.FileUtilsKt;
import com.jallalor.mds.sdk.certification.OssPathCallback;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.technicianinformation.bean.OssFilePathBean;
import com.jallalor.mds.sdk.technicianinformation.bean.UploadImageBean;

import okhttp3.Response;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImagePresenter extends BasePresenter3 {
    private OssPathCallback view;

    public ImagePresenter(OssPathCallback view) {
        this.view = view;
        view.getSharedFileUtils();
    }

    /**
     * uploadImage never uses view, so it does not depend on the constructor that takes a view.
     */
    public ImagePresenter() {
    }

    public Observable<UploadImageBean> uploadImage(final String url, final File file) {
        // Nothing runs until someone subscribes, and each new subscriber triggers another encode
        // and request. The file is read on whatever thread subscribe runs on.
        return Observable.create(new ObservableOnSubscribe<UploadImageBean>() {
            @Override
            public void subscribe(final ObservableEmitter<UploadImageBean> emitter) {
                Map<String, Object> map = new HashMap<>();
                String base64Image = FileUtilsKt.toBase64DataUri(file);
                map.put("method", "ims.bid.base.uploadImage");
                map.put("base64Image", base64Image);
                // Result codes are not checked here, so any parsed bean is emitted and the
                // subscriber has to inspect getResult.
                mOkHttpRequest.post(url, map, new SimpleOkHttpCallback<UploadImageBean>() {
                    @Override
                    public void onSuccess(Response request, UploadImageBean result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Response request, int errorCode, Exception e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onTokenError(Response request, int errorCode) {
                        // A token failure has no exception of its own, so one is created to carry
                        // the code into onError.
                        emitter.onError(new IllegalStateException("Token error, code " + errorCode));
                    }
                });
            }
        });
    }

    /**
     * 获取OSS地址
     */
    public void getOssPath(String url, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", "ims.bid.oss.path");
        map.put("type", type);
        mOkHttpRequest.get(url, map, new SimpleOkHttpCallback<OssFilePathBean>() {
            @Override
            public void onSuccess(Response request, OssFilePathBean result) {
                if ("10000".equals(result.getResult())) {
                    view.onOssPathLoaded(result.getData());
                } else {
                    HttpRespondCode.handleRespond(view.getActivity(), result.getResult());
                }

            }

            @Override
            public void onError(Response request, int errorCode, Exception e) {
                super.onError(request, errorCode, e);
                // After the base handling, transport errors are passed to HttpRespondCode with the
                // code "0".
                HttpRespondCode.handleRespond(view.getActivity(), "0");
            }
        });
    }
}
