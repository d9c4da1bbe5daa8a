/*
 * Shows the technician's ID card front and back pictures with their review state and lets the user
 * submit them for certification. On creation it asks CertifiedInfoPresenter for the current
 * record; the result arrives through onCertificationLoaded, which builds frontPic and reversePic
 * and decides how the submit button looks. Pressing submit uploads each picture that is still a
 * local file, swaps its path for the returned URL, then hands both paths to IdCardSubmitPresenter.
 * Image picker results reach the picker helper through onActivityResult.
 */
package com.jallalor.mds.technicianInfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.file.presenter.CertifiedInfoContract;
import com.jallalor.mds.sdk.file.presenter.CertifiedInfoPresenter;
import com.jallalor.mds.sdk.file.presenter.IdCardSubmitContract;
import com.jallalor.mds.sdk.file.presenter.IdCardSubmitPresenter;
import com.jallalor.mds.sdk.file.presenter.ImagePresenter;
import com.jallalor.mds.sdk.certification.CertificationCallback;
import com.jallalor.mds.sdk.certification.CertificationListener;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianCertificationBean;
import com.jallalor.mds.sdk.technicianinformation.bean.TechnicianCertifiedDto;
import com.jallalor.mds.sdk.technicianinformation.bean.UploadImageBean;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.customview.PicAuthView;
import com.jallalor.mds.view.customview.PicInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：技师认证页面
 * <p>
 */
