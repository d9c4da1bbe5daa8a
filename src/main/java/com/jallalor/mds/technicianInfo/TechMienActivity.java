/*
 * Shows a technician's front picture and four work pictures and returns them to the caller as a
 * small JSON object in the "picInfoList" extra with result code 1001. The pictures come from the
 * TechStyleListBean passed in, and the submit button is hidden when the caller identifies itself
 * as the info page. Pressing submit writes each non-empty current path into jsonBuilder and
 * finishes through resultHandler without uploading anything. A second path starts in
 * onOssPathLoaded, which creates an OssUploader and uploads the pictures one at a time; onSuccess
 * and onError2 each add one entry and advance uploadIndex until uploadNext closes the object and
 * finishes the same way.
 */
package com.jallalor.mds.technicianInfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.file.OssUploader;
import com.jallalor.mds.sdk.file.presenter.FileUtilsPresenter;
import com.jallalor.mds.sdk.file.presenter.ImagePresenter;
import com.jallalor.mds.sdk.certification.CertificationBase;
import com.jallalor.mds.sdk.certification.OssPathCallback;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.technicianinformation.bean.OssPathBean;
import com.jallalor.mds.sdk.technicianinformation.bean.TechStyleListBean;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.TitleBar;
import com.jallalor.mds.view.customview.PicAuthView;
import com.jallalor.mds.view.customview.PicInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：技师风采页面
 * <p>
 */
