/*
 * Shows the shop's three certification images (business license, ID card front and ID card back)
 * with their review state, and uploads and submits new ones. onCreate asks CertificationPresenter
 * for the current record. showCertification turns a record into three PicInfo objects, binds them
 * to PicAuthView widgets and sets the submit button from the record's state. Pressing submit runs
 * uploadAndSubmit, which uploads each image that is still a local file, swaps its path for the
 * returned URL and then sends all three paths through CertificationSubmitPresenter. onSubmitResult
 * renders the submit response the same way as a loaded record.
 */
package com.jallalor.mds.storeInfo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.certification.presenter.CertificationPresenter;
import com.jallalor.mds.sdk.certification.presenter.CertificationSubmitPresenter;
import com.jallalor.mds.sdk.certification.view.CertificationSubmitView;
import com.jallalor.mds.sdk.certification.view.CertificationView;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.file.presenter.ImagePresenter;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessCertificationBean;
import com.jallalor.mds.sdk.storeinfomation.bean.BusinessCertifiedDto;
import com.jallalor.mds.sdk.technicianinformation.bean.UploadImageBean;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.customview.PicAuthView;
import com.jallalor.mds.view.customview.PicInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.loader.ImageHelper;
import com.lzy.imagepicker.view.CropImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ShopAuthActivity extends ActivityBase implements com.lzy.imagepicker.loader.Host, CertificationView,
        CertificationSubmitView, View.OnClickListener {

    private ImagePresenter uploadApi;
    private CertificationPresenter certPresenter;
    private CertificationSubmitPresenter submitPresenter;
    @ViewInject(R.id.pavIdCardFronte)
    private PicAuthView frontPicView;
    @ViewInject(R.id.pavIdCardReverse)
    private PicAuthView reversePicView;
    @ViewInject(R.id.pavBusinessLicense)
    private PicAuthView licensePicView;

    @ViewInject(R.id.btSubmit)
    private Button submitButton;
    @ViewInject(R.id.tvHintMsg)
    private TextView hintText;

    /**
     * These three objects are created only by showCertification with a non-null record.
     * uploadAndSubmit dereferences all three, so it depends on that having happened.
     */
    private PicInfo licensePicInfo;
    private PicInfo cardFrontInfo;
    private PicInfo cardReverseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.jbt_color));
        mTitleBar.setBackground(getResources().getDrawable(R.drawable.title_bg));
        mTitleBar.setTitleText("资料认证");
        mLead.setVisibility(View.GONE);

        uploadApi = new ImagePresenter();
        submitPresenter = new CertificationSubmitPresenter(this);
        certPresenter = new CertificationPresenter(this);

        // Loads the current certification record. showCertification renders such a record,
        // including the case where it is null.
        certPresenter.loadCertification(AppConfig.apiBaseUrl);
        setListener();
    }

    /**
     * Builds one upload task for each image whose path names an existing local file. A null path,
     * or one that is not a local file (such as a URL kept from an earlier upload), is submitted
     * unchanged. With no tasks the paths are submitted at once; otherwise every upload must
     * succeed before the submit.
     */
    private void uploadAndSubmit() {
        List<Observable<UploadImageBean>> tasks = new ArrayList<>();

        if (licensePicInfo.getPicPath() != null) {
            File file = new File(licensePicInfo.getPicPath());
            if (file.exists()) {
                // The cache file name is fixed now from the current time in milliseconds, and the
                // file receives the compressed copy.
                File cacheFile = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
                tasks.add(Observable.just(licensePicInfo.getPicPath())
                        .map(new Function<String, File>() {
                            @Override
                            public File apply(String path) {
                                //压缩营业执照图片
                                ImageCompressor.CompressConfig config = new ImageCompressor.CompressConfig();
                                config.format = Bitmap.CompressFormat.JPEG;
                                config.maxWidth = 800;
                                config.maxHeight = 480;
                                config.uri = Uri.fromFile(new File(licensePicInfo.getPicPath()));
                                config.file = cacheFile;
                                boolean result = ImageCompressor.compress(context, config);
                                if (!result) {
                                    // A compression failure becomes an error in the stream; it
                                    // reaches onError below and stops the whole submission.
                                    throw Exceptions.propagate(new IOException("图片压缩失败!"));
                                }
                                return cacheFile;
                            }
                        })
                        .flatMap(new Function<File, Observable<UploadImageBean>>() {
                            @Override
                            public Observable<UploadImageBean> apply(File file) {
                                return uploadApi.uploadImage(AppConfig.apiBaseUrl, file);
                            }
                        })
                        .map(new Function<UploadImageBean, UploadImageBean>() {
                            @Override
                            public UploadImageBean apply(UploadImageBean result) {
                                // Result code "10000" counts as success, and the local path is
                                // replaced by the server URL that the final submit sends. Any
                                // other code fails the stream with the server's message.
                                if (result.getResult().equals("10000")) {
                                    licensePicInfo.setPicPath(result.getUrl());
                                } else {
                                    throw Exceptions.propagate(new IllegalStateException(result.getMessage()));
                                }
                                return result;
                            }
                        })
                );
            }
        }
        if (cardFrontInfo.getPicPath() != null) {
            File file = new File(cardFrontInfo.getPicPath());
            // The ID card front is uploaded from its original file without compression, using the
            // same success check.
            if (file.exists()) tasks.add(uploadApi.uploadImage(AppConfig.apiBaseUrl, file)
                    .map(new Function<UploadImageBean, UploadImageBean>() {
                        @Override
                        public UploadImageBean apply(UploadImageBean result) {
                            if (result.getResult().equals("10000")) {
                                cardFrontInfo.setPicPath(result.getUrl());
                            } else {
                                throw Exceptions.propagate(new IllegalStateException(result.getMessage()));
                            }
                            return result;
                        }
                    }));
        }
        if (cardReverseInfo.getPicPath() != null) {
            File file = new File(cardReverseInfo.getPicPath());
            if (file.exists()) tasks.add(uploadApi.uploadImage(AppConfig.apiBaseUrl, file)
                    .map(new Function<UploadImageBean, UploadImageBean>() {
                        @Override
                        public UploadImageBean apply(UploadImageBean result) {
                            if (result.getResult().equals("10000")) {
                                cardReverseInfo.setPicPath(result.getUrl());
                            } else {
                                throw Exceptions.propagate(new IllegalStateException(result.getMessage()));
                            }
                            return result;
                        }
                    }));
        }

        // With nothing local to upload, the current paths are submitted directly, without the
        // loading dialog.
        if (tasks.size() == 0) {
            submitPresenter.submitCertification(AppConfig.apiBaseUrl,
                    licensePicInfo.getPicPath(),
                    cardFrontInfo.getPicPath(),
                    cardReverseInfo.getPicPath());
        } else {
            // zip waits until every upload task has produced a result and fails as soon as any
            // task fails. The combined array is not used, because the map steps have already
            // written the URLs into the PicInfo objects. The work, including compression and those
            // writes, runs on the IO scheduler, and the callbacks run on the main thread.
            Observable.zip(tasks, new Function<Object[], Object>() {
                @Override
                public Object apply(Object[] objects) {
                    return objects;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The loading dialog appears when the subscription starts and is dismissed on
                    // error or on completion.
                    LoadingDialog.showLoading(context, "正在提交...", false, false, null);
                }

                @Override
                public void onNext(Object o) {
                    // By this point each uploaded PicInfo holds its server URL. The submit
                    // therefore gets URLs for new images and the stored values for the rest.
                    submitPresenter.submitCertification(AppConfig.apiBaseUrl, licensePicInfo.getPicPath(), cardFrontInfo.getPicPath(), cardReverseInfo.getPicPath());
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoading();
                    // Any failure (compression, upload or a non-success code) ends in this one
                    // generic toast, and nothing is submitted.
                    ToastUtil.showToastWithDuration(context, "出现异常！！", Toast.LENGTH_SHORT);
                }

                @Override
                public void onComplete() {
                    LoadingDialog.dismissLoading();
                }
            });
        }

    }

    public void setListener() {
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                uploadAndSubmit();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_auth;
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Supplies no progress dialog for the view contract; uploadAndSubmit manages LoadingDialog
        // itself.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to the image picker's ImageHelper.
        ImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSubmitResult(BusinessCertificationBean result) {
        // A submit response is rendered exactly like a loaded record, which rebuilds the PicInfo
        // objects and updates the button.
        showCertification(result);
    }

    @Override
    public void showCertification(BusinessCertificationBean result) {
        BusinessCertifiedDto dto = null;
        // With no record, the button stays visible but disabled and no PicInfo objects are created
        // here, so uploadAndSubmit can't be started by the button.
        if (result == null) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("提交");
            submitButton.setEnabled(false);
            hintText.setText("注:  请完善金粉店后, 再添加认证图片");
            ToastUtil.showToastWithDuration(context,"没有完善金粉店信息", Toast.LENGTH_SHORT);
        } else {
            dto = result.getData();
            // A record whose data is null still yields PicInfo objects, each with state 0 and a
            // null comment and path.
            licensePicInfo = new PicInfo(dto != null ? dto.getBusinessState() : 0,
                    dto != null ? dto.getBusinessComment() : null,
                    dto != null ? dto.getBusinessLicense() : null);
            // Before the license picker opens, the shared ImagePicker singleton is set to pick one
            // image, allow the camera and skip cropping.
            licensePicView.setOnPrePicker(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    //配置图片选择器
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setImageLoader(new com.lzy.imagepicker.loader.GlideImageLoader());
                    imagePicker.setShowCamera(true);
                    imagePicker.setCrop(false);
                    imagePicker.setMultiMode(false);
                    imagePicker.setSaveRectangle(true);
                    imagePicker.setSelectLimit(1);
                    imagePicker.setStyle(CropImageView.Style.RECTANGLE);

                    return null;
                }
            });
            // All three views are bound with this activity, which implements the image picker's
            // Host interface.
            licensePicView.bindInfo(this, licensePicInfo, true);


            cardFrontInfo = new PicInfo(dto != null ? dto.getCardFrontState() : 0,
                    dto != null ? dto.getCardFrontComment() : null,
                    dto != null ? dto.getIdCardFront() : null);
            frontPicView.bindInfo(this, cardFrontInfo, true);

            cardReverseInfo = new PicInfo(dto != null ? dto.getCardReverseState() : 0,
                    dto != null ? dto.getCardReverseComment() : null,
                    dto != null ? dto.getIdCardReverse() : null);
            reversePicView.bindInfo(this, cardReverseInfo, true);

            // A missing dto counts as state 0 and takes the default branch. States 1 and 3 hide
            // the button, state 2 offers a resubmission, and any other value offers a first
            // submission.
            switch (dto != null ? dto.getState() : 0) {
                case 1:
                    submitButton.setVisibility(View.GONE);
                    break;
                case 2:
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("重新提交");
                    submitButton.setEnabled(true);
                    break;
                case 3:
                    submitButton.setVisibility(View.GONE);
                    break;
                default:
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("提交");
                    submitButton.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void loginAgain() {
        // Presenter callback that sends the user to the login screen.
        toLoginActivity();
    }

}