public class TechAuthActivity extends ActivityBase implements com.lzy.imagepicker.loader.Host, CertificationCallback,
        CertificationListener, View.OnClickListener {

    @ViewInject(R.id.pavIdCardFronte)
    private PicAuthView frontView;

    @ViewInject(R.id.pavIdCardReverse)
    private PicAuthView reverseView;

    @ViewInject(R.id.btSubmit)
    private Button submitButton;

    @ViewInject(R.id.tvHintMsg)
    private TextView hintText;

    /**
     * Front picture state, comment and path; the path is either a server value or a local file,
     * and uploadAndSubmit tells them apart by whether the file exists, overwriting a local path
     * with the uploaded URL.
     */
    private PicInfo frontPic;

    private PicInfo reversePic;

    /**
     * Uploads a single file and yields one UploadImageBean per call; used only by uploadAndSubmit.
     */
    private ImagePresenter imageUploader;

    private IdCardSubmitContract submitPresenter;

    private CertifiedInfoContract infoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.jbt_color));
        mTitleBar.setBackground(getResources().getDrawable(R.drawable.title_bg));

        mTitleBar.setTitleText("技师认证");
        mLead.setVisibility(View.GONE);

        imageUploader = new ImagePresenter();
        submitPresenter = new IdCardSubmitPresenter(this);
        infoPresenter = new CertifiedInfoPresenter(this);
        // Starts loading the certification record; uploadAndSubmit reads frontPic and reversePic,
        // which are only built once this record arrives.
        infoPresenter.getCertifiedInfo(AppConfig.apiBaseUrl);
        setListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tech_auth;
    }

    public void setListener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the image picker library can deliver the chosen picture.
        com.lzy.imagepicker.loader.ImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A switch on resource ids needs this suppression because such ids are not compile-time
     * constants in library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSubmit:
                uploadAndSubmit();
                break;
        }
    }

    /**
     * Builds one upload Observable per picture whose path names an existing file; a path that is
     * not a local file, for example an http URL, is submitted unchanged.
     */
    private void uploadAndSubmit() {
        List<io.reactivex.Observable<UploadImageBean>> uploadList = new ArrayList<>();
        if (frontPic != null && frontPic.getPicPath() != null) {
            File frontFile = new File(frontPic.getPicPath());
            if (frontFile.exists()) {
                uploadList.add(imageUploader
                        .uploadImage(AppConfig.apiBaseUrl, frontFile)
                        .map(new io.reactivex.functions.Function<UploadImageBean, UploadImageBean>() {
                            @Override
                            public UploadImageBean apply(UploadImageBean bean) {
                                // Any result other than "10000" becomes an error: propagate
                                // throws, so the zip below fails and onError runs instead of the
                                // submit.
                                if (!bean.getResult().equals("10000")) {
                                    //提交失败
                                    io.reactivex.exceptions.Exceptions.propagate(new IllegalStateException(bean.getMessage()));
                                    throw null;
                                }
                                // On success the local path is overwritten with the uploaded URL,
                                // so the later submit sends the URL.
                                frontPic.setPicPath(bean.getUrl());
                                return bean;
                            }
                        }));
            }
        }
        if (reversePic != null && reversePic.getPicPath() != null) {
            File reverseFile = new File(reversePic.getPicPath());
            if (reverseFile.exists()) {
                uploadList.add(imageUploader
                        .uploadImage(AppConfig.apiBaseUrl, reverseFile)
                        .map(new io.reactivex.functions.Function<UploadImageBean, UploadImageBean>() {
                            @Override
                            public UploadImageBean apply(UploadImageBean bean) {
                                if (!bean.getResult().equals("10000")) {
                                    //提交失败
                                    io.reactivex.exceptions.Exceptions.propagate(new IllegalStateException(bean.getMessage()));
                                    throw null;
                                }
                                // Same as for the front picture: the back picture's local path
                                // becomes its uploaded URL.
                                reversePic.setPicPath(bean.getUrl());
                                return bean;
                            }
                        }));
            }
        }
        if (uploadList.size() != 0) {
            // zip emits only after every upload has emitted, so onNext submits once with both
            // pictures uploaded; the combined array itself is not used. Uploads run on the io
            // scheduler and callbacks return on the main thread, where the dialog and presenter
            // calls are made.
            io.reactivex.Observable.zip(uploadList, new io.reactivex.functions.Function<Object[], Object>() {
                @Override
                public Object apply(Object[] results) {
                    return results;
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<Object>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                            // The loading dialog appears as soon as the chain is subscribed and is
                            // dismissed in onComplete or onError.
                            LoadingDialog.show(context, "正在提交...",
                                    false, false, null);
                        }

                        @Override
                        public void onNext(Object obj) {
                            // Both paths are read here, after the map steps have replaced any
                            // uploaded ones with URLs.
                            submitPresenter.submitIdCard(AppConfig.apiBaseUrl, frontPic.getPicPath(),
                                    reversePic.getPicPath());
                        }

                        @Override
                        public void onError(Throwable t) {
                            t.printStackTrace();
                            LoadingDialog.dismiss();
                            // A failed upload ends here with a toast, so no submit is sent for
                            // that attempt.
                            ToastUtil.showToastWithDuration(TechAuthActivity.this, "出现异常！！", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.dismiss();
                        }
                    });
        } else {
            // No local files to upload: the existing paths are submitted directly, without a
            // loading dialog.
            submitPresenter.submitIdCard(AppConfig.apiBaseUrl, frontPic.getPicPath(),
                    reversePic.getPicPath());
        }
    }

    @Override
    public void loginAgain() {
        // Delegates to the base activity's navigation to the login screen.
        toLoginActivity();
    }

    @Override
    public void onCertificationLoaded(TechnicianCertificationBean bean) {
        // The initial load and later updates share one rendering path.
        onCertificationUpdated(bean);
    }

    @Override
    public void onCertificationUpdated(TechnicianCertificationBean bean) {
        // No record: the button stays visible but disabled, and the hint asks for technician info
        // first.
        if (null == bean) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("提交");
            submitButton.setEnabled(false);
            hintText.setText("注:  请完善技师信息后, 再添加认证图片");
            ToastUtil.showToastWithDuration(context, "没有完善技师信息", Toast.LENGTH_SHORT);
        } else {
            // A null dto falls back to state 0 and a null comment and path for each picture.
            TechnicianCertifiedDto dto = bean.getData();
            // 初始化认证的类型与内容
            frontPic = new PicInfo((dto != null) ? dto.getCardFrontState() : 0,
                    (dto != null) ? dto.getCardFrontComment() : null, (null != dto) ? dto.getIdCardFront() : null);
            frontView.bindInfo(TechAuthActivity.this, frontPic, true);
            reversePic = new PicInfo((null != dto) ? dto.getCardReverseState() : 0,
                    (null != dto) ? dto.getCardReverseComment() : null, (null != dto) ? dto.getIdCardReverse() : null);
            reverseView.bindInfo(TechAuthActivity.this, reversePic, true);
            // The overall state sets the button: 1 and 3 hide it, 2 shows it as a resubmit, and 0
            // or any other value shows a plain enabled submit.
            switch ((dto != null) ? dto.getState() : 0) {
                case 0:
                default:
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("提交");
                    submitButton.setEnabled(true);
                    break;
                case 3:
                    submitButton.setVisibility(View.GONE);
                    break;
                case 1:
                    submitButton.setVisibility(View.GONE);
                    break;
                case 2:
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("重新提交");
                    submitButton.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Returns no dialog; this screen shows its own LoadingDialog during uploads.
        return null;
    }
}