public class TechMienActivity extends ActivityBase implements com.lzy.imagepicker.loader.Host, CertificationBase,
        View.OnClickListener, OssPathCallback, OssUploader.SuccessListener, OssUploader.ErrorListener {

    /**
     * Caller names compared with the "form_type" extra; a match with infoActivityName hides the
     * submit button.
     */
    public static String infoActivityName = "TechnicianInfoActivity";//技师认证-信息页面类名称
    public static String editActivityName = "EditTechActivity";//编辑模块的活动名称;

    @ViewInject(R.id.pavFront)
    private PicAuthView frontView;

    @ViewInject(R.id.pavWork1)
    private PicAuthView workView1;

    @ViewInject(R.id.pavWork2)
    private PicAuthView workView2;

    @ViewInject(R.id.pavWork3)
    private PicAuthView workView3;

    @ViewInject(R.id.pavWork4)
    private PicAuthView workView4;

    @ViewInject(R.id.btSubmit)
    private Button submitButton;

    /**
     * Value of the "form_type" extra, naming the screen that opened this one.
     */
    private String formType;

    private PicInfo frontPic;

    private PicInfo workPic1;

    private PicInfo workPic2;

    private PicInfo workPic3;

    private PicInfo workPic4;

    /**
     * Upload settings from onOssPathLoaded; its path and download URL are passed to every
     * uploadFile call.
     */
    private OssPathBean ossPath;

    private TechStyleListBean styleList;

    /**
     * Created only in onOssPathLoaded; uploadNext does nothing while it is null.
     */
    private OssUploader ossUploader;

    /**
     * Builds the result object as text: "{", then one "key":"value", entry per picture, and
     * finally "}" with the last comma removed.
     */
    private StringBuilder jsonBuilder = new StringBuilder();

    /**
     * Pictures in a fixed order, front then work one to four; an index into this list selects both
     * the picture and its JSON key.
     */
    private List<PicInfo> picList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setTitleText("金粉技师风采");
        mLead.setVisibility(View.GONE);

        // Both presenters receive this activity, and no reference to them is kept here.
        new ImagePresenter(this);
        new FileUtilsPresenter(this);

        initData();
        setListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tech_mien;
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        // Once a bundle exists, "styleList" is read without a null check; each picture starts with
        // state 0 and no comment, only a path.
        styleList = (TechStyleListBean) bundle.getSerializable("styleList");
        formType = bundle.getString("form_type");
        frontPic = new PicInfo(0, null, styleList.getFrontView());
        workPic1 = new PicInfo(0, null, styleList.getWorkPhotoOne());
        workPic2 = new PicInfo(0, null, styleList.getWorkPhotoTwo());
        workPic3 = new PicInfo(0, null, styleList.getWorkPhotoThree());
        workPic4 = new PicInfo(0, null, styleList.getWorkPhotoFour());

        //自己设置控件显示状态
        frontView.bindInfo(TechMienActivity.this, frontPic, false);
        // Each view is bound with false as its third argument and then has its authed display
        // turned off.
        frontView.setShowAuthed(false);
        workView1.bindInfo(TechMienActivity.this, workPic1, false);
        workView1.setShowAuthed(false);
        workView2.bindInfo(TechMienActivity.this, workPic2, false);
        workView2.setShowAuthed(false);
        workView3.bindInfo(TechMienActivity.this, workPic3, false);
        workView3.setShowAuthed(false);
        workView4.bindInfo(TechMienActivity.this, workPic4, false);
        workView4.setShowAuthed(false);

        // equals is called on the constant, so a missing form_type simply leaves the button
        // visible.
        if (infoActivityName.equals(formType)) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        submitButton.setOnClickListener(this);
        mTitleBar.setOnTitleBarViewClickListener(new TitleBar.OnTitleBarViewClickListener() {
            @Override
            public void onTitleBarLeftViewClickListener() {
                onBackPressed();
            }

            @Override
            public void onTitleBarRightViewClickListener() {

            }

            @Override
            public void onTitleBarTitleTextClickListener() {

            }
        });
    }

    @Override
    public void onOssPathLoaded(OssPathBean ossPath) {
        // A null path is ignored, so no uploader is created and no upload starts.
        if (ossPath != null) {
            this.ossPath = ossPath;
            // init ossUploader
            ossUploader = new OssUploader(context, ossPath.getKeyId(),
                    ossPath.getKeySecret(), ossPath.getUploadUrl(),
                    ossPath.getBucket(), this::onSuccess,
                    this::onError2);
            // The object is opened here; uploadNext only proceeds if a submit press has already
            // filled picList, and it starts from the current uploadIndex.
            jsonBuilder.append("{");
            uploadNext();
        }
    }

    @Override
    public Dialog getHttpRequestProgress() {
        // Returns null while a loading dialog is already showing so a second one is not opened;
        // otherwise it shows and returns a new one.
        return LoadingDialog.isShowing() ? null
                : LoadingDialog.show(context, "正在提交...",
                false, false, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.lzy.imagepicker.loader.ImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSubmit:
                // The list, index and builder are rebuilt on every press so repeated presses start
                // from an empty object.
                picList.clear();
                picList.add(this.frontPic);
                picList.add(this.workPic1);
                picList.add(this.workPic2);
                picList.add(this.workPic3);
                picList.add(this.workPic4);

                uploadIndex = 0;
                jsonBuilder.setLength(0);
                jsonBuilder.append("{");
                // Entries are written from the current paths in list order; this path never calls
                // the uploader.
                for (int i = 0; i < picList.size(); i++) {
                    String picPath = picList.get(i).getPicPath();
                    appendPicJson(i, picPath);
                }
                break;
        }
    }

    /**
     * Writes one "key":"path", entry for the picture at index when its path is non-empty, e.g.
     * only the front path "a" set leaves {"frontView":"a", before closing. After the last index it
     * posts message 1001 so the object is closed and returned.
     */
    private void appendPicJson(int index, String picPath) {
        switch (index) {
            case 0:
                //前视图
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "frontView" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 1:
                //作品照片1
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoOne" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 2:
                //作品照片2
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoTwo" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 3:
                //作品照片3
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoThree" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 4:
                //作品照片4
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoFour" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
        }

        // The message is queued, so closing runs after onClick returns, once all five entries have
        // been written.
        if (index == picList.size() - 1) {
            resultHandler.sendEmptyMessage(1001);
        }
    }

    /**
     * Position in picList of the picture being uploaded; reset to 0 on submit and after finishing.
     */
    private int uploadIndex = 0;

    /**
     * Upload success: the returned key, not the local path, is stored under the JSON key for
     * uploadIndex, then the next picture is uploaded.
     */
    @Override
    public void onSuccess(String key) {
        //上传成功回调
        switch (uploadIndex) {
            case 0:
                //前视图
                jsonBuilder.append("\"" + "frontView" + "\"");//键
                jsonBuilder.append(":");
                jsonBuilder.append("\"" + key + "\"");//图片key
                jsonBuilder.append(",");
                break;
            case 1:
                //作品照片1
                jsonBuilder.append("\"" + "workPhotoOne" + "\"");//键
                jsonBuilder.append(":");
                jsonBuilder.append("\"" + key + "\"");//图片key
                jsonBuilder.append(",");
                break;
            case 2:
                //作品照片2
                jsonBuilder.append("\"" + "workPhotoTwo" + "\"");//键
                jsonBuilder.append(":");
                jsonBuilder.append("\"" + key + "\"");//图片key
                jsonBuilder.append(",");
                break;
            case 3:
                //作品照片3
                jsonBuilder.append("\"" + "workPhotoThree" + "\"");//键
                jsonBuilder.append(":");
                jsonBuilder.append("\"" + key + "\"");//图片key
                jsonBuilder.append(",");
                break;
            case 4:
                //作品照片4
                jsonBuilder.append("\"" + "workPhotoFour" + "\"");//键
                jsonBuilder.append(":");
                jsonBuilder.append("\"" + key + "\"");//图片key
                jsonBuilder.append(",");
                break;
        }
        // Advancing before calling uploadNext keeps uploads strictly one at a time; uploadNext
        // finishes once the index reaches the list size.
        uploadIndex++;
        uploadNext();
    }

    /**
     * Upload failure: falls back to the picture's existing path, writing nothing if that is empty,
     * and moves on so one failure does not stop the rest.
     */
    @Override
    public void onError2(String errorMessage, String appendMessage) {
        String picPath = "";
        if (TextUtils.isEmpty(picList.get(uploadIndex).getPicPath())) {
        } else {
            picPath = picList.get(uploadIndex).getPicPath();
        }
        switch (uploadIndex) {
            case 0:
                //前视图
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "frontView" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 1:
                //作品照片1
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoOne" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 2:
                //作品照片2
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoTwo" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 3:
                //作品照片3
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoThree" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
            case 4:
                //作品照片4
                if (!TextUtils.isEmpty(picPath)) {
                    jsonBuilder.append("\"" + "workPhotoFour" + "\"");//键
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + picPath + "\"");//图片key
                    jsonBuilder.append(",");
                }
                break;
        }
        uploadIndex++;
        uploadNext();
    }

    private void uploadNext() {
        // Does nothing until the uploader exists and submit has filled picList; otherwise it
        // either finishes or uploads picList[uploadIndex] to the configured path.
        if (ossUploader != null && picList.size() > 0) {
            if (uploadIndex >= picList.size()) {
                // runOnUiThread makes the dialog, toast and finish run on the main thread
                // whichever thread the uploader calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        jsonBuilder.append("}");
                        String tempStr = jsonBuilder.toString().trim();
                        // Checks the character just before the closing brace: {"frontView":"k",}
                        // has length 18, so substring(16, 17) is "," and deleting it gives
                        // {"frontView":"k"}. An empty object {} yields "{" and is left alone.
                        String sub = tempStr.substring(tempStr.length() - 2, tempStr.length() - 1);
                        if (",".equals(sub)) {
                            jsonBuilder.delete(tempStr.length() - 2, tempStr.length() - 1);
                        }
                        ToastUtil.showToastWithDuration(context, "完成上传！",
                                Toast.LENGTH_SHORT);
                        uploadIndex = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("picInfoList", jsonBuilder.toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // Result code 1001 and the "picInfoList" extra match resultHandler, so the
                        // caller receives one format from either path.
                        setResult(1001, intent);
                        finish();
                    }
                });
                return;
            }
            //上传文件
            ossUploader.uploadFile(ossPath.getPath(),
                    picList.get(uploadIndex).getPicPath(),
                    ossPath.getDownloadUrl());
        }
    }

    /**
     * Created with the activity on the main thread, so message 1001 from appendPicJson is handled
     * there after the click returns.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    //完成
                    LoadingDialog.dismiss();
                    jsonBuilder.append("}");
                    String tempStr = jsonBuilder.toString().trim();
                    // Same removal of the last comma as in uploadNext, followed by the same result
                    // and finish.
                    String sub = tempStr.substring(tempStr.length() - 2, tempStr.length() - 1);
                    if (",".equals(sub)) {
                        jsonBuilder.delete(tempStr.length() - 2, tempStr.length() - 1);
                    }
                    uploadIndex = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("picInfoList", jsonBuilder.toString());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1001, intent);
                    finish();
                    break;
            }
        }
    };
}
