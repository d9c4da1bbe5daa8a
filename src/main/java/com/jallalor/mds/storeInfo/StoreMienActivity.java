/*
 * Shows five store photos passed in through the launching Intent and returns them to the caller as
 * a JSON object keyed by slot, under the extra "picInfoList" with result code 1001. A submit click
 * fills items in a fixed slot order, and appendPicInfo writes one key per non-empty path; handling
 * the last index posts message 1001, whose handler closes the object and finishes. Separately,
 * once onOssPathLoaded supplies credentials, each item is uploaded in turn: onSuccess and onError2
 * record a value for uploadIndex and advance it, and uploadNext finishes when the index passes the
 * last item. Both paths share uploadIndex, items and jsonBuilder.
 */
package com.jallalor.mds.storeInfo;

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
import com.jallalor.mds.sdk.file.presenter.ImagePresenter;
import com.jallalor.mds.sdk.certification.OssPathCallback;
import com.jallalor.mds.sdk.storeinfomation.bean.StoreStyleListBean;
import com.jallalor.mds.sdk.technicianinformation.bean.OssPathBean;
import com.jallalor.mds.sdk.upload.presenter.UploadPresenter;
import com.jallalor.mds.sdk.upload.view.UploadView;
import com.jallalor.mds.sdk.util3.ToastUtil;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.TitleBar;
import com.jallalor.mds.view.customview.PicAuthView;
import com.jallalor.mds.view.customview.PicInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.loader.Host;
import com.lzy.imagepicker.loader.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreMienActivity extends ActivityBase
        implements Host, UploadView, View.OnClickListener, OssPathCallback, OssUploader.SuccessListener, OssUploader.ErrorListener {
    @ViewInject(R.id.pavMain)
    private PicAuthView displayPicView;
    @ViewInject(R.id.pavTitle)
    private PicAuthView doorPicView;
    @ViewInject(R.id.pavStation)
    private PicAuthView positionPicView;
    @ViewInject(R.id.pavEnv)
    private PicAuthView environmentPicView;
    @ViewInject(R.id.pavRest)
    private PicAuthView restPicView;
    @ViewInject(R.id.btSubmit)
    private Button submitButton;

    private PicInfo displayItem;
    private PicInfo doorItem;
    private PicInfo positionItem;
    private PicInfo environmentItem;
    private PicInfo restAreaItem;

    private String formType;

    /**
     * Slots in the order of appendPicInfo's cases 0 to 4; filled only on a submit click.
     */
    private List<PicInfo> items = new ArrayList<>();
    private OssUploader ossUploader;
    /**
     * Holds the result object's text, from the opening "{" to the closing "}".
     */
    private StringBuilder jsonBuilder = new StringBuilder();

    /**
     * Bound to the Looper of the thread that creates the activity, so message 1001 runs there
     * after the submit click returns. Appending "}" and then removing the trailing comma turns
     * {"storeDoor":"u",} into {"storeDoor":"u"}; with no entries the text stays {}. Indices taken
     * from the trimmed copy match the builder because it starts with "{" and ends with "}".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                LoadingDialog.dismiss();
                jsonBuilder.append("}");
                String json = jsonBuilder.toString().trim();
                if (",".equals(json.substring(json.length() - 2, json.length() - 1))) {
                    jsonBuilder.delete(json.length() - 2, json.length() - 1);
                }
                uploadIndex = 0;
                Bundle bundle = new Bundle();
                bundle.putString("picInfoList", jsonBuilder.toString());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(1001, intent);
                finish();
            }
        }
    };

    /**
     * Position in items of the photo being uploaded; it also selects the JSON key in
     * appendPicInfo.
     */
    private int uploadIndex = 0;

    /**
     * Maps a slot index to its key; a null or empty url adds nothing, so absent photos are left
     * out. Reaching the last slot posts 1001 whichever caller it came from.
     */
    private void appendPicInfo(int index, String url) {
        switch (index) {
            case 0:
                if (!TextUtils.isEmpty(url)) {
                    jsonBuilder.append("\"storeDisplay\"");
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + url + "\"");
                    jsonBuilder.append(",");
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(url)) {
                    jsonBuilder.append("\"storeDoor\"");
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + url + "\"");
                    jsonBuilder.append(",");
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(url)) {
                    jsonBuilder.append("\"workPosition\"");
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + url + "\"");
                    jsonBuilder.append(",");
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(url)) {
                    jsonBuilder.append("\"storeEnvironment\"");
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + url + "\"");
                    jsonBuilder.append(",");
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(url)) {
                    jsonBuilder.append("\"customerRestArea\"");
                    jsonBuilder.append(":");
                    jsonBuilder.append("\"" + url + "\"");
                    jsonBuilder.append(",");
                }
                break;
        }

        if (index == items.size() - 1) {
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * Does nothing until an uploader exists and items is filled. Each call uploads only
     * items[uploadIndex]; the next upload starts from the success or error callback, so uploads
     * run one at a time in slot order.
     */
    private void uploadNext() {
        if (ossUploader != null && items.size() > 0) {
            if (uploadIndex >= items.size()) {
                // runOnUiThread keeps the dialog dismissal, toast and finish on the main thread,
                // whichever thread the callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        jsonBuilder.append("}");
                        String json = jsonBuilder.toString().trim();
                        if (",".equals(json.substring(json.length() - 2, json.length() - 1))) {
                            jsonBuilder.delete(json.length() - 2, json.length() - 1);
                        }
                        ToastUtil.showToastWithDuration(context, "完成上传！", Toast.LENGTH_SHORT);
                        uploadIndex = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("picInfoList", jsonBuilder.toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(1001, intent);
                        finish();
                    }
                });
                return;
            }
            ossUploader.uploadFile(ossPath.getPath(), items.get(uploadIndex).getPicPath(), ossPath.getDownloadUrl());
        }
    }

    /**
     * Supplies the bucket path and download URL for every upload; set only by onOssPathLoaded.
     */
    private OssPathBean ossPath;

    @Override
    public void onOssPathLoaded(OssPathBean bean) {
        // A null bean is ignored, leaving no uploader, so uploadNext stays a no-op.
        if (bean != null) {
            ossPath = bean;
            ossUploader = new OssUploader(context, bean.getKeyId(), bean.getKeySecret(), bean.getUploadUrl(), bean.getBucket(),
                    this, this);
            jsonBuilder.append("{");
            uploadNext();
        }
    }

    private StoreStyleListBean storeStyleList;


    @Override
    public Dialog getHttpRequestProgress() {
        // Returns null while the dialog is already showing, so a second request does not open
        // another one.
        if (LoadingDialog.isShowing()) return null;
        return LoadingDialog.show(context, "正在提交...", false, false, null);
    }

    @Override
    public void loginAgain() {
        super.loginAgain();
        toLoginActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to ImageHelper after the base class handles it.
        ImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_mien;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which uses the injected views and the submit button.
        ViewUtils.inject(this);
        mTitleBar.setLeftIcon(R.drawable.back);
        mTitleBar.setTitleText("金粉店风采");
        mLead.setVisibility(View.GONE);
        new ImagePresenter(this);
        new UploadPresenter(this);
        initData();
        setListener();
    }

    private void initData() {
        // Without extras no slot is bound and every item field stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;

        storeStyleList = (StoreStyleListBean) bundle.getSerializable("businessStyleList");
        formType = bundle.getString("form_type");

        if (storeStyleList != null) {
            // Each slot wraps the bean's matching value; without the bean these fields stay null
            // and onClick adds null items.
            displayItem = new PicInfo(0, null, storeStyleList.getStoreDisplay());
            doorItem = new PicInfo(0, null, storeStyleList.getStoreDoor());
            positionItem = new PicInfo(0, null, storeStyleList.getWorkPosition());
            environmentItem = new PicInfo(0, null, storeStyleList.getStoreEnvironment());
            restAreaItem = new PicInfo(0, null, storeStyleList.getCustomerRestArea());

            displayPicView.bindInfo(this, displayItem, false);
            displayPicView.setShowAuthed(false);
            doorPicView.bindInfo(this, doorItem, false);
            doorPicView.setShowAuthed(false);
            positionPicView.bindInfo(this, positionItem, false);
            positionPicView.setShowAuthed(false);
            environmentPicView.bindInfo(this, environmentItem, false);
            environmentPicView.setShowAuthed(false);
            restPicView.bindInfo(this, restAreaItem, false);
            restPicView.setShowAuthed(false);
        }

        // When opened with form_type "StoreDataInfoActivity" the screen only displays photos, so
        // submit is hidden.
        if ("StoreDataInfoActivity".equals(formType)) {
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
                //返回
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                // The list, index and builder are reset on every click, so a repeated submit
                // starts clean.
                items.clear();
                items.add(displayItem);
                items.add(doorItem);
                items.add(positionItem);
                items.add(environmentItem);
                items.add(restAreaItem);

                uploadIndex = 0;
                jsonBuilder.setLength(0);
                jsonBuilder.append("{");
                for (int i = 0; i < items.size(); i++) {
                    // A null slot passes a null path, which appendPicInfo skips while still
                    // counting the index.
                    appendPicInfo(i, items.get(i) == null ? null : items.get(i).getPicPath());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here and in onPause so the shared loading dialog does not outlive this screen.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoadingDialog.dismiss();
    }

    @Override
    public void onSuccess(String url) {
        // The value is recorded under the current index before the index advances, so the order of
        // these steps matters.
        appendPicInfo(uploadIndex, url);
        uploadIndex++;
        uploadNext();
    }

    @Override
    public void onError2(String code, String msg) {
        // On failure the slot falls back to its local path, or to "", which appendPicInfo leaves
        // out.
        String url = TextUtils.isEmpty(items.get(uploadIndex).getPicPath()) ? "" : items.get(uploadIndex).getPicPath();
        appendPicInfo(uploadIndex, url);
        uploadIndex++;
        uploadNext();
    }
}
